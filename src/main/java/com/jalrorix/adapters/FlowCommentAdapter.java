/*
 * Shows the comments of a flow as list rows with poster avatar, nickname, text and date. Each
 * getView call inflates a new row, binds the comment at that position, and loads the avatar from
 * the poster's photo URL or, when it is empty, a bundled drawable picked by gender. A poster id of
 * "0" is treated as a deleted user and shown with a localized label. The row's tag holds the
 * displayed nickname.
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
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Comment;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.utilities.QuotesUtilities;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FlowCommentAdapter extends BaseAdapter {
	private static final String TAG = "FlowCommentAdapter";
	private static final boolean DEBUG = true;
	private static String SET_PAINT = "setpaint";
	private Activity activity;
	private Comment item;
	private LayoutInflater inflater = null;
	/**
	 * Replaced by the list passed to the constructor, so the adapter works directly on the
	 * caller's list.
	 */
	private ArrayList<Comment> data = new ArrayList<Comment>();
	private Graphics graph;
	private Drawable bkg_white;
	private Drawable bkg_gray;
	private Typeface lucidaRegular, lucidaBold, tahoma;
	/**
	 * Bundled placeholder avatars chosen by poster gender when no photo URL is present.
	 */
	private int acc_ph1, acc_ph2, acc_ph3;
 	private Transformation mTransformation;

	/*con data*/
	public FlowCommentAdapter(Activity activity, ArrayList<Comment> data) {
		try {
			this.activity = activity;
			this.data = data;
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.graph = new Graphics(this.activity);
			//typeface
			this.lucidaRegular = Typeface.createFromAsset(this.activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
			this.lucidaBold = Typeface.createFromAsset(this.activity.getAssets(), "fonts/LucidaGrandeBold.ttf");
			this.tahoma = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Tahoma.ttf");
			//account photo
			acc_ph1 = R.drawable.account_photo_1;
			acc_ph2 = R.drawable.account_photo_2;
			acc_ph3 = R.drawable.account_photo_3;
            // Single transformation shared by every avatar load, rounding corners with an 80 dp
            // radius.
            mTransformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(80F)
                    .oval(false)
                    .build();
		} catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View vista, ViewGroup arg2) {
		try {
			// A fresh row is inflated on every call and the recycled view is not used, so no
			// holder is needed.
			View comment_item = inflater.inflate(R.layout.comment_item, null);
			//holder
			ImageView userImageview = (ImageView) comment_item.findViewById(R.id.user_imageview);
			ProgressBar userPhotoProBar = (ProgressBar) comment_item.findViewById(R.id.user_photo_progressbar);
			TextView nameTextView = (TextView) comment_item.findViewById(R.id.name_textview);
			TextView contentTextView = (TextView) comment_item.findViewById(R.id.content_textview);
			TextView dateTextView = (TextView) comment_item.findViewById(R.id.date_textview);
			
			item =(Comment) this.data.get(pos);

			// Set for every poster; for posters other than "0" it is replaced below by a listener
			// also attached to the name.
			userImageview.setOnClickListener(new UserInfoListener(activity, String.valueOf(item.poster.user_id),null,null));

            String photoUrl = item.poster.photo_profile_url;

			String nickname;

            // Id "0" marks a deleted account, shown with a localized label instead of a nickname.
            if(item.poster.user_id.compareToIgnoreCase("0") != 0) nickname = item.poster.nickname;
            else nickname =  this.activity.getString(R.string.user_deleted);

			String content = item.comment_body;
			String date = item.comment_date;
            // Fallback gender kept when reading the poster's gender throws.
            String userGender = "B";
			// nome
			graph.SetFontRunOnce(nameTextView, -1, this.lucidaBold, SET_PAINT);
			// contenuto
			graph.SetFontRunOnce(contentTextView, -1, this.tahoma, SET_PAINT);
			//data
			graph.SetFontRunOnce(dateTextView, -1, this.lucidaRegular, SET_PAINT);
            try{
                userGender = item.poster.user_gender;
            }catch(Exception e){}


            Calendar cal = Calendar.getInstance();
            // The stored date is in seconds; appending "000" gives milliseconds, e.g. "1400000000"
            // becomes 1400000000000.
            cal.setTimeInMillis(Long.valueOf(date + "000"));

            // The formatter follows the device locale with short date and time styles.
            DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            String strCommentedDate = formatter.format(cal.getTime());

			//inserisco dati
			nameTextView.setText(nickname);
            // The comment body is set into the text view by this helper rather than by setText.
            QuotesUtilities.setupMentionsHashtagsLinkIntentAndDisplayEmoticon(content, contentTextView, this.activity);
			dateTextView.setText(strCommentedDate);
            //carico immagine
            if (!photoUrl.equals("")) {
                // The URL is rewritten from https to http before loading.
                photoUrl = photoUrl.replace("https:", "http:");
                userImageview.setTag(photoUrl);
                Picasso.with(this.activity)
                        .load(photoUrl)
                        .noFade()
                        .transform(mTransformation)
                        .into(userImageview, new PicassoCallback(userImageview,userPhotoProBar));
            }else {
                int accountPhotoId = acc_ph2;
                // The progress bar is hidden for the placeholder since the drawable is bundled
                // with the app.
                userPhotoProBar.setVisibility(View.GONE);

                // "M" selects the third placeholder, "W" the first, anything else the second.
                if (userGender.equals("M"))
                    accountPhotoId = acc_ph3;
                else if (userGender.equals("W"))
                    accountPhotoId = acc_ph1;
                else
                    accountPhotoId = acc_ph2;

                Picasso.with(this.activity)
                        .load(accountPhotoId)
                        .noFade()
                        .transform(mTransformation)
                        .into(userImageview, new PicassoCallback(userImageview,userPhotoProBar));
            }

            //Listener
            if(item.poster.user_id.compareToIgnoreCase("0") != 0) {
                UserInfoListener infoListener = new UserInfoListener(this.activity, item.poster.user_id, null, null);
                nameTextView.setOnClickListener(infoListener);
                userImageview.setOnClickListener(infoListener);
            }

			//utilizzato per scroll
			comment_item.setTag(nameTextView.getText().toString());
			
			return comment_item;
		} catch (Exception e) {
			Log.e(TAG, "Errore nel getView (" + e.toString() + ")");
			e.printStackTrace();
		}
		// An empty view is returned when binding fails; the exception has already been logged.
		return new View(this.activity);
	}
}
