/*
 * Binds a list of Poster records to reusable rows that show an avatar, a display name, an
 * account-type label and, when the adapter is built for events, an RSVP label. The constructor
 * loads fonts, RSVP backgrounds and resource ids once into fields, and getView reads them for
 * every row. For each row, getView picks the non-empty value from pairs of Poster fields and loads
 * the avatar through Picasso with a shared rounded transformation. It then attaches a
 * UserInfoListener keyed by the poster's user id. A single ViewHolder and the item field are
 * shared by all rows and are overwritten on every getView call.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Poster;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.socialmatic_mob.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Calendar;

public class FlowDetailAdapter extends BaseAdapter {
	private static final String TAG = "FlowDetailAdapter";
	private static final int larghezza_qr = 250;
	private static final int altezza_qr = 250;
	private static final int dimensione_gmap = 100;
	private int qr_dim;
	/**
	 * The constructor assigns the caller's list by reference, so rows follow that list in its
	 * current order rather than a copy.
	 */
	private ArrayList<Poster> data = new ArrayList<Poster>();
	private LayoutInflater layout_inflater = null;
	private Poster item;
	private Calendar calend;
	/**
	 * One holder serves the whole adapter: getView refills its fields from the row being bound, so
	 * they describe only the most recently bound row.
	 */
	private ViewHolder holder;
	private Activity activity;
	private Graphics graph;
	private Transformation mTransformation;
	private int type_account;
	private int account_photo_1, account_photo_2, account_photo_3;
	private int account_type_personal_str; 
	private int account_type_business_str;
	private Typeface  lucidaRegular;
	private Typeface  lucidaBold;
	private Drawable styleItemWhite, styleItemGray;
	private float density;
	private Drawable rsvp_no, rsvp_maybe, rsvp_yes, rsvp_dontknow;			
	/**
	 * Empty by default; only the exact value "event" makes getView show the RSVP label, and any
	 * other value hides it.
	 */
	private String object_type = "";			
	private int rsvp_no_str, rsvp_maybe_str, rsvp_yes_str, rsvp_dontknow_str;	


	//*********************************************************************
	public FlowDetailAdapter(Activity _a,ArrayList<Poster> _data){
		// Every step runs in one try, so if any step throws, the error is logged and the fields
		// after it keep their defaults, such as null or 0.
		try{
			data = _data;
			activity = _a;
			layout_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			density = _a.getResources().getDisplayMetrics().density;
			// Converts dp to pixels by the screen density; for example, at density 2.0 this gives
			// 100 * 2.0 = 200.
			qr_dim = (int) (dimensione_gmap*density);
			calend = Calendar.getInstance();
			holder = new ViewHolder() ;
			graph = new Graphics (_a);
			lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
			lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");

			account_photo_1 = R.drawable.account_photo_1;
			account_photo_2 = R.drawable.account_photo_2;
			account_photo_3 = R.drawable.account_photo_3;			
			account_type_personal_str=R.string.account_type_personal_str; 
			account_type_business_str=R.string.account_type_business_str;

			rsvp_no_str=R.string.rsvp_no;	
			rsvp_yes_str=R.string.rsvp_yes;
			rsvp_maybe_str=R.string.rsvp_maybe;
			rsvp_dontknow_str=R.string.rsvp_dontknow;

			rsvp_no = activity.getResources().getDrawable(R.drawable.style_label_rsvp_no);
			rsvp_maybe = activity.getResources().getDrawable(R.drawable.style_label_rsvp_maybe);
			rsvp_yes = activity.getResources().getDrawable(R.drawable.style_label_rsvp_yes);
			rsvp_dontknow = activity.getResources().getDrawable(R.drawable.style_label_rsvp_dontknow);	
			// Built once and reused by every avatar request in getView, so all rows get the same
			// rounded corners.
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
	public FlowDetailAdapter(Activity _a,ArrayList<Poster> _data,String _object_type){
		// Delegates all setup, then stores the type; passing "event" turns on the RSVP label in
		// every row.
		this(_a, _data);
		object_type=_object_type;
	}	


	//*********************************************************************
	public int getCount() {
		try{
			// If data is null, the resulting exception is caught and 0 is returned, so the list
			// shows no rows.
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

			// A recycled row is reused as is; the views it shows are set again below, so values
			// from its earlier position are replaced.
			if (_vista==null)  {
				_vista = layout_inflater.inflate(R.layout._fragment_item_cool_mov_view, null);
			}

			item = data.get(pos); 

			String photo_image_url="";
			// photo_profile_url wins when both are non-empty: for example, path "p" and url "u"
			// give "u", and both empty leave "" so a bundled avatar is used. Both fields must be
			// non-null, or equals throws and the outer catch returns the row only partly bound.
			if (!item.photoProfilePath.equals(""))photo_image_url=item.photoProfilePath;
			if (!item.photo_profile_url.equals(""))photo_image_url=item.photo_profile_url;

			String displayname="";
			// username overrides nickname the same way; for example, nickname "ann" with an empty
			// username shows "ann".
			if (!item.nickname.equals(""))displayname=item.nickname;
			if (!item.username.equals(""))displayname=item.username;

			String gender="";
			// Unlike the photo and name fields, both gender fields are null-checked; user_gender
			// takes precedence when both are set.
			if (item.gender!=null)if (!item.gender.equals(""))gender=item.gender;
			if (item.user_gender!=null)if (!item.user_gender.equals(""))gender=item.user_gender;

			String qr_url = item.qr_details;

			holder.photo_image = (ImageView)_vista.findViewById(R.id.photo_image);
			holder.qr_code = (ImageView)_vista.findViewById(R.id.qr_code);
			holder.display_name = (TextView)_vista.findViewById(R.id.user);
			holder.user_type = (TextView)_vista.findViewById(R.id.user_type);
			holder.rsvp_type = (TextView)_vista.findViewById(R.id.rsvp_type);

			// rsvp 0 selects the rsvp_no text and background, 1 selects maybe and 2 selects yes;
			// any other value, for example -1, gets the dontknow pair.
			if (object_type.equals("event")){		
				holder.rsvp_type.setVisibility(View.VISIBLE);
				if (item.rsvp==0){
					holder.rsvp_type.setText(rsvp_no_str);
					holder.rsvp_type.setBackgroundDrawable(rsvp_no);
				}else if (item.rsvp==1){
					holder.rsvp_type.setText(rsvp_maybe_str);
					holder.rsvp_type.setBackgroundDrawable(rsvp_maybe);
				}else if (item.rsvp==2){		
					holder.rsvp_type.setText(rsvp_yes_str);
					holder.rsvp_type.setBackgroundDrawable(rsvp_yes);		
				}else{					
					holder.rsvp_type.setText(rsvp_dontknow_str);
					holder.rsvp_type.setBackgroundDrawable(rsvp_dontknow);
				}
			}else{
				// GONE rather than INVISIBLE, so the label takes no space in non-event lists.
				holder.rsvp_type.setVisibility(View.GONE);			

			}

			graph.SetFontRunOnce(holder.user_type, -1, lucidaRegular, "setpaint");
			graph.SetFontRunOnce(holder.display_name, -1, lucidaBold, "setpaint");

			holder.item_cool_see_pin = (RelativeLayout) _vista.findViewById(R.id.item_cool_see_pin);

			String type="";
			// user_type takes priority, and item.type is used only when user_type is empty.
			if (!item.user_type.equals(""))type=item.user_type;else type=item.type;
			// Only the exact strings "Personal" and "Business" match. Any other value sets 0,
			// which the following line uses to clear the label, because a valid resource id is
			// never 0.
			if (type.equals("Personal"))type_account=account_type_personal_str;
			else if (type.equals("Business"))type_account=account_type_business_str;
			else type_account=0;

			if (type_account!=0)holder.user_type.setText(type_account);else holder.user_type.setText("");
			graph.SetFontRunOnce(holder.user_type, -1, lucidaRegular, "setpaint");
			holder.display_name.setText(displayname);
			graph.SetFontRunOnce(holder.display_name, -1, lucidaBold, "setpaint");

			try{					
				int avatar_locale=0;
				// Without a photo URL, a bundled drawable is chosen by gender, ignoring case: "m"
				// gives account_photo_3, "W" gives account_photo_1, and any other value or empty
				// gives account_photo_2.
				if (photo_image_url.equals("")){
					if (!gender.equalsIgnoreCase("")){
						if (gender.equalsIgnoreCase("M"))avatar_locale=account_photo_3;
						else if (gender.equalsIgnoreCase("W"))avatar_locale=account_photo_1;
						else avatar_locale=account_photo_2;
					}else{
						avatar_locale=account_photo_2;
					}
					// Both branches resize to 75x75 pixels before the shared rounding; the
					// PicassoCallback receives this row's image view and its progressBar view.
					Picasso.with(activity).load(avatar_locale).noFade().resize(75, 75).transform(mTransformation).into(holder.photo_image, new PicassoCallback(holder.photo_image, (ProgressBar) _vista.findViewById(R.id.progressBar)));		
				} else{
					Picasso.with(activity).load(photo_image_url).noFade().resize(75, 75).transform(mTransformation).into(holder.photo_image, new PicassoCallback(holder.photo_image, (ProgressBar) _vista.findViewById(R.id.progressBar)));
				}
				activity.getResources();
				// String.valueOf turns the user id into text whatever its type; the last two
				// arguments are null here, whereas FollowerAdapter passes a notification id and a
				// badge view.
				holder.item_cool_see_pin.setOnClickListener(new UserInfoListener(activity, String.valueOf(item.user_id), null, null));				

			}catch(Exception e){
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}

			return _vista;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());

		}
		// Reached only after an exception; it returns whatever view was passed in or inflated,
		// possibly only partly bound, or null if inflation itself failed.
		return _vista;
	};

	//*********************************************************************
	static class ViewHolder {
		ImageView photo_image;
		ImageView qr_code;
		TextView display_name;
		TextView user_type;
		TextView rsvp_type;
		ProgressBar progressBar;
		RelativeLayout item_cool_see_pin;
	}

};
