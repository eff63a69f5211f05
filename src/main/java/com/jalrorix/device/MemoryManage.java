/*
 * Checks available system memory on a background thread and, below 80 MB, logs the amount and
 * requests garbage collection; each instance runs once through execute(), and a null context is
 * caught and logged.
 */
package com.jalrorix.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class MemoryManage extends AsyncTask<Void, Void, Void>
{
	private static final String TAG="MemoryManage";
	private Context contx = null;
	
	public MemoryManage(Context _contx)
	{
		contx = _contx;
	}
	
	private void GetFreeMemory()
	{
		try
		{		
			ActivityManager actManager = (ActivityManager) contx.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			// availMem is in bytes, so this holds whole megabytes, rounded down: 100,000,000 bytes
			// gives 95.
			long availBytes = memInfo.availMem / 1048576L;
			if(availBytes < 80)
			{
				Log.e(TAG, "Memoria disponibile " + availBytes + "MB");
				System.gc();
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Errore nel metodo GetFreeMemory(" + e.toString() + ")");
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		GetFreeMemory();
		return null;
	}
	
	protected void onPostExecute()
	{
		
	}



}
