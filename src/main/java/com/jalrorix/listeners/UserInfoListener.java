/*
 * Opens a user's profile when the view is clicked. If a notification id was given, a
 * MarkNotificationAsReadListener is first built with that id, the user id and the badge, and its
 * clicked method is invoked. ProfileActivity is then started with the user id and a slide-in
 * animation.
 */
package com.jalrorix.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrorix.profile.ProfileActivity;
import com.jalrorix.socialmatic_mob.R;

public class UserInfoListener implements View.OnClickListener{

	private String userID;
	private Activity activity;
	private String notificationId;
	private LinearLayout badge;
	
	public UserInfoListener(Activity activity, String userID, String notificationID, LinearLayout badge){		
		this.userID=userID;
		this.activity=activity;
		this.notificationId = notificationID;
		this.badge = badge;
	}
	@Override
	public void onClick(View v) {
		
		// Marking the notification as read is skipped when the id is null, but the profile still
		// opens.
		if (notificationId != null){			
			new MarkNotificationAsReadListener(notificationId, this.activity, userID, badge, "mark_notification_as_read_follower", "mark_notification_as_read_follower").clicked();			
		}
		
		Intent i = new Intent(this.activity, ProfileActivity.class);	
		i.putExtra("UserID", userID);			
		activity.startActivity(i);
		// The new screen slides in from the right while the current one slides out to the left.
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
	}	
}
