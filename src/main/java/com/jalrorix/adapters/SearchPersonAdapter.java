/*
 * Builds the rows of a person list from a list of PersonSearch entries. The constructor loads
 * fonts, resource ids and a rounded-corner Picasso transformation once. getView then inflates a
 * fresh row for each position and fills it with the person's type label, name and status. It loads
 * the avatar and wires three click targets: the row, a follow button driven by
 * FollowUnfollowListener with the backing list and position, and a message button that starts
 * NewMessageView with details read back from the button's tag. One ViewHolder and one item field
 * are shared and overwritten on every getView call.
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
import com.jalrorix.interfaces.PersonSearch;
import com.jalrorix.listeners.FollowUnfollowListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.messages.NewMessageView;
import com.jalrorix.socialmatic_mob.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Calendar;

public class SearchPersonAdapter extends BaseAdapter {

	private static final String TAG = "SearchPersonAdapter";
	/**
	 * Backing list. The constructor replaces it with its argument, and getView hands it to each
	 * FollowUnfollowListener along with the row position.
	 */
	private ArrayList<PersonSearch> data = new ArrayList<PersonSearch>();
	private Context contx = null;
	/**
	 * Most recently inflated row. While it is still null, getView treats the call as its first and
	 * fetches the inflater and context.
	 */
	private View vista = null;
	private LayoutInflater layout_inflater = null;
	private Calendar calend;
	private Activity activity;
	private Drawable styleItemWhite, styleItemGray;
	private ViewHolder holder;
	private Typeface lucidaBold,lucidaRegular, tahoma;
	private Graphics graph;
	/**
	 * Resource ids are cached here, so getView picks drawables and service strings by copying
	 * ints.
	 */
	private int button_add_follow_selector, button_add_follow_check_selector, add_follow_url, unfollow_url, account_type_personal_str;
	/**
	 * type_account holds the string resource id chosen for the current row, where 0 means no type
	 * matched.
	 */
	private int account_photo_1, account_photo_2, account_photo_3, account_type_business_str, type_account;
	private float density;
	private PersonSearch item;
	private final static int larghezza_qr = 250, altezza_qr = 250, dimensione_gmap = 100;

	private Picasso pic;
	private Picasso.Builder builder;
	private Transformation mTransformation;

	/**
	 * All setup runs in one try block. If a font asset fails to load, the error is logged and
	 * every field after that point, such as the drawables and the transformation, stays null.
	 */
	public SearchPersonAdapter(Activity _activity, ArrayList<PersonSearch> array_list, FragmentManager _fragmentManager)
	{
		try
		{
			data = array_list;
			activity = _activity;
			layout_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			density = activity.getResources().getDisplayMetrics().density;
			calend = Calendar.getInstance();

			holder = new ViewHolder();
			graph = new Graphics(_activity);


			// Carico i fonts
			lucidaRegular = Typeface.createFromAsset(activity.getAssets(),
					"fonts/LucidaGrandeRegular.ttf");
			lucidaBold = Typeface.createFromAsset(activity.getAssets(),
					"fonts/LucidaGrandeBold.ttf");
			tahoma = Typeface.createFromAsset(activity.getAssets(),
					"fonts/Tahoma.ttf");

			account_photo_1 = R.drawable.account_photo_1;
			account_photo_2 = R.drawable.account_photo_2;
			account_photo_3 = R.drawable.account_photo_3;

			button_add_follow_selector = R.drawable.button_add_follow_selector;
			button_add_follow_check_selector = R.drawable.button_add_follow_check_selector;
			unfollow_url = R.string.unfollow_url;
			add_follow_url = R.string.add_follow_url;
			account_type_personal_str = R.string.account_type_personal_str;
			account_type_business_str = R.string.account_type_business_str;

			styleItemWhite = activity.getResources().getDrawable(R.drawable.style_generic_item_white);
			styleItemGray = activity.getResources().getDrawable(R.drawable.style_generic_item_gray);

			mTransformation = new RoundedTransformationBuilder()
					.cornerRadiusDp(80f)
					.oval(false)
					.build();

		}
		catch(Exception e)
		{
			Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");
		}
	}

	@Override
	public int getCount() 
	{
		// If data is null, size() throws, the exception is caught, and 0 is returned.
		int count = 0;
		try
		{
			count = data.size();
		}
		catch(Exception e)
		{
			Log.e(TAG, "Errore nel metodo getCount (" + e.toString() + ")");
		}
		return count;
	}

	/**
	 * Always returns null. The row's data travels instead in the listeners and tags that getView
	 * sets.
	 */
	@Override
	public Object getItem(int arg0) 
	{
		return null;
	}

	@Override
	public long getItemId(int arg0) 
	{
		return 0;
	}

	@Override
	public View getView(int pos, View _vista, ViewGroup parent) 
	{
		// Stays null until a row is inflated, and that null is what the caller gets if inflation
		// fails.
		View view = null;
		try
		{
			// vista is null only before the first row is built, so the inflater and the parent's
			// context are fetched once.
			if(vista == null) {
				layout_inflater = activity.getLayoutInflater();
				contx = parent.getContext();
			}
			// A new row is inflated on every call, with no parent. The recycled _vista argument is
			// not used.
			vista = layout_inflater.inflate(R.layout._fragment_item_follower, null);
			view = vista;

			// item is a field shared by all rows. Each listener below copies the values it needs
			// now instead of reading item later.
			item = data.get(pos);

			String photo_image_url = item.photoProfilePath; 
			String qr_url = item.qr_details;
			
			// The single shared holder is pointed at this row's views on every call.
			holder.photo_image = (ImageView)vista.findViewById(R.id.photo_image);
			holder.follower_item = (LinearLayout)vista.findViewById(R.id.follower_item);
			holder.qr_code = (ImageView)vista.findViewById(R.id.qr_code);

			holder.display_name = (TextView)vista.findViewById(R.id.user);
			holder.status = (TextView)vista.findViewById(R.id.status);
			holder.user_type = (TextView)vista.findViewById(R.id.user_type);

			holder.follow_btn = (ImageButton)vista.findViewById(R.id.follow_btn);
			holder.message_btn = (ImageButton)vista.findViewById(R.id.message_btn);
			holder.new_follower_badge = (LinearLayout)vista.findViewById(R.id.new_follower_badge);

			// The match is exact and case-sensitive. Any other value is shown as it is.
			if(item.type.equals("Personal"))
			{
				type_account = account_type_personal_str;
			}
			else if(item.type.equals("Business"))
			{
				type_account = account_type_business_str;
			}
			else
			{
				type_account = 0;
			}

			// setText(int) resolves the chosen string resource. The 0 case falls through to the
			// raw text.
			if(type_account != 0)
				holder.user_type.setText(type_account);
			else
				holder.user_type.setText(item.type);
			graph.SetFontRunOnce(holder.user_type, -1, lucidaRegular, "setpaint");

			holder.display_name.setText(item.username);
			graph.SetFontRunOnce(holder.display_name, -1, lucidaBold, "setpaint");

			holder.status.setText(item.status);
			graph.SetFontRunOnce(holder.status , -1, tahoma, "setpaint");

			// Tapping anywhere on the row hands this person's id to a UserInfoListener.
			holder.follower_item.setOnClickListener(new UserInfoListener(activity, item.user_id, null, null));
			
			try 
			{	
				// contx comes from the parent on the first call. While it is null, the avatar,
				// follow and message wiring are all skipped, and only the texts and row click are
				// set.
				if(contx!=null)
					
				{
					// An empty or null path falls back to a bundled avatar: "M" uses photo 3, "W"
					// uses photo 1, and any other or null gender uses photo 2.
					if(photo_image_url == null || photo_image_url.equals(""))
					{
						int avatar_locale = 0;
						
						if(item.gender != null)
						{	
							if(item.gender.equalsIgnoreCase("M"))
								avatar_locale = account_photo_3;
							else if(item.gender.equalsIgnoreCase("W"))
								avatar_locale = account_photo_1;
							else
								avatar_locale = account_photo_2;
						}
						else 
							avatar_locale = account_photo_2;
						
						// with is static on Picasso, so the call resolves through the class and
						// the pic field's value is never read. PicassoCallback receives the row's
						// progress bar together with the image.
						pic.with(contx)
						.load(avatar_locale)
						.noFade()
						.transform(mTransformation)
						.into(holder.photo_image, new PicassoCallback(holder.photo_image, (ProgressBar) vista.findViewById(R.id.progressBar)));
					}
					else
					{
						pic.with(contx)
						.load(photo_image_url)
						.noFade()
						.transform(mTransformation)
						.into(holder.photo_image, new PicassoCallback(holder.photo_image, (ProgressBar) vista.findViewById(R.id.progressBar)));
					}
					
					activity.getResources();
					
					String userIDShowed = item.user_id.toString();
					int typeServiceToCall;
					int drawIdNoToTransform;
					int typeServiceComplement;
					int drawIdToTransform;
					String WSFollowUnFollowParameter;
					String WSComplementFollowUnFollowParameter;
					
					// The match is against the exact string "true". Any other value, including
					// "false", takes the follow branch. A null value throws and is caught below,
					// which leaves both buttons unwired.
					if(item.already_followed.equals("true"))
					{
						// Followed: the check icon is shown and the first call is unfollow. The
						// complement variables hold the opposite state's service id, icon and
						// parameter name.
						holder.follow_btn.setBackgroundResource(button_add_follow_check_selector);
						typeServiceToCall = unfollow_url;
						drawIdNoToTransform = button_add_follow_selector;
						typeServiceComplement = add_follow_url;
						drawIdToTransform = button_add_follow_check_selector;

						WSFollowUnFollowParameter = "userIDToUnfollow";
						WSComplementFollowUnFollowParameter = "userIDToFollow";
					}
					else
					{
						// Not followed: the mirror image of the branch above, with the plain icon
						// and follow as the first call.
						holder.follow_btn.setBackgroundResource(button_add_follow_selector);
						typeServiceToCall = add_follow_url;
						drawIdNoToTransform = button_add_follow_check_selector;
						typeServiceComplement = unfollow_url;
						drawIdToTransform = button_add_follow_selector;

						WSFollowUnFollowParameter = "userIDToFollow";
						WSComplementFollowUnFollowParameter = "userIDToUnfollow";
					}

					// A fresh listener is built for each row. It takes both the current and
					// complement values, so the same button can serve either state.
					holder.follow_btn.setOnClickListener(new FollowUnfollowListener(activity, typeServiceToCall, userIDShowed, holder.follow_btn, drawIdNoToTransform, typeServiceComplement, drawIdToTransform, WSFollowUnFollowParameter, WSComplementFollowUnFollowParameter, data, pos));
					
					// The five values are stored in this order, and onClick reads them back by
					// index 0 to 4, so both lists must change together.
					ArrayList<String> parametersTag = new ArrayList<String>();
					
					parametersTag.add(String.valueOf(item.user_id));
					parametersTag.add(item.displayname);
					parametersTag.add(item.username);
					parametersTag.add(item.gender);
					parametersTag.add(photo_image_url);
					
					holder.message_btn.setTag(parametersTag);
					holder.message_btn.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) 
						{
							// Reading from the clicked view's tag rather than from the item field
							// keeps the values bound to this button after item has moved on to
							// another row.
							ArrayList<String> parametri = (ArrayList<String>) v.getTag();
							
							Intent intent = new Intent(activity, NewMessageView.class);
							Bundle bundle = new Bundle();

							bundle.putString("user_id", parametri.get(0));
							bundle.putString("display_name", parametri.get(1));
							bundle.putString("nickName", parametri.get(2));
							bundle.putString("user_gender", parametri.get(3));
							bundle.putString("photo_profile_url", parametri.get(4));

							intent.putExtras(bundle);

							activity.startActivity(intent);

							// Animazione slide_right
							activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							
						}
					});
				}
			} 
			catch (Exception ex) 
			{
				// Failures here leave the texts and row click already set. Only the avatar and the
				// buttons may be left incomplete.
				Log.e(TAG, ex.toString());
			}

			view = vista;	
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}

		// If the outer block throws before the row is inflated, null is returned. A later failure
		// still returns the inflated row.
		return view;

	}

	/**
	 * Holds the row's views found by id in getView. One instance is shared by every row.
	 */
	static class ViewHolder
	{
		LinearLayout new_follower_badge, follower_item;
		TextView display_name;
		TextView status;
		TextView user_type;
		ImageView photo_image, qr_code;
		ImageButton follow_btn, message_btn;
	}


}
