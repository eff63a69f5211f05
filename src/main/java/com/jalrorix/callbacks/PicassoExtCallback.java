/*
 * Picasso Callback that shows the ImageView, hides its progress layout and then notifies an
 * optional listener once the image has loaded; a failed load does nothing.
 */
package com.jalrorix.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;

public class PicassoExtCallback implements Callback {
	
	private ImageView imgView = null;
	private ProgressBar progressBar = null;
	private RelativeLayout progressLayout = null;
	private PicassoExtCallbackInterface callback = null;
	
	public interface PicassoExtCallbackInterface {
		void OnRequestComplete();
	}
	
	public PicassoExtCallback(ImageView img_view, RelativeLayout progress_layout, PicassoExtCallbackInterface _callback) {		
		imgView = img_view;
		progressLayout = progress_layout;
		callback = _callback;
	}

	@Override
	public void onSuccess() {
		// Both views are used without null checks, so the image and progress layout given to the
		// constructor must be non-null; the listener runs only after the views are updated.
		imgView.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		if(callback != null) callback.OnRequestComplete();
	}

	@Override
	public void onError() {
		
	}

}
