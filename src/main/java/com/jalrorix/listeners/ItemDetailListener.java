/*
 * Opens a detail activity for one item when its view is clicked, passing the item id, a fixed
 * object type, the title and an optional caller tag as intent extras.
 */
package com.jalrorix.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class ItemDetailListener implements View.OnClickListener
{
	
	private Activity activity = null;
	
	private String item_id = "";
	
	/**
	 * The object type is always album_photo, because no constructor changes it.
	 */
	private String object = "album_photo";
	
	private String titolo = "";
	
	private Class c;
	
	/**
	 * Stays empty when the four-argument constructor is used.
	 */
	private String activityCall = "";
	
	private static final String TAG = "ItemDetailListner";
	private static final boolean DEBUG = true;
	
	public ItemDetailListener(Activity activity, String _item_id, String _titolo, Class c)
	{
		this.activity = activity;
		this.item_id = _item_id;
		this.titolo = _titolo;
		this.c = c;

	}

	
	public ItemDetailListener(Activity activity, String _item_id, String _titolo, Class c, String activityCall)
	{
		this.activity = activity;
		this.activityCall = activityCall;
		this.item_id = _item_id;
		this.titolo = _titolo;
		this.c = c;
	}

	@Override
	public void onClick(View vista)
	{
		try
		{
			   Intent intent = new Intent(this.activity,c);
		        Bundle bundle = new Bundle();
		        
		        bundle.putString("item_id", item_id);
		        bundle.putString("object_type", object);
		        bundle.putString("titolo", titolo);  
		        bundle.putString("activityCall", activityCall);  

		        intent.putExtras(bundle);
		       
		        activity.startActivity(intent);
		        // Passing zero for both resource ids turns off the transition animation.
		        activity.overridePendingTransition(0, 0);
		      
		}
		catch (Exception e)
		{
			// A failure to start the activity is only logged.
			Log.e(TAG,"Errore nel metodo ItemDetailListener (" + e.toString() + ")");
		}
	}
}
