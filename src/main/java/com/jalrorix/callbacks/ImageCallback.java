/*
 * Implements a Picasso Target that swaps a loading indicator for the image once a bitmap arrives,
 * then passes the bitmap and its pixel size to an optional listener. Each constructor records
 * which views it manages, and the two ProgressBar constructors also show the bar and hide the
 * image at once, so the loading state exists before Picasso delivers. onBitmapLoaded picks its
 * branch by which fields are non-null: the container layout first, otherwise the progress bar,
 * otherwise the progress layout.
 */
package com.jalrorix.callbacks;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageCallback implements Target {

	private static final String TAG = "ImageCallback";
	private static final boolean DEBUG = true;
	
	private ImageView imgView = null;
	private ProgressBar progressBar = null;
	private RelativeLayout progressLayout = null;
	private RelativeLayout relativeLayout = null;
	private ImageCallbackInterface callback = null;
	private int action = 0;
	
	/**
	 * Receives the loaded bitmap with its width and height in pixels, read from the bitmap just
	 * before the call.
	 */
	public interface ImageCallbackInterface {
		void OnImageRequestComplete(Bitmap b,int w, int h);
	}
	
	public ImageCallback(ImageView img_view, ProgressBar pb) {
		Log.d(TAG, "ImageCallback1");
		imgView = img_view;
		progressBar = pb;
		progressBar.setVisibility(View.VISIBLE);
		imgView.setVisibility(View.GONE);
	}
	public ImageCallback(ImageView img_view, ProgressBar pb, ImageCallbackInterface _callback) {
		Log.d(TAG, "ImageCallback1");
		imgView = img_view;
		progressBar = pb;
		callback = _callback;
		progressBar.setVisibility(View.VISIBLE);
		imgView.setVisibility(View.GONE);
	}
	/**
	 * Sets no visibility, so the caller must put the views into their loading state itself.
	 */
	public ImageCallback(ImageView img_view, RelativeLayout progress_layout, ImageCallbackInterface _callback) {
		Log.d(TAG, "ImageCallback2");
		imgView = img_view;
		progressLayout = progress_layout;
		callback = _callback;
	}
	public ImageCallback(ImageView photo, ImageCallbackInterface _callback) {
		imgView = photo;
		callback = _callback;
	}
	/**
	 * Reveals a whole layout rather than one ImageView; imgView stays null, so onBitmapLoaded
	 * skips setImageBitmap.
	 */
	public ImageCallback(RelativeLayout rl, RelativeLayout progress_rl, ImageCallbackInterface _callback) {
		Log.d(TAG, "ImageCallback3");
		relativeLayout = rl;
		progressLayout = progress_rl;
		callback = _callback;
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		//The bitmap couldn't be loaded
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		Log.d(TAG, "onBitmapLoaded");
		// progressLayout is used here without a null check; the constructor that sets
		// relativeLayout is the one that also sets progressLayout.
		if(relativeLayout != null) {
			progressLayout.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
		}
		else {
			if(progressBar != null) progressBar.setVisibility(View.GONE);
			else if(progressLayout != null) progressLayout.setVisibility(View.GONE);
			imgView.setVisibility(View.VISIBLE);
		}
		int image_width = bitmap.getWidth();
		int image_height = bitmap.getHeight();
		if(imgView != null) imgView.setImageBitmap(bitmap);
		if(callback != null) callback.OnImageRequestComplete(bitmap,image_width, image_height);
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
	}
}
