/*
 * Binds Follower records to freshly inflated rows that show an avatar, a name, an account type, a
 * status text, a new-follower badge, a follow toggle and a message button. The constructor caches
 * fonts, drawable and string resource ids and the rounded transformation, and getView reads them
 * for each row. The follow button gets a FollowUnfollowListener that holds both the current action
 * and its opposite, plus the data list and the row position. The message button carries the row's
 * user fields in its tag and opens NewMessageView with them. As in FlowDetailAdapter, one
 * ViewHolder and the item field are shared and overwritten by each row.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Follower;
import com.jalrorix.listeners.FollowUnfollowListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.messages.NewMessageView;
import com.jalrorix.socialmatic_mob.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Calendar;

public class FollowerAdapter extends BaseAdapter {
	private static final String TAG = "FollowerAdapter";
	private static final int larghezza_qr = 250;
	private static final int altezza_qr = 250;
	private static final int dimensione_gmap = 100;
	private int qr_dim;
	private ArrayList<Follower> data = new ArrayList<Follower>();
	private LayoutInflater layout_inflater = null;
	private Follower item;
	private Calendar calend;
	private ViewHolder holder;
	private Activity activity;
	private Graphics graph;
	private Transformation mTransformation;
	private int account_photo_1, account_photo_2, account_photo_3;
	private int type_account;
	private int button_add_follow_selector, button_add_follow_check_selector; 
	/**
	 * These hold string resource ids, not text; getView passes them to FollowUnfollowListener as
	 * the id for the current action and the id for its opposite.
	 */
	private int unfollow_url, add_follow_url;
	private int account_type_personal_str, account_type_business_str; 
	private Typeface  lucidaRegular;
	private Typeface  lucidaBold;
	private Typeface  tahoma;
	private Drawable styleItemWhite, styleItemGray;
	private float density;


	//*********************************************************************
	public FollowerAdapter(Activity _a,ArrayList<Follower> _data, FragmentManager _fragmentManager){
		// If a step fails part-way, the error is logged and the later fields keep their defaults;
		// tahoma is loaded here because the status line uses it.
		try{
			data = _data;
			activity=_a;
			layout_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			density = _a.getResources().getDisplayMetrics().density;
			qr_dim = (int) (dimensione_gmap*density);
			calend = Calendar.getInstance();
			holder = new ViewHolder() ;
			graph = new Graphics (_a);
			lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
			lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");
			tahoma = Typeface.createFromAsset(activity.getAssets(), "fonts/Tahoma.ttf");

			button_add_follow_selector = R.drawable.button_add_follow_selector;
			button_add_follow_check_selector = R.drawable.button_add_follow_check_selector;
			account_photo_1 = R.drawable.account_photo_1;
			account_photo_2 = R.drawable.account_photo_2;
			account_photo_3 = R.drawable.account_photo_3;
			unfollow_url = R.string.unfollow_url;
			add_follow_url = R.string.add_follow_url;
			account_type_personal_str=R.string.account_type_personal_str; 
			account_type_business_str=R.string.account_type_business_str;
			mTransformation = new RoundedTransformationBuilder()
			.cornerRadiusDp(80)
			.oval(false)
			.build();


		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");

		}
	}
	//*********************************************************************
	public int getCount() {
		try{
			// If data is null, the exception is caught and 0 rows are reported.
			return data.size();
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "Errore nel metodo getCount (" + e.toString() + ")");
		}
		return 0;
	}
	//*********************************************************************
	public Object getItem(int position) {
		return null;
	}
	//*********************************************************************
	public long getItemId(int position) {
		return 0;
	}
	//*********************************************************************
	public View getView(int pos, View _vista, ViewGroup parent) {
		try {

			// The view passed in is always replaced by a new inflation, so no state from a
			// recycled row has to be reset.
			_vista = layout_inflater.inflate(R.layout._fragment_item_follower, null);
			holder.photo_image = (ImageView)_vista.findViewById(R.id.photo_image);
			holder.qr_code = (ImageView)_vista.findViewById(R.id.qr_code);
			holder.display_name = (TextView)_vista.findViewById(R.id.user);
			holder.status  = (TextView)_vista.findViewById(R.id.status);
			holder.user_type = (TextView)_vista.findViewById(R.id.user_type);
			holder.follow_btn = (ImageButton)_vista.findViewById(R.id.follow_btn);
			holder.message_btn = (ImageButton)_vista.findViewById(R.id.message_btn);
			holder.new_follower_badge = (LinearLayout)_vista.findViewById(R.id.new_follower_badge);
			holder.follower_item = (LinearLayout)_vista.findViewById(R.id.follower_item);


			// item is read after the views are found; an out-of-range pos throws, and the outer
			// catch returns the inflated but unbound row.
			item = data.get(pos); 

			// There is no fallback field here, unlike FlowDetailAdapter; photo_profile_url must be
			// non-null for the equals check below.
			String photo_image_url = item.photo_profile_url;
			String qr_url = item.qr_details;

			// The background drawable is loaded again for each row and set on that row's
			// container.
			styleItemWhite = activity.getResources().getDrawable(R.drawable.style_box_rollover_white_selector);		
			holder.follower_item.setBackgroundDrawable(styleItemWhite);

			// The badge shows only when mitigated is exactly "0"; null, "1" or any other value
			// hides it.
			if (item.mitigated!=null){
				if (item.mitigated.equals("0"))holder.new_follower_badge.setVisibility(View.VISIBLE);
				else holder.new_follower_badge.setVisibility(View.GONE);
			}else holder.new_follower_badge.setVisibility(View.GONE);


			// user_type must be non-null here; only "Personal" and "Business" map to a string id,
			// and 0 clears the label on the next line.
			if (item.user_type.equals("Personal"))type_account=account_type_personal_str;
			else if (item.user_type.equals("Business"))type_account=account_type_business_str;
			else type_account=0;

			if (type_account!=0)holder.user_type.setText(type_account);else holder.user_type.setText("");		
			graph.SetFontRunOnce(holder.user_type, -1, lucidaRegular, "setpaint");
			holder.display_name.setText(item.display_name);
			graph.SetFontRunOnce(holder.display_name, -1, lucidaBold, "setpaint");

			// Besides the user id, the listener receives the notification id and this row's badge
			// view.
			holder.follower_item.setOnClickListener(new UserInfoListener(activity, item.user_id, item.notification_id, holder.new_follower_badge));			
			holder.status.setText(item.status);
			graph.SetFontRunOnce(holder.status, -1, tahoma, "setpaint");


			try{				
				if (photo_image_url.equals("")){
					int avatar_locale=0;
					// Gender is null-checked but not checked for empty: "" falls to the last else
					// and gets account_photo_2, the same as null.
					if (item.gender!=null){
						if (item.gender.equalsIgnoreCase("M"))avatar_locale=account_photo_3;
						else if (item.gender.equalsIgnoreCase("W"))avatar_locale=account_photo_1;
						else avatar_locale=account_photo_2;
					}else{
						avatar_locale=account_photo_2;
					}

					// No resize is applied here, unlike FlowDetailAdapter, so the image is rounded
					// at the size Picasso loads it.
					Picasso.with(activity).load(avatar_locale).noFade().transform(mTransformation).into(holder.photo_image, new PicassoCallback(holder.photo_image, (ProgressBar) _vista.findViewById(R.id.progressBar)));		

				} else {
					Picasso.with(activity).load(photo_image_url).noFade().transform(mTransformation).into(holder.photo_image, new PicassoCallback(holder.photo_image, (ProgressBar) _vista.findViewById(R.id.progressBar)));

				}
				activity.getResources();

				// The listener gets both the action to call now and its complement, to toggle after each click
				String userIDShowed;
				// Only the exact string "true" counts as followed; for example, "True" or "1"
				// shows the add-follow state.
				if (item.already_followed.equals("true")) {
					userIDShowed = item.user_id;
					holder.follow_btn.setBackgroundResource(button_add_follow_check_selector);
					// The arguments come in mirrored pairs: here unfollow_url goes with
					// "userIDToUnfollow" and the add-follow selector, then add_follow_url goes
					// with "userIDToFollow" and the check selector. The else branch swaps each
					// pair, and both branches also pass data and pos.
					holder.follow_btn.setOnClickListener(new FollowUnfollowListener(activity, unfollow_url, userIDShowed, 
							holder.follow_btn, button_add_follow_selector, add_follow_url, button_add_follow_check_selector,
							"userIDToUnfollow", "userIDToFollow", data, pos));
				} else {
					userIDShowed = item.user_id;
					holder.follow_btn.setBackgroundResource(button_add_follow_selector);
					holder.follow_btn.setOnClickListener(new FollowUnfollowListener(activity, add_follow_url, userIDShowed, holder.follow_btn,
							button_add_follow_check_selector, unfollow_url, button_add_follow_selector,
							"userIDToFollow", "userIDToUnfollow", data, pos));
				}

				// Index order matters: the click handler reads 0 as user_id, 1 as nickname, 2 as
				// display_name, 3 as gender and 4 as the photo URL, so any change here must be
				// mirrored there.
				ArrayList<String> parametersTag = new ArrayList<String>();
				parametersTag.add(item.user_id);
				parametersTag.add(item.nickname);			
				parametersTag.add(item.display_name);
				parametersTag.add(item.gender);
				parametersTag.add(photo_image_url);
				holder.message_btn.setTag(parametersTag);
				
				holder.message_btn.setOnClickListener(new View.OnClickListener() {
					// Values come from the clicked view's tag rather than the item field, because
					// every later getView call overwrites item and it would then hold the last
					// bound row.
					public void onClick(View _clicked) {
						
						// The unchecked cast relies on the tag being the five-element list set
						// above.
						ArrayList<String> parametri = (ArrayList<String>) _clicked.getTag();
						
						Intent i =new Intent(activity, NewMessageView.class);
						Bundle _info = new Bundle();
						_info.putString("user_id", parametri.get(0));
						_info.putString("display_name", parametri.get(2));			
						_info.putString("nickName", parametri.get(1));
						_info.putString("user_gender", parametri.get(3));
						_info.putString("photo_profile_url", parametri.get(4));
						i.putExtras(_info);
						activity.startActivity(i);
						// Called right after startActivity, which is when the override applies to
						// the screen being opened.
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});

			}catch(Exception e){
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}

			return _vista;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());

		}
		// Reached only after an exception; it returns the inflated view, possibly unbound, or the
		// original argument if inflation failed.
		return _vista;
	}
	//*********************************************************************
	static class ViewHolder {
		ImageView photo_image;
		ImageView qr_code;
		TextView display_name;
		TextView user_type;
		ImageButton follow_btn;
		TextView status;
		ImageButton message_btn;
		LinearLayout new_follower_badge;
		LinearLayout follower_item;
		ProgressBar progressBar;
	}

};
