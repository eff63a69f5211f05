/*
 * Shows the user's notification preferences as five checkboxes and a pair of subscription radio
 * buttons. It loads them from a web service when the screen is created and posts them back when
 * the modify button is pressed. onCreate binds the views, applies fonts and starts the GET. The
 * GET and the POST both report through OnWSRequestComplete, which tells them apart by the action
 * string passed with each call. One progress dialog object is handed to every request and is
 * hidden on the callback path that handles each result.
 */
package com.jalrorix.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationSettingsActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface{

	
	/*
	 * TOOLBAR
	 */
	private Toolbar my_toolbar;
	private ActionBar actionBar;
	
	private Button mBackBtn;
	private Button mConfirmBtn;
	
	private Button btn_modify_notification;
	
	private ImageView mUserPhotoImageView;
	
	private TextView mTitleLab;
	private TextView mUserNameLab;
	
	private TextView mNotificationSettingsLab;
	private TextView mContentLab;
	private TextView mGeneralLab;
	private CheckBox mGenerlSeen;
	private CheckBox mGenerlMove;
	private CheckBox mGenerlMessage;
	private CheckBox mGenerlFollow;
	private CheckBox mGenerlComment;
	
	private TextView mSubscribeLab;
	private RadioButton mSubscribeSelect1;
	private RadioButton mSubscribeSelect2;
	
	private Typeface lucidaRegular;
	private Typeface lucidaBold;
	
	// UTILITIES
	private SocialmaticProgressDialog smpd;
	
	// UTILITIES
	private Graphics graph;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		
		/*
		 * TOOLBAR
		 */
		my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		// Making the toolbar the action bar lets getSupportActionBar return it on the next lines,
		// and its navigation icon clicks arrive in onOptionsItemSelected as android.R.id.home.
		setSupportActionBar(my_toolbar);
		
		if (my_toolbar != null) {
		    my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
	        
		    getSupportActionBar().setTitle(R.string.my_settings_notifications_str);
		}
		
		actionBar = getSupportActionBar();
		
		smpd = new SocialmaticProgressDialog(this);
		
		graph = new Graphics(this);
		
		// Both typefaces are loaded from the app's assets before the views they style are looked
		// up.
		lucidaRegular = Typeface.createFromAsset(getAssets(), "fonts/" + "LucidaGrandeRegular.ttf");
		lucidaBold = Typeface.createFromAsset(getAssets(), "fonts/" + "LucidaGrandeBold.ttf" );
		
		mNotificationSettingsLab = (TextView) findViewById(R.id.notification_setting_lab);
		mContentLab = (TextView) findViewById(R.id.content_lab);
		mGeneralLab = (TextView) findViewById(R.id.general_lab);
		
		mGenerlComment = (CheckBox) findViewById(R.id.generl_comment);
		mGenerlFollow = (CheckBox) findViewById(R.id.generl_follow);
		mGenerlMessage = (CheckBox) findViewById(R.id.generl_message);
		mGenerlMove = (CheckBox) findViewById(R.id.generl_move);
		mGenerlSeen = (CheckBox) findViewById(R.id.generl_seen);
		
		mSubscribeLab = (TextView) findViewById(R.id.subscribe_lab);
		mSubscribeSelect1 = (RadioButton) findViewById(R.id.subscribe_select_1);
		mSubscribeSelect2 = (RadioButton) findViewById(R.id.subscribe_select_2);
		
		btn_modify_notification = (Button) findViewById(R.id.btn_modify_notification);
		// Pressing the button posts whatever the controls show right now, with no comparison
		// against the loaded values, so every press sends a request.
		btn_modify_notification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postNotificationSettings();
			}
		});
		
		
		// Heading views get the bold typeface, and the content, checkbox and radio views get the
		// regular one.
		View items_head_notification[] = {mNotificationSettingsLab, mGeneralLab, mSubscribeLab}; 
		graph.SetFontRunOnce( items_head_notification, -1, lucidaBold, "setpaint" );
		
		View items_label_notification[] = {mContentLab, mGenerlComment, mGenerlFollow, mGenerlMessage, mGenerlMove, 
				  mGenerlSeen, mSubscribeSelect1, mSubscribeSelect2};
		graph.SetFontRunOnce( items_label_notification, -1, lucidaRegular, "setpaint" );
		
		// The load runs last, so its callback only touches views that are already bound.
		getNotificationSetting();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
		
		
	}
	
	@Override
	public void onBackPressed() { 
	   finish();
	   // The transition is set right after finish so the closing screen slides out to the right
	   // instead of using the default animation.
	   overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
	    // Home is handled here and reported as consumed; any other item goes to the superclass,
	    // and its answer is returned.
	    boolean returnValue = true;
	    
	    switch (id) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	    	finish();
	    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    	break;
	    default:
	    	returnValue = super.onOptionsItemSelected(item);
	    }
	    
	    return returnValue;
	}
	
	/**
	 * Metodo per effettuare la chiamata al relativo WS che prende le info sulle notifiche delle impostazioni dell'utente
	 */
	private void getNotificationSetting()
	{
		String queryUrl = getString(R.string.socialmatic_base_url)+getString(R.string.get_user_notifications_settings_url);
		
		// The action string comes back in OnWSRequestComplete and routes the response to
		// setCheckedItem; smpd is passed in so the callback can hide the same dialog.
		WebServiceUtilities.callClassicalGetMethod(this, this.smpd, "get_user_notifications_settings_url", this, queryUrl, null);	
	}
	
	/**
	 * Metodo per effettuare la chiamata al relativo WS che setta i dati relativi alle notifiche del'utente
	 */
	private void postNotificationSettings()
	{
		
		String queryUrl = getString(R.string.socialmatic_base_url)+getString(R.string.post_user_notifications_settings_url);
		
    	
    	// Builds a JSON array of six one-key objects whose values are the strings "true" or
    	// "false", not JSON booleans. With only the seen box checked and the first subscription
    	// radio selected it yields
    	// [{"photo_seen":"true"},{"photo_moved":"false"},{"message_new":"false"},{"friend_follow":"false"},{"commented_mention":"false"},{"updates_subscribed":"false"}].
    	StringBuffer jsonString = new StringBuffer();
    	jsonString.append("[");
    		
    		// 1° PARAMETRO
	 		jsonString.append("{");    		
    		if(mGenerlSeen.isChecked()) {
    			jsonString.append("\"photo_seen\":\"true\"");
    		} else {
    			jsonString.append("\"photo_seen\":\"false\"");
    		}
    		jsonString.append("},");
    		// FINE 1° PARAMETRO
    		
    		// 2° PARAMETRO
    		jsonString.append("{");
    		if(mGenerlMove.isChecked()) {
    			jsonString.append("\"photo_moved\":\"true\"");
    		} else {
    			jsonString.append("\"photo_moved\":\"false\"");
    		}
    		jsonString.append("},");
    		// FINE 2° PARAMETRO
    		
    		// 3° PARAMETRO
    		jsonString.append("{");
    		if(mGenerlMessage.isChecked()) {
    			jsonString.append("\"message_new\":\"true\"");
    		} else {
    			jsonString.append("\"message_new\":\"false\"");
    		}
    		jsonString.append("},");
    		// FINE 3° PARAMETRO
    		
    		// 4° PARAMETRO
    		jsonString.append("{");
    		if(mGenerlFollow.isChecked()) {
    			jsonString.append("\"friend_follow\":\"true\"");
    		} else {
    			jsonString.append("\"friend_follow\":\"false\"");
    		}
    		jsonString.append("},");
    		// FINE 4° PARAMETRO
    		
    		// 5° PARAMETRO
    		jsonString.append("{");
    		if(mGenerlComment.isChecked()) {
    			jsonString.append("\"commented_mention\":\"true\"");
    		} else {
    			jsonString.append("\"commented_mention\":\"false\"");
    		}
    		jsonString.append("},");
    		// FINE 5° PARAMETRO
    		
    		// 6° PARAMETRO
    		jsonString.append("{");
    		// Subscription is "true" only when the second radio is selected; any other state,
    		// including neither radio selected, sends "false".
    		if(mSubscribeSelect2.isChecked()) {
    			jsonString.append("\"updates_subscribed\":\"true\"");
    		} else {
    			jsonString.append("\"updates_subscribed\":\"false\"");
    		}
    		// The last object has no trailing comma, so the closing bracket completes a
    		// well-formed array.
    		jsonString.append("}");
    		// FINE 6° PARAMETRO
    		
    	jsonString.append("]");
    	
		ArrayList<NameValuePair> nameValuePairs 	= new ArrayList<NameValuePair>();	
		// The whole JSON text travels as a single form field named "setting".
		nameValuePairs.add(new BasicNameValuePair("setting", jsonString.toString()));
    	
		WebServiceUtilities.callClassicalPostMethod(this, this.smpd, "post_user_notifications_settings_url", this, queryUrl, nameValuePairs);	
	}
	
	
	/**
	 * Reads one flag from each of six notificationSettings entries at fixed indexes, so the array
	 * must hold at least six entries; a shorter array throws, and OnWSRequestComplete catches and
	 * logs the exception.
	 */
	private void setCheckedItem(Result res) {
		
		String photo_seen = res.notificationSettings[1].photo_seen;
		String photo_moved = res.notificationSettings[0].photo_moved;
		String message_new = res.notificationSettings[2].message_new;
		String friend_follow = res.notificationSettings[3].friend_follow;
		String commented_mention = res.notificationSettings[4].commented_mention;
		String updates_subscribed = res.notificationSettings[5].updates_subscribed;
		
		// Checkboxes are only ever switched on here; a value that is null or anything but "true"
		// leaves the box in its layout state.
		if(photo_seen != null && photo_seen.equals("true"))
			mGenerlSeen.setChecked(true);
		
		if(photo_moved != null && photo_moved.equals("true"))
			mGenerlMove.setChecked(true);
		
		if(message_new != null && message_new.equals("true"))
			mGenerlMessage.setChecked(true);
		
		if(friend_follow != null && friend_follow.equals("true"))
			mGenerlFollow.setChecked(true);
		
		if(commented_mention != null && commented_mention.equals("true"))
			mGenerlComment.setChecked(true);
		
		// Unlike the checkboxes, the subscription pair always gets one radio selected, and the
		// first radio is the fallback when the value is not "true".
		if(updates_subscribed != null && updates_subscribed.equals("true"))
			mSubscribeSelect2.setChecked(true);
		else
			mSubscribeSelect1.setChecked(true);
		
		// On the GET path the dialog is hidden here, after the controls have been updated.
		Generics.HideProgressDialog(smpd);
		
		
	}
	
	@Override
	public void OnWSRequestComplete(final Result res, final int status, final String action)
	{
		
		
		try{
			
			// 200 counts as success, 0 as a server failure and 1 as a connectivity failure; no
			// branch handles any other status.
			if(status == 200) {
				if(action.equals("get_user_notifications_settings_url"))
				{
					setCheckedItem(res);
					
		    	} else if(action.equals("post_user_notifications_settings_url")) {
		    		String result = res.response;
		    		Generics.HideProgressDialog(smpd);
		    		// Only the exact text "Request OK" produces the confirmation toast; any other
		    		// response text shows nothing.
		    		if(result.equals("Request OK")) {
		    			Toast.makeText(getBaseContext(), "Your changes have been saved.", Toast.LENGTH_SHORT).show();
		    		}
		    		
		    	}	
			} else if(status == 0 ) {
				// Problema server
				Generics.HideProgressDialog(smpd);
				Generics.ShowAlertDialog(this, getString(R.string.server_ko));
			
			} else if(status == 1 ) {
				// Problema connettività 
				Generics.HideProgressDialog(smpd);
				Generics.ManageConnect(this, this, status, this, NotificationSettingsActivity.class);
			}
	    	
			
		} catch(Exception e) {
			// Any exception raised while handling the response, such as from a null response text,
			// is logged with its message and otherwise dropped.
			Log.e("NotificationSettingsActivity", "Errore nel metodo OnWSRequestComplete ("+e.toString()+")");
		}
	}

	/**
	 * Required by the callback interface; nothing on this screen expects flow results, so the body
	 * is empty.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
		
	}
	
	
	
}
