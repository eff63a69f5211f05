/*
 * Opens MapFlowActivity from the activity given at construction whenever the view is clicked, with
 * no extras on the intent.
 */
package com.jalrorix.listeners;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.jalrorix.maps.MapFlowActivity;

public class MapDetailListener implements View.OnClickListener
{
	
	private Activity activity = null;
	
	private static final String TAG = "FlowAdapter";
	private static final boolean DEBUG = true;
	
	public MapDetailListener(Activity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(View vista)
	{
		if(DEBUG) Log.d(TAG, "onClick MapDetailListener");
		String tag_position = (String)vista.getTag();
		Intent intent = new Intent(activity,MapFlowActivity.class);
		activity.startActivity(intent);
	}
}
