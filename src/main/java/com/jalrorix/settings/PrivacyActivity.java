/*
 * Shows whether the user's profile is visible to everyone or only to the user. The value is loaded
 * from a web service on creation and posted back when the modify button is pressed with a changed
 * choice. onCreate binds views, sets fonts and starts the GET, and OnWSRequestComplete receives
 * both GET and POST results, telling them apart by action string. mNowPrivacy holds the last value
 * the server reported or confirmed, and mPendingPrivacy holds the value in flight, so a click
 * matching the confirmed value sends nothing.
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

public class PrivacyActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface {

	
	/*
	 * TOOLBAR
	 */
	private Toolbar my_toolbar;
	private ActionBar actionBar;
	
	private Button mBackBtn;
	private Button mConfirmBtn;
	
	private Button btn_modify_privacy;
	
	private TextView mTitleLab;
	private TextView mUserNameLab;
	
	private TextView mProfilePrivacyLab;
	
	private TextView mContentLab;
	
	private RadioButton mOnlyMeRadio;
	private RadioButton mEveryoneRadio;
	
	private Typeface lucidaRegular;
	private Typeface lucidaBold;
	
	// UTILITIES
	private SocialmaticProgressDialog smpd;
	
	// UTILITIES
	private Graphics graph;
	
	// STRINGS
	private String message_updated_settings;
	
	/**
	 * Stays "" until the GET answers, so any click made before then is treated as a change and
	 * posts.
	 */
	private String mNowPrivacy = "";
	
	/**
	 * Value sent by the last post, stored as current once the server confirms it.
	 */
	private String mPendingPrivacy = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		
		/*
		 * TOOLBAR
		 */
		my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(my_toolbar);
		
		if (my_toolbar != null) {
		    my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
	        
		    getSupportActionBar().setTitle(R.string.my_privacy_str);
		}
		
		graph = new Graphics(this);
		
		lucidaRegular = Typeface.createFromAsset(getAssets(), "fonts/" + "LucidaGrandeRegular.ttf");
		lucidaBold = Typeface.createFromAsset(getAssets(), "fonts/" + "LucidaGrandeBold.ttf" );
		
		smpd = new SocialmaticProgressDialog(this);
		
		
		// STRINGS
		message_updated_settings = getResources().getString(R.string.message_updated_privacy_settings);
		
		mProfilePrivacyLab = (TextView) findViewById(R.id.profile_privacy_lab);
		mContentLab = (TextView) findViewById(R.id.content_lab);
		
		mOnlyMeRadio = (RadioButton) findViewById(R.id.only_me_radio);
		mEveryoneRadio = (RadioButton) findViewById(R.id.everyone_radio);
		
		btn_modify_privacy = (Button) findViewById(R.id.btn_modify_privacy);
		btn_modify_privacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String selectPrivacy = "";
				
				if(mOnlyMeRadio.isChecked()) {
					// "owner" is the value sent for the only-me radio; every other state,
					// including neither radio checked, sends "everyone".
					selectPrivacy = "owner";
				} else {
					selectPrivacy = "everyone";
				}
				
				
				// After the load returns "everyone", choosing only-me gives "owner", which
				// differs, so postPrivacy runs; once the server confirms, mNowPrivacy is "owner"
				// and a second click with the same choice does nothing.
				if(!selectPrivacy.equals(mNowPrivacy)) {
					postPrivacy(selectPrivacy);
				}
			}
		});
		
		// A single heading view gets the bold face, and the labels, radios and button get the
		// regular face.
		graph.SetFontRunOnce( mProfilePrivacyLab, -1, lucidaBold, "setpaint" );
		
		View items_label_privacy[] = {mContentLab, mOnlyMeRadio, mEveryoneRadio, btn_modify_privacy};
		graph.SetFontRunOnce( items_label_privacy, -1, lucidaRegular, "setpaint" );
		
		getPrivacy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
		
		
	}
	
	@Override
	public void onBackPressed() { 
	   finish();
	   overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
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
	 * Metodo per effettuare la chiamata al relativo WS che prende la privacy dell'utente
	 */
	private void getPrivacy()
	{
		
		String queryUrl = getString(R.string.socialmatic_base_url)+getString(R.string.get_user_profile_privacy_url);
		WebServiceUtilities.callClassicalGetMethod(this, this.smpd, "get_user_profile_privacy_url", this, queryUrl, null);	
		
	}
	
	/**
	 * Metodo per effettuare la chiamata al relativo WS che setta i dati relativi al privacy del'utente
	 */
	private void postPrivacy(String privacy)
	{
		String queryUrl = getString(R.string.socialmatic_base_url)+getString(R.string.post_user_profile_privacy_url);
		
		ArrayList<NameValuePair> nameValuePairs 	= new ArrayList<NameValuePair>();	
		nameValuePairs.add(new BasicNameValuePair("profilePrivacyOption", privacy));
		// Recorded before the request starts so the callback has it when success arrives; a later
		// post overwrites it.
		mPendingPrivacy = privacy;
    	
		WebServiceUtilities.callClassicalPostMethod(this, this.smpd, "post_user_profile_privacy_url", this, queryUrl, nameValuePairs);	
		
	}
	
	private void setCheckedItem(String privacy) {
		
		
		// Any value other than "everyone", including "owner", selects only-me, and both radios are
		// set explicitly so exactly one ends up checked.
		if(privacy.equals("everyone")) {
			mEveryoneRadio.setChecked(true);
			mOnlyMeRadio.setChecked(false);
		} else {
			mEveryoneRadio.setChecked(false);
			mOnlyMeRadio.setChecked(true);
		}
		
		Generics.HideProgressDialog(smpd);
		
	}
	
	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {
		try{
			
			if(status == 200) {
				if(action.equals("get_user_profile_privacy_url"))
				{	
					
					// The loaded value is stored before the radios are updated, so later clicks
					// compare against what the server reported.
					mNowPrivacy = res.profile_privacy_option;
					
					setCheckedItem(mNowPrivacy);
				} else if(action.equals("post_user_profile_privacy_url")) {
		    		String result = res.response;
		    		
		    		// The post returns no new value, so the value that was sent is stored once
		    		// the server reports success.
		    		Generics.HideProgressDialog(smpd);
		    		// Any other response text leaves mNowPrivacy unchanged, so the same choice can
		    		// be posted again.
		    		if(result.equals("Request OK")) {
		    			mNowPrivacy = mPendingPrivacy;
		    			Toast.makeText(getBaseContext(), message_updated_settings, Toast.LENGTH_SHORT).show();
		    		}
		    		
		    	}
			} else if(status == 0 ) {
				// Problema server
				Generics.HideProgressDialog(smpd);
				Generics.ShowAlertDialog(this, getString(R.string.server_ko));
			
			} else if(status == 1 ) {
				// Problema connettività 
				Generics.HideProgressDialog(smpd);
				Generics.ManageConnect(this, this, status, this, PrivacyActivity.class);
			}
	    	
			
		} catch(Exception e) {
			// Exceptions while handling a response, such as a null privacy value reaching equals,
			// are logged and otherwise dropped.
			Log.e("PrivacyActivity", "Errore nel metodo OnWSRequestComplete ("+e.toString()+")");
		}
		
	}

	/**
	 * Required by the callback interface; this screen expects no flow results.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
			String action, String action_id) {
		
	}

	
	
}
