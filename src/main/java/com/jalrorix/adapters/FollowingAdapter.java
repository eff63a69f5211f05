/*
 * Builds the rows of a list of followed users from a list of Following records, inflating one new
 * row per getView call. The constructor loads the fonts, drawable and string resource ids and a
 * rounded Picasso transformation once. getView then fills the row's texts and loads the profile
 * photo, or a gender placeholder when the URL is empty. It also attaches three click handlers: the
 * row opens user info, the follow button goes through FollowUnfollowListener, and the message
 * button opens NewMessageView. The single ViewHolder and the item field are instance state
 * overwritten by each getView call, so they only describe the row built most recently.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Following;
import com.jalrorix.listeners.FollowUnfollowListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.messages.NewMessageView;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FollowingAdapter extends BaseAdapter {
	/**
	 * Backing list; the constructor replaces this empty list with the caller's list, and every
	 * FollowUnfollowListener receives this same reference together with its row position.
	 */
	private ArrayList<Following> data =new ArrayList<Following>();
	private static final int larghezza_qr = 250;
	private static final int altezza_qr = 250;
	private Context contx = null;
	private View vista = null;
	private LayoutInflater layout_inflater = null;
	private int curr_position=0;
	private TextView curr_text_view = null;
	private Activity activity;
	private FragmentManager fragmentManager = null;
	/**
	 * One holder shared by every getView call; its fields are reassigned to the views of each
	 * newly inflated row instead of being stored in the row's tag.
	 */
	private ViewHolder holder;
	private Calendar calend;
	/**
	 * Record for the row currently being built, set from data in getView and read while that row's
	 * labels, listeners and message tag are prepared.
	 */
	private Following item;
	private SimpleDateFormat formatter;
	private String cools_label = "";
	private String comments_label = "";
	private String temp_cool = "0";
	private Button cool_button;
	private float density ;
	private int qr_dim;
	private static final int dimensione_gmap = 100;
	private static final String TAG = "FollowerAdapter";
	private static final boolean DEBUG=true;
	private Graphics graph;
	private Typeface lucidaRegular;
	private int type_account;
	private int account_photo_1;
	private Typeface lucidaBold;
	private Typeface tahoma;
	private int account_photo_2;
	private int account_photo_3;
	private int icon_follow_press;
	private int icon_follow;
	private int button_add_follow_selector;
	private int button_add_follow_check_selector;
	private int unfollow_url;
	private int add_follow_url;
	private int icon_message;
	private int account_type_personal_str;
	private int account_type_business_str;
	private Drawable styleItemGray;
	private Drawable styleItemWhite;

	private Picasso pic;
	private com.squareup.picasso.Picasso.Builder builder;
	private Transformation mTransformation;
	private WebService.WebServiceCallbackInterface callback;
	public FollowingAdapter(Activity context,ArrayList<Following>  array_list,FragmentManager fragment_manager) {
		super();
		// Any failure during setup, such as a missing font asset, is only logged, and the fields
		// assigned after the failing step keep their default values.
		try{
			data = array_list;
			activity = context;
			fragmentManager = fragment_manager;
			layout_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			density = activity.getResources().getDisplayMetrics().density;
			// Scales dimensione_gmap (100) by screen density: a density of 1.5 gives 150 pixels
			// and 2.0 gives 200.
			qr_dim = (int)(dimensione_gmap*density);
			calend = Calendar.getInstance();
			holder = new ViewHolder();	
			graph= new Graphics(context);
			
			String lucidaRegularPath= "fonts/LucidaGrandeRegular.ttf"; 
			lucidaRegular = Typeface.createFromAsset(activity.getAssets(), lucidaRegularPath);
			String lucidaBoldPath= "fonts/LucidaGrandeBold.ttf"; 
			lucidaBold = Typeface.createFromAsset(activity.getAssets(), lucidaBoldPath);
			String TAHOMA_FONT_PATH= "fonts/Tahoma.ttf"; 
			tahoma = Typeface.createFromAsset(activity.getAssets(), TAHOMA_FONT_PATH);
			account_photo_1 = R.drawable.account_photo_1;
			account_photo_2 = R.drawable.account_photo_2;
			account_photo_3 = R.drawable.account_photo_3;
			icon_follow_press = R.drawable.icon_follow_press;
			icon_follow = R.drawable.icon_follow;
			icon_message = R.drawable.icon_message;
			button_add_follow_selector = R.drawable.button_add_follow_selector;
			button_add_follow_check_selector = R.drawable.button_add_follow_check_selector;
			unfollow_url = R.string.unfollow_url;
			add_follow_url = R.string.add_follow_url;
			account_type_personal_str = R.string.account_type_personal_str;
			account_type_business_str = R.string.account_type_business_str;
			// Rounded corners of 80 dp with oval off, applied to both the remote photo and the
			// placeholder drawable.
			mTransformation = new RoundedTransformationBuilder()
			                        .cornerRadiusDp(80f)
			                        .oval(false)
			                        .build();
			
		} catch (Exception e) {
			if(DEBUG)Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");
		}
	}
	

	@Override
	public int getCount() {
		// If data is null the size call throws, the catch logs it and the count stays 0, so the
		// list shows no rows.
		int dim = 0;
		try {
			dim = data.size();
		} catch (Exception e) {
			if(DEBUG)Log.e(TAG, "Errore nel metodo getCount (" + e.toString() + ")");
		}
		return dim;
	}

	@Override
	public Object getItem(int position) {
		// getView reads data by position itself and does not go through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Views of one row; the single instance in holder is refilled by getView for each row it
	 * inflates.
	 */
	static class ViewHolder {
    	ImageView photo_image;
    	TextView display_name;
    	TextView user_type;
    	TextView status;
		ProgressBar progressBar;
		ImageButton follow_btn;
		ImageButton message_btn;
		ImageView qr_code;
		LinearLayout following_item;
	}
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		try {
			vista = null;
			// convertView is ignored: each call inflates a new row layout with no parent, so
			// recycled rows are never reused.
			vista = layout_inflater.inflate(R.layout._fragment_item_following, null);
			holder.photo_image = (ImageView) vista.findViewById(R.id.photo_image);
			holder.display_name = (TextView) vista.findViewById(R.id.user);
			holder.status = (TextView) vista.findViewById(R.id.status);
			holder.user_type = (TextView) vista.findViewById(R.id.user_type);
			holder.follow_btn = (ImageButton) vista.findViewById(R.id.follow_btn);
			holder.message_btn = (ImageButton) vista.findViewById(R.id.message_btn);
			holder.following_item = (LinearLayout) vista.findViewById(R.id.following_item);
			// An out-of-range pos throws here, and the outer catch then returns null instead of a
			// row.
			item = data.get(pos);
			
	    	String photo_image_url = item.photo_profile_url;
	    	String qr_url = item.qr_details;
	    	
			// Downgrades the scheme of both URLs, so a value starting with https: now starts with
			// http:. A null photo_profile_url or qr_details throws here and ends in the outer
			// catch.
			photo_image_url=photo_image_url.replace("https:", "http:");
			qr_url = qr_url.replace("https:", "http:");
			
			// Each row gets a freshly loaded white selector background.
			styleItemWhite = activity.getResources().getDrawable(R.drawable.style_box_rollover_white_selector);
			holder.following_item.setBackgroundDrawable(styleItemWhite);
			
			
			// Any other user_type leaves the label empty.
			if(item.user_type.equals("Personal")){
				type_account = account_type_personal_str;
			}
			else if(item.user_type.equals("Business")){
				type_account = account_type_business_str;
			}
			else{
				type_account = 0;
			}
			// type_account holds a string resource id, and 0 marks "no label", so setText(int) is
			// called only with a real id. For example, "Business" shows account_type_business_str,
			// while "business" fails the case-sensitive equals and shows an empty label.
			if(type_account != 0) holder.user_type.setText(type_account); else holder.user_type.setText("");
			graph.SetFontRunOnce(holder.user_type,-1,lucidaRegular,"setpaint");
			holder.display_name.setText(item.nickname);
			graph.SetFontRunOnce(holder.display_name,-1,lucidaBold,"setpaint");
			
			// Tapping anywhere on the row opens user info for this item's user_id, which is
			// captured now rather than read at click time.
			holder.following_item.setOnClickListener(new UserInfoListener(activity, item.user_id, null,null));
			
			holder.status.setText(item.status);
			graph.SetFontRunOnce(holder.status,-1,tahoma,"setpaint");
			
			// Failures from here on are logged and the row is still returned, with its texts
			// already set but possibly without its image or button handlers.
			try{
				// Placeholder by gender: "M" gives account_photo_3 and "W" gives account_photo_1.
				// A null gender, or any other value, gives account_photo_2.
				if(photo_image_url.equals("")){
					int icon_locale = 0;
					if(item.gender!=null){
						if(item.gender.equalsIgnoreCase("M")){
							icon_locale = account_photo_3;
						}
						else if(item.gender.equalsIgnoreCase("W")){
							icon_locale = account_photo_1;
						}
						else{
							icon_locale = account_photo_2;
						}
					}
					else{
						icon_locale = account_photo_2;
					}
					
					// Both branches give PicassoCallback the image view and this row's progress
					// bar, which is looked up from vista.
					Picasso.with(activity)
					.load(icon_locale)
					.noFade()
					.transform(mTransformation)
					.into(holder.photo_image, new PicassoCallback(holder.photo_image, (ProgressBar)vista.findViewById(R.id.progressBar)));
				}
				else{
					photo_image_url.replace("https:", "http:");
					Picasso.with(activity)
									.load(photo_image_url)
									.noFade()
									.transform(mTransformation)
									.into(holder.photo_image, new PicassoCallback(holder.photo_image, (ProgressBar)vista.findViewById(R.id.progressBar)));
				}
				
				activity.getResources();
				
				String userIDShowed = item.user_id;
				// Each row starts in the followed state. It gets the check-selector background,
				// and the listener's first action is the unfollow service with userIDToUnfollow.
				// The follow service, the plain selector and userIDToFollow are passed as its
				// complement.
				holder.follow_btn.setBackgroundResource(R.drawable.button_add_follow_check_selector);
				int typeServiceToCall=R.string.unfollow_url;
				int complementTypeServiceToCall=R.string.add_follow_url;
				int toTransform=button_add_follow_selector;
				int complementToTransform=button_add_follow_check_selector;
				String wsFollowUnFollowParameter = "userIDToUnfollow";
				String wsComplementFollowUnFollowParameter = "userIDToFollow";
				// The listener also gets the button, the shared data list and pos, so its effect
				// is tied to this row's position in the list.
				holder.follow_btn.setOnClickListener(new FollowUnfollowListener(activity, typeServiceToCall, userIDShowed, holder.follow_btn, toTransform, complementTypeServiceToCall, complementToTransform, wsFollowUnFollowParameter, wsComplementFollowUnFollowParameter, data, pos));
				
				//sendMessage
				ArrayList<String> parametersTag = new ArrayList<String>();
				// The tag list order is fixed: 0 user_id, 1 nickname, 2 display_name, 3 gender, 4
				// photo URL (already downgraded to http:). onClick reads these indexes, so the two
				// must change together.
				parametersTag.add(item.user_id);
				parametersTag.add(item.nickname);
				parametersTag.add(item.display_name);
				parametersTag.add(item.gender);
				parametersTag.add(photo_image_url);
				holder.message_btn.setTag(parametersTag);
				holder.message_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						// Reads from the clicked view's tag rather than item, because later
						// getView calls overwrite item before any click happens.
						ArrayList<String> parametri = (ArrayList<String>) v.getTag();
						Intent in = new Intent(activity, NewMessageView.class);
						Bundle b = new Bundle();
						b.putString("user_id", parametri.get(0));
						// The keys follow the tag order: index 2 feeds display_name and index 1
						// feeds nickName.
						b.putString("display_name", parametri.get(2));
						b.putString("nickName", parametri.get(1));
						b.putString("user_gender", parametri.get(3));
						b.putString("photo_profile_url", parametri.get(4));
						in.putExtras(b);
						activity.startActivity(in);
						// Applies a slide-in-from-right transition to the activity just started;
						// it must come right after startActivity to affect it.
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);					
					}
				});
			}
			catch ( Exception e ) {
				if(DEBUG)Log.e(TAG, e.toString());
			}
		} catch ( Exception e ) {
			if(DEBUG)Log.e(TAG, e.toString());
			// Any failure while inflating or binding makes this position's row null.
			vista = null;
		}
		return vista;
	}
}
