/*
 * Picasso Callback that, after an image loads, hides the progress bar and makes the image open
 * PhotoDetailActivity for the given photo when tapped. Constructors store the activity, photo id,
 * title and optionally a caller string. The eight-argument constructor also shows the progress bar
 * and hides the image at once, and onSuccess undoes that. Without an Activity, as from the
 * single-argument constructor, onSuccess does nothing.
 */
package com.jalrorix.callbacks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.listeners.ItemDetailListener;
import com.squareup.picasso.Callback;

public class SimplePicassoCallback implements Callback {
	
	private static final String TAG = "SimplePicassoCallback";
	private static final boolean DEBUG = false;
	
	private ImageView imgView = null;
	private Activity activity = null;
	/**
	 * An empty string here selects the ItemDetailListener constructor without a caller argument in
	 * onSuccess.
	 */
	private String activityCall = "";
	private String photo_id;
	private String titolo;
	private ProgressBar pb;
	/**
	 * False unless the eight-argument constructor sets it.
	 */
	private boolean clean_img_view;
	
	public SimplePicassoCallback(Activity activity, ImageView img_view,float density, String photo_id, String titolo) {
        try {
	        this.activity = activity;
	        this.imgView = img_view;
	        this.photo_id = photo_id;
	        this.titolo = titolo;
        } catch (Exception e) {
	        Log.e(TAG, e.toString());
        }
    }
	public SimplePicassoCallback(Activity activity, ImageView img_view,float density, String photo_id, String titolo, ProgressBar pb) {
        try {
	        this.activity = activity;
	        this.imgView = img_view;
	        this.photo_id = photo_id;
	        this.titolo = titolo;
	        this.pb = pb;
        } catch (Exception e) {
	        Log.e(TAG, e.toString());
        }
    }
	public SimplePicassoCallback(Activity activity, ImageView img_view,float density, String photo_id, String titolo, ProgressBar pb, String activityCall) {
        try {
	        this.activity = activity;
	        this.imgView = img_view;
	        this.photo_id = photo_id;
	        this.titolo = titolo;
	        this.pb = pb;
	        this.activityCall = activityCall;
        } catch (Exception e) {
	        Log.e(TAG, e.toString());
        }
    }
	public SimplePicassoCallback(Activity activity, ImageView img_view,float density, String photo_id, String titolo, ProgressBar pb, String activityCall, boolean _clean_img_view) {
        try {
	        this.activity = activity;
	        this.imgView = img_view;
	        this.photo_id = photo_id;
	        this.titolo = titolo;
	        this.pb = pb;
	        this.activityCall = activityCall;
			this.clean_img_view = _clean_img_view;
			// Inside the try, a null pb throws before the image is hidden, and the exception is
			// only logged.
			this.pb.setVisibility(View.VISIBLE);
			this.imgView.setAlpha(0.0f);
        } catch (Exception e) {
	        Log.e(TAG, e.toString());
        }
    }
	public SimplePicassoCallback(ImageView img_view) {
		imgView = img_view;
	}	

	@Override
	public void onSuccess() {
		if(activity != null) {
			// pb is null for the five-argument constructor, hence the check.
			if(pb != null) pb.setVisibility(View.GONE);
			// Alpha is restored whenever clean_img_view is set, as that constructor hid the image.
			if(clean_img_view) {
				imgView.setAlpha(1.0f);
			}
			// A non-empty activityCall is forwarded to the listener; the empty default selects the
			// shorter listener constructor.
			if(!activityCall.equals("")) {
				imgView.setOnClickListener(new ItemDetailListener(activity, photo_id, titolo,PhotoDetailActivity.class, this.activityCall));
			} else {
				imgView.setOnClickListener(new ItemDetailListener(activity, photo_id, titolo,PhotoDetailActivity.class));
			}
		}
	}

	@Override
	public void onError() {
	}
}
