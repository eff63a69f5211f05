/*
 * Sends a follow or unfollow request for one user when a button is clicked, and on success flips
 * the button so that its next click does the opposite action. onClick creates the inner
 * MarkNotificationAsRead helper, whose performAction posts the stored credentials plus the target
 * id to the configured service URL through WebService and passes itself as the callback.
 * OnWSRequestComplete then swaps the drawable, label and list flag, installs a new listener built
 * with every primary and complement value exchanged, and adjusts the following counter kept in the
 * tag of the static FollowListFragment.btn_following. Which button branch runs depends on the
 * constructor: the first sets only the profile Button, and the other two set only the ImageButton.
 */
package com.jalrorix.listeners;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.follow.FollowListFragment;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Follower;
import com.jalrorix.interfaces.Following;
import com.jalrorix.interfaces.PersonSearch;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FollowUnfollowListener implements View.OnClickListener
{
	
	/**
	 * Target user's id, sent as the value of the form field named by wsFollowUnFollowParameter and
	 * carried over unchanged to each replacement listener.
	 */
	private String userIDToFollow = null;
	
	private Activity activity = null;
	/**
	 * Base context of the activity, used to read string resources and the stored credentials.
	 */
	private Context contx = null;
	
	/**
	 * Stringa che identifica il servizio URL da utilizzare sia per annullare il follow di un utente che per cominciare a seguire
	 */
	private int followOrUnfollowServiceStringID;
	
	/**
	 * Percorso dell'immagine da inserire al click sul pulsante se è un Follow/Unfollow
	 */
	private int drawableToTransform;
	
	/**
	 * Percorso dell'immagine da inserire al click sul pulsante se è il complementare a Follow/Unfollow
	 */
	private int complementDrawableToTransform;
	
	private int textToTransformStringID;
	private int complementTextToTransformStringID;
	
	
	/**
	 * Stringa che identifica il servizio URL complementare da utilizzare dopo il click
	 */
	private int complementFollowOrUnfollowServiceStringID;
	
	/**
	 * Parametro che rappresenta il follow o unfollow all'interno del WS
	 */
	private String wsFollowUnFollowParameter = null;
	/**
	 * Form field name for the opposite action; after a success it becomes the primary parameter of
	 * the replacement listener.
	 */
	private String wsComplementFollowUnFollowParameter = null;

	/**
	 * The callback compares wsFollowUnFollowParameter with unfollowParameterName: a match marks
	 * the item as not followed and decrements the counter, and any other value counts as a follow.
	 */
	public static final String followParameterName = "userIDToFollow";
	public static final String unfollowParameterName = "userIDToUnfollow";

	/**
	 * String resource ids used only in the profile Button branch, where the complement label is
	 * shown after success and the two ids are exchanged in the new listener.
	 */
	private int labelButton;
	private int complementLabelButton;

	/**
	 * Each constructor sets only one of these two; OnWSRequestComplete takes the ImageButton
	 * branch when buttonFollowUnfollow is non-null and otherwise uses buttonFollowUnfollowProfile.
	 */
	private Button buttonFollowUnfollowProfile;
	private ImageButton buttonFollowUnfollow;
	
	private RecyclerView.Adapter adapter;
	/**
	 * Row list and index of the clicked item, set only by the list constructor; on success the
	 * item at position gets its already_followed flag updated.
	 */
	private ArrayList  data = null;
	private int position;
	
	private static final String TAG = "Follow/Unfollow Listner";
	private static final boolean DEBUG = true;


	
	/**
	 * Profile form: sets the text Button and its two labels and leaves buttonFollowUnfollow null,
	 * so the callback takes the profile branch.
	 */
	public FollowUnfollowListener(Activity activity, int followOrUnfollowServiceStringID,  String userIDToFollow,Button buttonFollowUnfollowProfile, 
			int drawableToTransform,int complementFollowOrUnfollowServiceStringID, int complementDrawableToTransform,
			String wsFollowUnFollowParameter, String wsComplementFollowUnFollowParameter, int labelButton, int complementLabelButton)
	{
		this.activity = activity;
		this.contx = activity.getBaseContext();
		this.followOrUnfollowServiceStringID =  followOrUnfollowServiceStringID;
		this.userIDToFollow = userIDToFollow;
		this.buttonFollowUnfollowProfile = buttonFollowUnfollowProfile;
		this.drawableToTransform = drawableToTransform;
		this.complementFollowOrUnfollowServiceStringID = complementFollowOrUnfollowServiceStringID;
		this.complementDrawableToTransform = complementDrawableToTransform;
		this.wsFollowUnFollowParameter = wsFollowUnFollowParameter;
		this.wsComplementFollowUnFollowParameter = wsComplementFollowUnFollowParameter;
		this.labelButton = labelButton;
		this.complementLabelButton = complementLabelButton;
	}

	/**
	 * ImageButton form without a list; data stays null, so no row flag changes, and the
	 * replacement listener passes on null and position 0.
	 */
	public FollowUnfollowListener(Activity activity, int followOrUnfollowServiceStringID,  String userIDToFollow,ImageButton buttonFollowUnfollow, 
			int drawableToTransform,int complementFollowOrUnfollowServiceStringID, int complementDrawableToTransform,
			String wsFollowUnFollowParameter, String wsComplementFollowUnFollowParameter)
	{
		this.activity = activity;
		this.contx = activity.getBaseContext();
		this.followOrUnfollowServiceStringID =  followOrUnfollowServiceStringID;
		this.userIDToFollow = userIDToFollow;
		this.buttonFollowUnfollow = buttonFollowUnfollow;
		this.drawableToTransform = drawableToTransform;
		this.complementFollowOrUnfollowServiceStringID = complementFollowOrUnfollowServiceStringID;
		this.complementDrawableToTransform = complementDrawableToTransform;
		this.wsFollowUnFollowParameter = wsFollowUnFollowParameter;
		this.wsComplementFollowUnFollowParameter = wsComplementFollowUnFollowParameter;
	}

	
	/**
	 * ImageButton form for list rows; the same data and position go to every replacement listener,
	 * so later toggles keep updating the same item.
	 */
	public FollowUnfollowListener(Activity activity, int followOrUnfollowServiceStringID,  String userIDToFollow,ImageButton buttonFollowUnfollow, 
			int drawableToTransform,int complementFollowOrUnfollowServiceStringID, int complementDrawableToTransform,
			String wsFollowUnFollowParameter, String wsComplementFollowUnFollowParameter, ArrayList data, int position)
	{
		this.activity = activity;
		this.contx = activity.getBaseContext();
		this.followOrUnfollowServiceStringID =  followOrUnfollowServiceStringID;
		this.userIDToFollow = userIDToFollow;
		this.buttonFollowUnfollow = buttonFollowUnfollow;
		this.drawableToTransform = drawableToTransform;
		this.complementFollowOrUnfollowServiceStringID = complementFollowOrUnfollowServiceStringID;
		this.complementDrawableToTransform = complementDrawableToTransform;
		this.wsFollowUnFollowParameter = wsFollowUnFollowParameter;
		this.wsComplementFollowUnFollowParameter = wsComplementFollowUnFollowParameter;
		this.data = data;
		this.position = position;
	}


	@Override
	public void onClick(View v)
	{
		// Each click gets a fresh helper; the result arrives later in that helper's
		// OnWSRequestComplete.
		new MarkNotificationAsRead().performAction();
	}
	
	

	
	class MarkNotificationAsRead implements WebService.WebServiceCallbackInterface{

		
		private void performAction()
		{
			try
			{
				WebService ws = new WebService(this,activity);
	    		
				// When the stored device id is empty, DeviceSM supplies one, but only if
				// GetDeviceID returns true; otherwise the empty value is sent.
				String deviceId = User.GetDataWithKeyAndEncrypt(contx,"");
				if(deviceId.equals("")){ 
					DeviceSM dev = new DeviceSM(contx);
					if (dev.GetDeviceID())
						deviceId = dev.device_id;
				}
				
				String auth_token = User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_AuthToken");
            	String user_id = User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_userId");
				
				// Base URL plus the path chosen by followOrUnfollowServiceStringID, so the same
				// code serves both follow and unfollow.
				String url = contx.getString(R.string.socialmatic_base_url) + activity.getString(followOrUnfollowServiceStringID);
				
				ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
				
				name_value_pairs.add(new BasicNameValuePair("deviceID",deviceId));
				name_value_pairs.add(new BasicNameValuePair("userID",user_id));
				name_value_pairs.add(new BasicNameValuePair("authtoken",auth_token));
				// The field name follows the direction, for example followParameterName or
				// unfollowParameterName.
				name_value_pairs.add(new BasicNameValuePair(wsFollowUnFollowParameter,userIDToFollow));
				
				ws.SetActionType("Follow/Unfollow");		
				try { 
					// If UTF-8 is rejected, the entity is not set, only a debug line is logged,
					// and the request is still executed.
					ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs,"UTF-8")); 
					} 
				catch (UnsupportedEncodingException e) 
					{ if (DEBUG) Log.d(TAG,"SetEntity"); }
					
				// The URL and the HTTP method are passed as the task's two arguments.
				ws.execute(new String[]{url, "POST"});
			}		
			catch (Exception e)
			{ 
				// Any failure while building the request is only logged, and the button state
				// stays as it was.
				e.printStackTrace(); if (DEBUG) Log.e(TAG, "Errore nel metodo Follow/Unfollow (" + e.toString() + ")");
			}
		}
		@Override
		public void OnWSRequestComplete(Result res, int status,	String action)
		{
			

			// Any status other than 200 leaves the buttons, list flags and counter untouched.
			if (status == 200)
				{
				RadioButton btn_following = FollowListFragment.btn_following;
				// The following count is stored as a string in the tag and must parse as an
				// integer, or parseInt throws.
				String num = (String)btn_following.getTag();
				int numInt =  Integer.parseInt(num);

				FollowListFragment.update = true;
				if(buttonFollowUnfollow != null){

				buttonFollowUnfollow.setBackgroundResource(drawableToTransform);
				if(data != null){
					// Follower, Following and PersonSearch rows each carry their own
					// already_followed string; other item types are left alone.
					if(data.get(position) instanceof Follower){
					Follower follower = (Follower)data.get(position);
					if(wsFollowUnFollowParameter.equals(unfollowParameterName))
						follower.already_followed = "false";
					else
						follower.already_followed = "true";
					}
					else if(data.get(position) instanceof Following){
						Following following = (Following)data.get(position);
						if(wsFollowUnFollowParameter.equals(unfollowParameterName))
							following.already_followed = "false";
						else
							following.already_followed = "true";
						}
					else if(data.get(position) instanceof PersonSearch){
						PersonSearch personSearch = (PersonSearch)data.get(position);
						if(wsFollowUnFollowParameter.equals(unfollowParameterName))
							personSearch.already_followed = "false";
						else
							personSearch.already_followed = "true";
						}
					
				}
				
				
				
				// Every primary and complement value is swapped, so a follow listener is replaced
				// by an unfollow listener for the same target and row, and vice versa.
				buttonFollowUnfollow.setOnClickListener(new FollowUnfollowListener(activity,complementFollowOrUnfollowServiceStringID,userIDToFollow,buttonFollowUnfollow,
						complementDrawableToTransform,followOrUnfollowServiceStringID,drawableToTransform,
						wsComplementFollowUnFollowParameter,wsFollowUnFollowParameter,data,position));
				
				// The counter moves by one per successful toggle: for example, tag "5" becomes 4
				// after an unfollow and 6 after a follow.
				if (wsFollowUnFollowParameter.equals(unfollowParameterName)){
					numInt = numInt - 1;

				
				}else{
					numInt = numInt + 1;
				}
				}else{
					
					// In the profile branch the count is not changed, but the tag and text are
					// still rewritten below.
					buttonFollowUnfollowProfile.setBackgroundResource(drawableToTransform);
					
					buttonFollowUnfollowProfile.setText(complementLabelButton);
	
					
					// The labels are exchanged along with the service ids, drawables and field
					// names, so the next success shows labelButton again.
					buttonFollowUnfollowProfile.setOnClickListener(new FollowUnfollowListener(activity,complementFollowOrUnfollowServiceStringID,userIDToFollow,buttonFollowUnfollowProfile,
							complementDrawableToTransform,followOrUnfollowServiceStringID,drawableToTransform,
							wsComplementFollowUnFollowParameter,wsFollowUnFollowParameter,complementLabelButton,labelButton));
					
				}

					int following_printable = 	numInt;
 					// The tag keeps the raw value, which can go below zero: for example, "0"
 					// becomes "-1" after an unfollow.
 					btn_following.setTag(String.valueOf((following_printable)));
					
					 // The display is clamped at zero, so a count of -1 shows as the label
					 // followed by ": 0".
					 btn_following.setText(
								                numInt <= 0 
								                    ? contx.getString(R.string.label_following)+": "+0
								                    : contx.getString(R.string.label_following)+": "+numInt);
					 
					 // Both static flags on FollowListFragment are raised after every successful
					 // toggle.
					 FollowListFragment.update = true;
						FollowListFragment.updateFollowing = true;

				}
			
		}
		@Override
		public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
				String action, String action_id) {
			
		}
		
	}

}
