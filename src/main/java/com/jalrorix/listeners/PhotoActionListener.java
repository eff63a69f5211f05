/*
 * Opens DetailsListActivity for the clicked view. The view's tag is split into type, id and
 * action, these are stored in that activity's static fields, and the screen is opened without a
 * transition animation.
 */
package com.jalrorix.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrorix.flow.DetailsListActivity;

public class PhotoActionListener implements View.OnClickListener{

	private Activity activity;
	
	public PhotoActionListener(Activity activity){
		this.activity=activity;
	}

    public void OnBackPressed(){
		activity.overridePendingTransition(0, 0);
	}

	
	@Override
	public void onClick(View v) {			
			Object tmp = v.getTag();
			if (tmp!=null){
				// The tag must have at least three parts separated by <>; for example,
				// photo<>42<>like gives type photo, id 42 and action like.
				String[] aryTag = tmp.toString().split("<>");
				DetailsListActivity.action_type=aryTag[2];
				DetailsListActivity.object_type=aryTag[0];			
				DetailsListActivity.object_id=aryTag[1];
				Intent i = new Intent(activity, DetailsListActivity.class);
				activity.startActivity(i);
				activity.overridePendingTransition(0, 0);
			}
		}
	
}
