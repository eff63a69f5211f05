/*
 * Picasso Callback that, after an image loads, tags the ImageView with its title, narrows the
 * caption beneath it and installs a NewCropListener carrying the crop settings. The constructors
 * differ only in which optional fields they fill; fields left unset keep their defaults, such as
 * step at 5 and photo_id at null. onSuccess uses those fields only when an Activity was supplied,
 * so the single-argument constructor yields a callback that just sets the tag, here to null.
 */
package com.jalrorix.callbacks;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.listeners.NewCropListener;
import com.squareup.picasso.Callback;

public class PicassoCropCallback implements Callback {
	
	private static final String TAG = "PicassoCropCallback";
	private static final boolean DEBUG = true;
	
	private ImageView imgView = null;
	private Activity activity = null;
    /**
     * Stays 5 unless the fourteen-argument constructor supplies a value.
     */
    private int step = 5;
    private String profile;
    private String json_string;
	private String activityCall;
	private TextView tv;
	private float density;
	private String urlOriginal;
	private boolean isURL;
	private String typeToCrop;
	private String titolo;
	private boolean flag_new = false;
	private ProgressBar pb;
	/**
	 * Set only by the twelve-argument constructor and passed on to NewCropListener, so it is null
	 * for every other constructor.
	 */
	private Long photo_id;

    public PicassoCropCallback(Activity activity, ImageView img_view, TextView tv, float density, String image_url, boolean isURL, String typeToCrop, String activityCall, int step, String profile, String json_string, String titolo, ProgressBar pb, boolean flag_new) {
        try {
	        this.step = step;
	        this.profile = profile;
	        this.json_string = json_string;
	        this.activityCall = activityCall;
	        this.activity = activity;
	        this.imgView = img_view;
	        this.tv = tv;
	        this.density = density;
	        this.urlOriginal = image_url;
	        this.isURL = isURL;
	        this.typeToCrop = typeToCrop;
	        this.titolo = titolo;
	        this.pb = pb;
	        this.flag_new = flag_new;
        } catch (Exception e) {
	        if(DEBUG) Log.e(TAG, e.toString());
        }
    }
	/**
	 * Leaves activityCall null, and NewCropListener receives it that way.
	 */
	public PicassoCropCallback(Activity activity, ImageView img_view, TextView tv, float density, String image_url, boolean isURL, String typeToCrop, String titolo, ProgressBar pb, boolean flag_new) {
        try {
	        this.activity = activity;
	        this.imgView = img_view;
	        this.tv = tv;
	        this.density = density;
	        this.urlOriginal = image_url;
	        this.isURL = isURL;
	        this.typeToCrop = typeToCrop;
	        this.titolo = titolo;
	        this.pb = pb;
	        this.flag_new = flag_new;
        } catch (Exception e) {
	        if(DEBUG) Log.e(TAG, e.toString());
        }
    }	
	public PicassoCropCallback(Activity activity, ImageView img_view, TextView tv, float density, String image_url, boolean isURL, String typeToCrop, String activityCall, String titolo, ProgressBar pb, boolean flag_new) {
        try {
	        this.activityCall = activityCall;
	        this.activity = activity;
	        this.imgView = img_view;
	        this.tv = tv;
	        this.density = density;
	        this.urlOriginal = image_url;
	        this.isURL = isURL;
	        this.typeToCrop = typeToCrop;
	        this.titolo = titolo;
	        this.pb = pb;
	        this.flag_new = flag_new;
        } catch (Exception e) {
	        if(DEBUG) Log.e(TAG, e.toString());
        }
    }
	public PicassoCropCallback(Activity activity, ImageView img, TextView tv, float density, String image_url, boolean isURL, String typeToCrop, String activityCall, String titolo, ProgressBar pb, boolean flag_new, Long photo_id) {
		try {
			this.step = step;
			this.profile = profile;
			this.activityCall = activityCall;
			this.activity = activity;
			this.imgView = img;
			this.tv = tv;
			this.density = density;
			this.urlOriginal = image_url;
			this.isURL = isURL;
			this.typeToCrop = typeToCrop;
			this.titolo = titolo;
			this.pb = pb;
			this.flag_new = flag_new;
			this.photo_id = photo_id;
		} catch (Exception e) {
			if(DEBUG) Log.e(TAG, e.toString());
		}
	}
	/**
	 * No ProgressBar here, so pb stays null and reaches NewCropListener as null.
	 */
	public PicassoCropCallback(Activity activity, ImageView img_view, TextView tv, float density, String image_url, boolean isURL, String typeToCrop, String titolo, boolean flag_new) {
        try {
	        this.activity = activity;
	        this.imgView = img_view;
	        this.tv = tv;
	        this.density = density;
	        this.urlOriginal = image_url;
	        this.isURL = isURL;
	        this.typeToCrop = typeToCrop;
	        this.titolo = titolo;
	        this.flag_new = flag_new;
        } catch (Exception e) {
	        if(DEBUG) Log.e(TAG, e.toString());
        }
    }
	/**
	 * Only imgView is set; with activity null, onSuccess does nothing but set the tag.
	 */
	public PicassoCropCallback(ImageView img_view) {
		imgView = img_view;
	}	

	@Override
	public void onSuccess() {
		if(DEBUG) Log.i(TAG, "onSuccess");
		// The tag is set on every success, before the activity check, so the view carries its
		// title even when no click listener is installed.
		imgView.setTag(titolo);
		if(activity != null) {
			// Caption width is the image width minus 20dp converted to pixels; for example 300px
			// at density 1.5 gives 300 - 30 = 270px.
			int newDimText = (int) (imgView.getWidth() - (20 * density));
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.width = newDimText;
			tv.setLayoutParams(params);
			imgView.getDrawable();
			// The listener receives the ImageView itself and the ProgressBar together with the
			// crop settings, so it can act on both when tapped.
			imgView.setOnClickListener(new NewCropListener(activity, urlOriginal, isURL, typeToCrop, activityCall, titolo, pb, imgView, this.photo_id));
		}
	}

	@Override
	public void onError() {
		if(DEBUG) Log.e(TAG, "onError");
	}
}
