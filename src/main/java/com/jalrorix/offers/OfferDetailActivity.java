/*
 * Shows one offer in detail, with its photo, author, category, counters, price and dates, and lets
 * the user cool or uncool it, accept it, open its comments or open it on a map. Each time the
 * screen becomes visible, onStart binds the views through InitializeFiels and then asks the server
 * for the offer. OnWSRequestComplete receives every reply and picks a branch from the action name:
 * it fills the views for a detail reply, and it updates the counters for an accept or cool reply.
 * An accept or cool also updates the matching row in the shared flow list when a list position was
 * passed in.
 */
package com.jalrorix.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallbackOne;
import com.jalrorix.callbacks.PicassoExtCallback;
import com.jalrorix.comments.FlowCommentsActivity;
import com.jalrorix.flow.FlowRecyclerAdapter;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Offer;
import com.jalrorix.interfaces.Result;
import com.jalrorix.listeners.PhotoActionListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.maps.MapFlowActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;
import com.jalrorix.utilities.WebServiceUtilities;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Serves as its own web-service callback and picture-load callback, so every server reply and the
 * image-loaded signal come back into this same instance.
 */
public class OfferDetailActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface, PicassoExtCallback.PicassoExtCallbackInterface {

	/**
	 * Holds this instance of the screen.
	 */
	private Context contx = null;
	/**
	 * Static, so its value is shared by every instance of this screen; the detail reply sets it,
	 * and an accept reply reads it to work out the new total.
	 */
	private static int participant_number;
	/**
	 * Drawable ids for the three built-in avatars, used when the owner has no profile photo; the
	 * gender code decides which one is shown.
	 */
	private int acc_ph1;
	private int acc_ph2;
	private int acc_ph3;
	
	/**
	 * Background shown on the accept button once the offer counts as accepted, whether the server
	 * reported it or the user has just accepted it.
	 */
	private Drawable acceptRes;

	private DisplayMetrics metrics;
	private Configuration config;
	/**
	 * Holds "1" while the current user has cooled the offer and "0" otherwise. MakeCool uses it to
	 * choose the cool or uncool URL, and a successful cool reply flips it.
	 */
	private String user_cool_flag = "";
	private String do_type = "0";
	private String cools_label;
	private String seen_label_singolar;
	private String seen_label_plural;
	private String comments_label;
	private Graphics graph;
	private SimpleDateFormat dateFormat;
	/**
	 * Photo URL from the last detail reply, passed on to the map screen.
	 */
	private String urlToPassToMap;
	
	/*
	 * Label Offerte
	 */
	private String label_offerta_accettata;
	private String label_offerte_accettate;

	private TextView label_private_photo;

	private ImageView loading;

	private AnimationDrawable animation;

	private Animation myAnimation;

	private MediaPlayer mp;
	private Button cool_button;
	private Button accept_button;

	private Transformation mTransformation;

	private RelativeLayout mainContainer;

	private ImageButton buttonBack;

	//--Start Actionbar--
	private Toolbar my_toolbar;
	private ActionBar actionBar;
	//--End Actionbar--

	private PhotoViewAttacher m_attacher;
	
	/**
	 * Holds the views that InitializeFiels looks up, so the reply handlers can fill them without
	 * searching the layout again.
	 */
	private static class ViewHolder {
		public RelativeLayout header;
		public ImageView imgPlaceholder;
		public TextView autore;
		public TextView titleItem;
		public TextView category_type;
		public TextView category;
		public TextView body;
		public TextView cools;
		public TextView accepted;
		public TextView seen;
		public TextView price;
		public TextView price_offer;
		
		public TextView creation_date;
		public TextView creation_date_txt;
		public ScrollView scrollview;
		public TextView expire_on;
		public TextView expire_on_txt;
		
		public Button btn_cool;
		public Button btn_map;
		public Button btn_comment;
		public Button btn_accept;
		public LinearLayout test;
		public LinearLayout container_bottoni_foto_up;
		public TextView commenti;

	}

	private ViewHolder holder;
	private Offer item;
	
	/**
	 * Offer id read from the launch extras; every server call and the comments and map screens use
	 * it.
	 */
	private String item_id = "";
	private String orientation = "";
	private String object_type = "";
	private String titolo = "";
	/**
	 * Row index of this offer in the shared flow list, or -1 when none was passed; accept and cool
	 * replies update that row only when it is at least 0.
	 */
	private int position;
	
	private Activity activity;
	private WebService.WebServiceCallbackInterface callback;
	/**
	 * Copied from the launch extras in onResume.
	 */
	private String updated = "false";
	private static final String TAG = "OfferDetailActivity";
	private static final boolean DEBUG = true;
	private ImageView photo;
	private WebService ws = null;
	
	private PicassoExtCallback.PicassoExtCallbackInterface callback_picasso;
	
	private static int fixedMaxHeightScroll = 200;
	private Typeface LucidaBold;
	private Typeface LucidaRegular;
	
// onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything is inside one try, so any exception, such as a launch intent with no extras
		// making bundle.getString throw, is only logged and the later setup steps are skipped.
		try {

			if (DEBUG) {
				Log.d(TAG, "onCreate ");
			}
			super.onCreate(savedInstanceState);
			
			contx = this;
			activity = this;
			callback = this;
			callback_picasso = this;
			
			setContentView(R.layout.activity_offer_detail);

			// Hides the status bar for the whole window.
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			graph = new Graphics(activity);		
			
			//Set Fonts
			LucidaRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/LucidaGrandeRegular.ttf");
			LucidaBold = Typeface.createFromAsset(activity.getAssets(),"fonts/LucidaGrandeBold.ttf");

			//--Accounts--
			acc_ph1 = R.drawable.account_photo_1;
			acc_ph2 = R.drawable.account_photo_2;
			acc_ph3 = R.drawable.account_photo_3;
        
		//manage transformation
        mTransformation = new RoundedTransformationBuilder().cornerRadiusDp(60).oval(false).build();
		mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackFunction();
			}
		});
		//Receive the Offer id and type
		Bundle bundle;

		bundle = getIntent().getExtras();
		item_id = bundle.getString("item_id");
		object_type = bundle.getString("object_type");
		titolo = bundle.getString("titolo");
		
		// A value of -1 means no list row is linked, which turns off the list updates after accept
		// and cool.
		position = bundle.getInt("position", -1);


		//Manage View
		holder = new ViewHolder();

		//Manage metrics for screen resolution
		metrics = new DisplayMetrics();
		//Manage orientation
		config = getResources().getConfiguration();

		cools_label = contx.getResources().getString(R.string.cool_lowercase);
		
		//Set the Accept Button
		acceptRes = getResources().getDrawable(R.drawable.style_button_bottom_accepts);

		//Participant Label
		label_offerta_accettata = contx.getResources().getString(R.string.offerta_accettata);
		label_offerte_accettate = contx.getResources().getString(R.string.offerte_accettate);

		seen_label_singolar = contx.getResources().getString(R.string.view);
		seen_label_plural = contx.getResources().getString(R.string.views_lowercase);

		comments_label = contx.getResources().getString(R.string.comments);

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		//Init SetDataWithKeyAndEncrypt to 0
		User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isUpdated", "0");
		loading = (ImageView) findViewById(R.id.placeholder_detail_view);
		label_private_photo = (TextView) findViewById(R.id.label_private_photo);
		// Uses the loading animation as the placeholder background; the cast below requires that
		// drawable to be an AnimationDrawable.
		loading.setBackgroundResource(R.drawable.socialmatic_loading_detail);

		// Get the background, which has been compiled to an AnimationDrawable object.
		 animation = (AnimationDrawable) loading.getBackground();

		// Start the animation (looped playback by default).
		  animation.start();	 
		
		// Played on the cool counter after every successful cool or uncool reply.
		myAnimation = AnimationUtils.loadAnimation(activity, R.anim.textview_cool_animation);
		
		//media player
		mp = MediaPlayer.create(activity, R.raw.buttoncool);
    
		//Check if Come from notification
		Bundle extras = getIntent().getExtras();  
		// When the launch came from a notification listener with a comment id, the comments screen
		// opens straight away on top of this one. The same extras bundle is used, and a missing
		// "activityCall" extra makes equalsIgnoreCase throw, which ends up in the catch below.
		if ( extras!=null) 
		{  
	        if(extras.getString("activityCall").equalsIgnoreCase("MarkNotificationAsReadListener"))  
				if (extras.getString("commentID") !=null){

		        // FlowCommentsActivity also reads these static fields, so they are set before the
		        // intent is started.
		        FlowCommentsActivity.m_photo_id = item_id;
		    	
		    	FlowCommentsActivity.comment_type = object_type;
		    	
				 //create intent and start activity		
		    	Intent i = new Intent(activity,FlowCommentsActivity.class);
		    	
				i.putExtra("photo_id", "" + item_id);
				i.putExtra("temp_photo_id", item_id);
				i.putExtra("from", "EventDetailActivity");
				i.putExtra("titolo", titolo);
				i.putExtra("position", position);
				
				if (extras.getString("commentID") != null) {
					i.putExtra("selectedCommentID", extras.getString("commentID"));
				}
				
				// Request code 100 is the same one that CommentsListener uses.
				activity.startActivityForResult(i, 100);
				activity.overridePendingTransition(0, 0);
	        }

	      
		}
		
			
		} catch (Exception ex) {

			Log.e(TAG, "Errore nel metodo onCreate (" + ex.toString() + ")");

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		Bundle extras = getIntent().getExtras(); 
		if ( extras!=null) 
		{  
			// Overwritten on each resume, and set to null when the extra is missing.
			updated = extras.getString("updated");
			
		}
		//Re-enabled button accept
		holder.btn_accept.setEnabled(true);

	}
	

	/**
	 * Called when the Activity is made visible.
	 */
	@Override
	public void onStart() {
		if (DEBUG) {
			Log.i(TAG, "onStart()");
		}
		
		// Reloads the offer every time the screen becomes visible, for example after coming back
		// from comments or the map, so the counters show the server's current values.
		if (item_id != null) {	
			GetDetailOffer(item_id);
		}
		
		super.onStart();

	}//END onStart


	/**
	 * Called when the current Activity is Paused.
	 */
	@Override
	public void onPause() {
		if (DEBUG) {
			Log.i(TAG, "onPause()");
		}
		super.onPause();

	}//END onPause

	/**
	 * Called when the Activity is no longer visible.
	 */
	@Override
	public void onStop() {

		if (DEBUG) {
			Log.i(TAG, "onStop()");
		}
		super.onStop();

	}//END onStop

	@Override
	protected void onDestroy() {
		// Frees the native player; setting it to null keeps later cool replies from calling start
		// on a released player.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}


	/* Metodo per tornare indietro */
	private void BackFunction() {
		// Closes the screen with no transition animation.
		finish();
		overridePendingTransition(0,0);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			Log.i(TAG, "onConfigurationChanged " + orientation);
		} catch (Exception ex) {
			Log.e(TAG, "Errore nel metodo onConfigurationChanged (" + ex.toString() + ")");
		}
	}
	
	
	
	
	/* Metodo per l'inizializzazione dei componenti */
	private void InitializeFiels() {

		// Runs before every detail request, so the views are looked up again on each reload.
		if (holder != null) {

			holder.header = (RelativeLayout) findViewById(R.id.header);
			holder.imgPlaceholder = (ImageView) findViewById(R.id.imgPlaceholder);
			holder.autore = (TextView) findViewById(R.id.autore);
			holder.titleItem = (TextView) findViewById(R.id.titleItem);		
			holder.category = (TextView) findViewById(R.id.category);
			holder.category_type = (TextView) findViewById(R.id.category_type);
			holder.price_offer = (TextView) findViewById(R.id.price_offer);
						
			holder.price = (TextView) findViewById(R.id.price);
			
			photo = (ImageView) findViewById(R.id.photo_image);
			holder.creation_date = (TextView) findViewById(R.id.creation_date);
			holder.creation_date_txt = (TextView) findViewById(R.id.creation_date_txt);
			holder.expire_on = (TextView) findViewById(R.id.extra_info_offer);
			holder.expire_on_txt = (TextView) findViewById(R.id.extra_info_offer_txt);
			
			holder.body = (TextView) findViewById(R.id.body_offer);
	        holder.cools = (TextView) findViewById(R.id.cools);
	        holder.accepted= (TextView) findViewById(R.id.accepted);
	        holder.seen = (TextView) findViewById(R.id.seen);
	        holder.commenti = (TextView) findViewById(R.id.commenti);
	        
	        holder.btn_cool = (Button) findViewById(R.id.button_cool_foto);
			holder.btn_map = (Button) findViewById(R.id.button_see_the_path);
	        holder.btn_accept = (Button) findViewById(R.id.button_accept);
	        holder.btn_comment = (Button) findViewById(R.id.button_comment);
	        holder.container_bottoni_foto_up = (LinearLayout) findViewById(R.id.container_bottoni_foto_up);
	        
	        holder.scrollview = (ScrollView) findViewById(R.id.scrollview);
	        

	        
	        View[] itemTextDetailOffer = new View[] {
	        		holder.autore, 
	        		holder.titleItem,
	        		holder.creation_date,
	        		holder.creation_date_txt, 
	        		holder.expire_on,
	        		holder.expire_on_txt,
	        		holder.category,
	        		holder.category_type,
	        		holder.body,
	        		holder.cools,
	        		holder.accepted,
	        		holder.seen,
	        		holder.btn_cool,
	        		holder.btn_map,
	        		holder.btn_accept,
	        		holder.commenti,
	        		holder.btn_comment,
	        		holder.price,
	        		holder.price_offer
	        };

	        // Applies the regular typeface to all listed text views and buttons in one call.
	        graph.SetFontRunOnce(itemTextDetailOffer, -1, LucidaRegular, "setpaint");	 

}
}
	@Override
	public void OnWSRequestComplete(Result result, int status, String action) {
		try {
			Log.i(TAG, "OnWSRequestComplete");

            // A 200 status is split by action name, 401 shows the private-content state, and any
            // other status shows a retry dialog.
            if (status == 200) {
            		
            	if (action.equals("GetOffer_Request")){

					// Saved in a field because later accept and cool replies read classified_id
					// from it.
					item = result.offer_detail.offer;					

					String image_url  = result.offer_detail.offer.photo_url;
					urlToPassToMap = image_url;

					holder.autore.setText(result.offer_detail.owner.nickname);
					holder.titleItem.setText(Html.fromHtml(item.title).toString());

					//set category type translated
					String category = "category_offer_" + item.category.toLowerCase();
					int id = activity.getResources().getIdentifier(category.toLowerCase(), "string", getPackageName());
					if (id != 0) {
						category = activity.getResources().getString(id);
					}
					holder.category_type.setText(category);

					String avatar_url = result.offer_detail.owner.photo_profile_url;
					// An empty profile URL falls back to a local avatar: "M" picks the third
					// image, "W" the first, and any other value or null keeps the second.
					if (avatar_url.equals("")) {
						String gender = result.offer_detail.owner.gender;
						int avatar_locale = acc_ph2;
						if(gender !=null){
							if (gender.equalsIgnoreCase("M"))
								avatar_locale = acc_ph3;
							else if (gender.equalsIgnoreCase("W"))
								avatar_locale = acc_ph1;
						}

						Picasso.with(activity)
								.load(avatar_locale)
								.noFade()
								.transform(mTransformation)
								.into(holder.imgPlaceholder, new PicassoCallbackOne(holder.imgPlaceholder));
					} else {
						Picasso.with(activity)
								.load(avatar_url)
								.noFade()
								.transform(mTransformation)
								.into(holder.imgPlaceholder, new PicassoCallbackOne(holder.imgPlaceholder));
					}

					holder.autore.setOnClickListener(new UserInfoListener(activity, String.valueOf(result.offer_detail.owner.userinfo_id), null, null));
					

					int cools_number = item.offer_cools;
					participant_number = item.participant_counter;
					int seen_number = item.view_count;
					
					String price = item.price;
					
					// manageNum formats the count before the label is added; the result looks like
					// "<formatted count> <cool label>".
					String cools = graph.manageNum(String.valueOf(cools_number)) + " " + cools_label;
					
					String accepted_str;
					// Only a count of exactly 1 gets the singular label, for example "1 <accepted
					// offer>". Counts of 0 and 2 or more get the plural label, so 0 shows "0
					// <accepted offers>".
					if (participant_number != 0 && participant_number <= 1) {
						accepted_str = graph.manageNum(String.valueOf(participant_number)) + " " + label_offerta_accettata;
					} else {
						accepted_str = graph.manageNum(String.valueOf(participant_number)) + " " + label_offerte_accettate;
					}
					
					String seen_str;
					if (seen_number != 0 && seen_number <= 1) {
						seen_str = graph.manageNum(String.valueOf(seen_number)) + " " + seen_label_singolar;
					} else {
						seen_str = graph.manageNum(String.valueOf(seen_number)) + " " + seen_label_plural;
					}
					
					String comments = graph.manageNum(String.valueOf(item.comment_counter)) + " " + comments_label;
					
					price = price + item.currency;
					
					// creation_date holds seconds, so it is multiplied by 1000 to get the
					// milliseconds Date needs; for example "60" becomes 60000 ms.
					Date time = new Date(Long.parseLong(item.creation_date)*1000L);
					String creationData = dateFormat.format(time);
					
					// Only an offer marked "Yes" shows an expiry row. It shows the limit timestamp
					// formatted the same way when one is present, and the limit type text when it
					// is not.
					if (item.limited.equals("Yes")) {
						if (item.limit_data != null) {
							Date expiredtime = new Date(Long.parseLong(item.limit_data)*1000L);
							String expirationData = dateFormat.format(expiredtime);
							holder.expire_on_txt.setText(expirationData);
						} else {
							holder.expire_on_txt.setText(item.limit_type);
						}
						
						holder.expire_on.setVisibility(View.VISIBLE);
						holder.expire_on_txt.setVisibility(View.VISIBLE);
					}
					
					holder.creation_date_txt.setText(creationData);
					holder.body.setText(item.body);
					holder.cools.setText(cools);
					
					// Detail replies always label this object "classified"; the tags, listeners
					// and the comments screen opened later all use this value.
					object_type = "classified";
					//add click listener
					if (cools_number > 0) {
						// The tag packs the object type, the id, an action name and the view into
						// one string joined with "<>", for example
						// "classified<>42<>get-coolers<>…". PhotoActionListener receives it
						// through the clicked view. With zero cools the counter is not clickable.
						holder.cools.setTag(object_type + "<>" + item.classified_id + "<>get-coolers<>" + holder.cools);
						holder.cools.setOnClickListener(new PhotoActionListener(this));
					} else {
						holder.cools.setOnClickListener(null);
					}
					
					holder.accepted.setText(accepted_str);
					//add click listener
					if (participant_number > 0) {
						holder.accepted.setTag(object_type + "<>" + item.classified_id + "<>get-participant-users<>" + holder.accepted);
						holder.accepted.setOnClickListener(new PhotoActionListener(this));
					} 
					else {
						holder.accepted.setOnClickListener(null);
					}
					
					holder.seen.setText(seen_str);
					holder.price.setText(price);
					holder.commenti.setText(comments);
					holder.commenti.setOnClickListener(new CommentsListener(position));
					
					orientation = item.image_orientation;

					image_url.replace("https:", "http:");

					// PicassoExtCallback gets the image view, the progress-bar container and this
					// screen as its callback.
					Picasso.with(contx)
							.load(image_url)
							.into(photo, new PicassoExtCallback(photo, (RelativeLayout)findViewById(R.id.progressBar), callback_picasso));

					// Each reload creates a new zoom attacher, so the previous one is cleaned up
					// first to keep two of them from being attached to the same ImageView.
					if (m_attacher != null) {
						m_attacher.cleanup();
					}
					m_attacher = new PhotoViewAttacher( photo );
					m_attacher.setOnViewTapListener(new PhotoListener());
					
					String object_id = String.valueOf(item.classified_id);
	
					String testo_cool;
					// user_cool of 1 means the current user already cooled the offer: the button
					// shows the pressed style with "uncool", and do_type becomes "1" so the next
					// click sends an uncool request.
					if (item.user_cool == 1) {
						holder.btn_cool.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_press));
						testo_cool = contx.getResources().getString(R.string.uncool);
						do_type = "1";
					}
					else {
						holder.btn_cool.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_selector));
						testo_cool = contx.getResources().getString(R.string.cool);
						do_type = "0";
					}
					
					holder.btn_cool.setText(testo_cool);
					holder.btn_cool.setOnClickListener(new EventListener(object_type, object_id, "cool"));

					holder.btn_map.setOnClickListener(new EventListener(object_type, object_id, "map"));

					//Check if the offer belong to you
					if (result.offer_detail.owner.userinfo_id.equalsIgnoreCase(User.GetDataWithKeyAndEncrypt(activity.getBaseContext(), "SocialMatic_userId")) == true) {
						holder.container_bottoni_foto_up.setVisibility(View.GONE);
					}
					
					//check if offer is closed
					if (item.closed) {
						holder.btn_accept.setTextColor(Color.GRAY);
						holder.btn_accept.setText(contx.getString(R.string.accepted_offer_closed));
					}
					else {
						if (item.can_accept) {
							if (!item.expired) {
								holder.btn_accept.setText(contx.getString(R.string.accept));
								holder.btn_accept.setOnClickListener(new EventListener(object_type, object_id, "accept"));
							}
							else if (item.expired) {
								holder.btn_accept.setTextColor(Color.GRAY);
								holder.btn_accept.setText(contx.getString(R.string.accepted_offer_expired));
								holder.btn_accept.setOnClickListener(null);
							}
						} 
						else {
							holder.btn_accept.setBackgroundDrawable(acceptRes);
							holder.btn_accept.setText(contx.getString(R.string.accepted_lab_uppercase));	
						}
					}
					
					holder.btn_comment.setOnClickListener(new CommentsListener(position));
							
					holder.header.setVisibility(View.VISIBLE);
					mainContainer.setVisibility(View.VISIBLE);
				}
				else if (action.equals("Accept_Request")) { //Accept_Request
					// The new total is worked out locally as the stored count plus one instead of
					// being read from the reply; for example 4 participants become "5 <accepted
					// offers>".
					int accepted_number = participant_number + 1;
					
					// Removing the listener keeps the offer from being accepted twice from this
					// screen.
					holder.btn_accept.setOnClickListener(null);
					holder.btn_accept.setBackgroundDrawable(acceptRes);
					holder.btn_accept.setText(contx.getString(R.string.accepted_lab_uppercase));	
					
					String accepted_str;

					if (accepted_number != 0 && accepted_number <= 1) {
						accepted_str = String.valueOf(accepted_number) + " " + label_offerta_accettata;
					} else {
						accepted_str = String.valueOf(accepted_number) + " " + label_offerte_accettate;
					}
					
					holder.accepted.setText(accepted_str);
					holder.accepted.setTag(object_type + "<>" + item.classified_id + "<>get-participant-users<>" + holder.accepted);
					holder.accepted.setOnClickListener(new PhotoActionListener(this));

					// Writes the new total into the shared list row and refreshes its adapter, so
					// the flow list matches without a reload.
					if (position > -1) {
						FlowRecyclerAdapter.data.get(position).accepting_users = String.valueOf(accepted_number);
						SMListFragment.flowRecyclerAdapter.notifyDataSetChanged();
					}
				}				
				else { //Make_Cool_Request
					int cools_number = Integer.parseInt(result.numOfCool);
					
					// Flips the state that MakeCool used. For example, do_type "0" sent a cool, so
					// it becomes "1" and the button offers "uncool".
					if (do_type.equalsIgnoreCase("1")) {
						do_type = "0";
						cool_button.setText(R.string.cool);
					}
					else {
						do_type = "1";
						cool_button.setText(R.string.uncool);
					}
					
					String cools = graph.manageNum(String.valueOf(cools_number)) + " " + cools_label;
					
					if (cools_number > 0) {
						holder.cools.setTag(object_type + "<>" + item.classified_id + "<>get-coolers<>" + holder.cools);
						holder.cools.setOnClickListener(new PhotoActionListener(this));
					} 
					else {
						holder.cools.setOnClickListener(null);
					}
					
					holder.cools.setText(cools);
					holder.cools.startAnimation(myAnimation);
					if (mp != null) {
						mp.start();
					}

					// Copies both the new count and the new cool state into the shared list row.
					if (position > -1) {
						FlowRecyclerAdapter.data.get(position).object_cools = String.valueOf(cools_number);
						FlowRecyclerAdapter.data.get(position).user_cool = do_type;
						SMListFragment.flowRecyclerAdapter.notifyDataSetChanged();
					}
				}	
            } else if (status == 401) {
				// A 401 hides the offer and shows the private-content label and icon in place of
				// the loading animation.
				mainContainer.setVisibility(View.GONE);
				label_private_photo.setVisibility(View.VISIBLE);
				loading.setBackgroundResource(R.drawable.icon_private_photo);
			} else {

				// For any other status, the dialog's retry button repeats the whole detail request
				// for the same id.
				new AlertDialog.Builder(contx).setMessage(contx.getString(R.string.riprova_conn))
						.setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//riprova richiesta
								GetDetailOffer(item_id);
								dialog.cancel();//a questo punto l'utente esce dal messaggio
							}
						}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								//l'utente esce dalla procedura
								dialog.cancel();
							}
						}).show();
            }
			       
			
			//Abilito il tasto dopo la riposta della richiesta
			if (cool_button != null) {
				cool_button.setEnabled(true);
			}
		}
		catch (Exception ex) {

			Log.e(TAG, "Errore nel metodo OnWSRequestComplete (" + ex.toString() + ")");
			ex.printStackTrace();
		}		

	}

	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
			String action, String action_id) {
		
	}
	
	/**
	 * A tap on the photo shows or hides the header and content together, which leaves the photo
	 * alone on screen.
	 */
	private class PhotoListener implements PhotoViewAttacher.OnViewTapListener {

		public PhotoListener() {
		}

		@Override
		public void onViewTap(View view, float x, float y) {
            try {

				if (DEBUG)
					Log.d(TAG, "onClick PhotoListener");

				if (mainContainer.getVisibility() == View.VISIBLE) {
					holder.header.setVisibility(View.GONE);
					mainContainer.setVisibility(View.GONE);
				}
				else {
					holder.header.setVisibility(View.VISIBLE);
					mainContainer.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				Log.e(TAG, "Errore nel metodo " + "PhotoListener" + " ("
						+ ex.toString() + ")");
			}
		}
		
	}
	
	/**
	 * Opens the comments screen for this offer; pos is the list row passed on, and it stays 0 when
	 * the no-argument constructor is used.
	 */
	private class CommentsListener implements View.OnClickListener {
		private int pos;

		public CommentsListener() {
		}

		public CommentsListener(int pos) {
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
            try {

				if (DEBUG) {
					Log.d(TAG, "onClick");
				}

					// These static fields are set before the intent starts because
					// FlowCommentsActivity reads them as well as the extras.
					FlowCommentsActivity.m_photo_id = item_id;

					FlowCommentsActivity.comment_type = object_type;

					//create intent and start activity
					Intent i = new Intent(activity, FlowCommentsActivity.class);

					i.putExtra("photo_id", "" + item_id);
					i.putExtra("temp_photo_id", item_id);
					i.putExtra("from", "OfferDetailActivity");
					i.putExtra("titolo", titolo);
					i.putExtra("position", pos);

					activity.startActivityForResult(i, 100);
					activity.overridePendingTransition(0, 0);
			} catch (Exception ex) {

				Log.e(TAG, "Errore nel metodo " + "CommentsListener" + " ("
						+ ex.toString() + ")");
			}
		}
	}
	
	
	/**
	 * One listener class serves three buttons, and the type string chosen at construction selects
	 * the branch: "cool", "map" or "accept".
	 */
	public class EventListener implements View.OnClickListener {
		
		private String object_type = "";
		private String object_id = "";		
		private String type = "";
		
		public EventListener(String _object_type, String _object_id, String _type)
	      {
	         object_type = _object_type;
	         object_id = _object_id;
	         type = _type;
	      }
	      
	      public void onClick(View vista)
	      {
	    	  if (DEBUG)
	    		  Log.d(TAG, "onClick");
	    	 
	    	// Keeps the clicked button in a field and disables it until OnWSRequestComplete
	    	// re-enables it, which stops repeated cool requests while one is pending.
	    	if (type.equals("cool")) {
	    		//disable button
				cool_button = (Button) vista;
				
				cool_button.setEnabled(false);
				TextView tag = (TextView) ((Button) vista).getTag();
				MakeCool(object_type, object_id, cool_button);
	    	} else if (type.equals("map")) {
	    		// Passes the photo URL and orientation saved from the last detail reply, so the
	    		// map screen can show the same picture.
	    		Intent intent = new Intent(contx, MapFlowActivity.class);
	    	
		    	Bundle bundle = new Bundle();
				bundle.putString("item_id", item_id);
				bundle.putString("object_type", object_type);
				bundle.putString("object_id", object_id);
				bundle.putString("titolo", titolo);
				bundle.putString("photo_url", urlToPassToMap);
				bundle.putString("orientation", orientation);
				intent.putExtras(bundle);
				contx.startActivity(intent);
				
				activity.overridePendingTransition(0, 0);
			}	else if (type.equals("accept")) {
				// The button stays disabled until onResume runs again or a detail reply sets it up
				// once more.
				accept_button = (Button) vista;				
				accept_button.setEnabled(false);
				
				TextView tag = (TextView) ((Button) vista).getTag();
				MakeAccept(object_id, cool_button);
			}
	      }
	}
	
	
	/* Metodo per recuperare il dettaglio dell'offerta */
	private void GetDetailOffer(String offer_id) {
		try {

			if (DEBUG) {
				Log.i(TAG, "GedDetailOffer " + offer_id);
			}

			//Initialize Fields
			InitializeFiels();

			// Builds the URL from the base URL and path resources. The offer id goes in as a query
			// parameter, and the action name "GetOffer_Request" is what sends the reply to the
			// detail branch.
			String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_offer_info_url);
			String parameters = "offerID=" + offer_id;

			if (DEBUG) {
				Log.d(TAG, url);
			}

			WebServiceUtilities.callClassicalGetMethod(this, null, "GetOffer_Request", this, url, parameters);
				
		} catch (Exception ex) {

			Log.e(TAG, "Errore nel metodo GetDetailOffer (" + ex.toString() + ")");
		}
		
	}
	
	/* Metodo per effettuare il cool */
	private void MakeCool(String objectType, String objectID, Button cool_button) {
		try {

			if (DEBUG) {
				Log.i(TAG, "objectType:" + objectType + ",objectID:" + objectID);
			}

			String url =  activity.getString(R.string.socialmatic_base_url);

			// do_type is "0" when the user has not cooled the offer: this sends the cool URL and
			// shows the pressed style right away. Otherwise it sends the uncool URL and restores
			// the normal style. The reply handler then flips do_type.
			if (do_type.equals("0")) {
				cool_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_press));
				url += activity.getString(R.string.make_cool_url);
			}
			else {
				cool_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_selector));
				url += activity.getString(R.string.make_uncool_url);
			}

			if (DEBUG) {
				Log.i(TAG, "do_type:" + do_type + ", url:" + url);
			}

			new WebService(callback, contx);
	    	
	    	// The POST body holds the object type and id as form pairs.
	    	ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
			name_value_pairs.add(new BasicNameValuePair("objectType", objectType));
			name_value_pairs.add(new BasicNameValuePair("objectID", objectID));
			
			WebServiceUtilities.callClassicalPostMethod(this, null, "Cool_Request", activity, url, name_value_pairs);
				
		} catch (Exception ex) {

			Log.e(TAG, "Errore nel metodo MakeCool (" + ex.toString() + ")");
		}
		
	}
	
	/* Metodo per effettuare l'accepting */
	private void MakeAccept(String objectID, Button accept_button) {
		try {

			if (DEBUG) {
				Log.i(TAG, "objectID:" + objectID);
			}

			String url =  activity.getString(R.string.socialmatic_base_url);
			url += activity.getString(R.string.accept_offer_url);

			if (DEBUG) {
				Log.i(TAG, "do_type:" + do_type + ", url:" + url);
			}

			ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
			name_value_pairs.add(new BasicNameValuePair("offerID", objectID));
			
			WebServiceUtilities.callClassicalPostMethod(this, null, "Accept_Request", this, url, name_value_pairs);
				
		} catch (Exception ex) {

			Log.e(TAG, "Errore nel metodo MakeAccept (" + ex.toString() + ")");
			
		}
		
	}

	/**
	 * Makes the main content container visible.
	 */
	@Override
	public void OnRequestComplete() {
		mainContainer.setVisibility(View.VISIBLE);

	}
}
