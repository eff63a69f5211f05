/*
 * Picasso Callback that reveals an image, or the layout holding it, once loading succeeds and
 * hides the progress view paired with it. Each constructor fills one combination of fields, and
 * onSuccess tests them in a fixed order: relativeLayout, then linearLayout, then
 * relativeContainer, and finally the ImageView with its progress bar or layout. Errors leave the
 * views as they are.
 */
package com.jalrorix.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;

public class PicassoCallback implements Callback {
	
	private ImageView imgView = null;
	private ProgressBar progressBar = null;
	private RelativeLayout relativeContainer = null;
	private RelativeLayout progressLayout = null;
	private RelativeLayout relativeLayout = null;
	private LinearLayout linearLayout = null;
	private int action = 0;
	
	/**
	 * Shows the bar and hides the image immediately, so the spinner is visible while Picasso
	 * loads.
	 */
	public PicassoCallback(ImageView img_view, ProgressBar pb) {
		imgView = img_view;
		progressBar = pb;	
		progressBar.setVisibility(View.VISIBLE);
		imgView.setVisibility(View.GONE);
	}

	public PicassoCallback(LinearLayout ll, RelativeLayout progress_layout) {
		linearLayout = ll;
		progressLayout = progress_layout;
		progressLayout.setVisibility(View.VISIBLE);
	}	
	public PicassoCallback(ImageView img_view, RelativeLayout progress_layout) {
		imgView = img_view;
		progressLayout = progress_layout;
	}
	
	public PicassoCallback(RelativeLayout container_layout) {
		relativeContainer = container_layout;
	}
	
	/**
	 * Unlike the others, this shows the layout and hides the bar right away, so onSuccess only
	 * re-shows the layout.
	 */
	public PicassoCallback(RelativeLayout rl, ProgressBar pb) {
		relativeLayout = rl;
		progressBar = pb;
		relativeLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	public PicassoCallback(RelativeLayout container_layout, RelativeLayout progress_layout) {
		relativeLayout = container_layout;
		progressLayout = progress_layout;
	}

	@Override
	public void onSuccess() {
		// Each constructor sets exactly one of relativeLayout, linearLayout, relativeContainer or
		// imgView, so only one branch applies per instance.
		if(relativeLayout != null) {
			relativeLayout.setVisibility(View.VISIBLE);
			if(progressLayout != null) {
				progressLayout.setVisibility(View.GONE);
			}
		} else if(linearLayout != null) {
			linearLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		} else if (relativeContainer != null) {
			relativeContainer.setVisibility(View.VISIBLE);
		} else {
			// Reached by the two ImageView constructors; it hides whichever of the bar or the
			// progress layout was given.
			imgView.setVisibility(View.VISIBLE);
			if(progressBar != null) {
				progressBar.setVisibility(View.GONE);
			} else if(progressLayout != null) {
				progressLayout.setVisibility(View.GONE);
			} 
		}
	}

	@Override
	public void onError() {
	}
}
