/*
 * Clears one kind of notification on the server and hides the matching badge on MainActivity once
 * the call succeeds. The constructor maps the type constant to an endpoint.
 * ResetNotificationsByType then sends a GET with resetAll=1, using the type itself as the action
 * tag. OnWSRequestComplete hides the static badge only when the status is 200 and the action
 * equals that type, so the constructor must run before the request method.
 */
package com.jalrorix.socialmatic_mob;

import android.app.Activity;
import android.view.View;

import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.utilities.WebServiceUtilities;

public class ResetNotifications implements WebService.WebServiceCallbackInterface {

    private String wsNameToCall;
    private String type;
    public static final String MESSAGE_TYPE="com.beta80gruop.socialmatic.constants.MESSAGE_TYPE";
    public static final String PHOTO_TYPE="com.beta80gruop.socialmatic.constants.PHOTO_TYPE";
    public static final String FRIENDS_TYPE="com.beta80gruop.socialmatic.constants.FRIENDS_TYPE";
    private Activity activity;

    /**
     * type must be non-null. A value matching none of the three constants leaves wsNameToCall
     * null, and the URL then ends in the text null.
     */
    public ResetNotifications(Activity activity, String type){
        this.activity = activity;
        this.type = type;
        if (type.equals(FRIENDS_TYPE)) {
            wsNameToCall = activity.getString(R.string.get_followers_notifications);
        }
        else if (type.equals(MESSAGE_TYPE)){
            wsNameToCall = activity.getString(R.string.get_messages_notifications);
        }
        else if (type.equals(PHOTO_TYPE)){
            wsNameToCall = activity.getString(R.string.get_photo_notifications_url);
        }
    }

    public void ResetNotificationsByType(){
        String wsBaseUrl = activity.getString(R.string.socialmatic_base_url);
        String wsURL = wsBaseUrl + wsNameToCall;
        // Passing type as the action lets the callback check that the reply belongs to this
        // request.
        WebServiceUtilities.callClassicalGetMethod(this, null, type, activity, wsURL, "&resetAll=1");
    }

    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {
        // Any status other than 200 leaves the badge as it is.
        if (status == 200){
            if (action.equals(type)) {
                if (type.equals(MESSAGE_TYPE)){
                    MainActivity.message_notify_badge.setVisibility(View.GONE);
                } else if (type.equals(FRIENDS_TYPE)){
                    MainActivity.follow_notify_badge.setVisibility(View.GONE);
                } else if (type.equals(PHOTO_TYPE)){
                    MainActivity.photo_notify_badge.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {

    }
}
