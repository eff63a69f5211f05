/*
 * Picasso Callback that makes an ImageView appear after a load, either by restoring its alpha or
 * by fading it in, and hides any progress view. The fade_in flag chosen at construction decides
 * which path runs. The one-argument constructor, and the ProgressBar constructor when no fade is
 * wanted, set alpha to zero up front so the image stays invisible until onSuccess sets it back to
 * 1.
 */
package com.jalrorix.callbacks;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;

public class PicassoCallbackOne implements Callback {
	
	private ImageView imgView = null;
	private ProgressBar pb = null;
	private RelativeLayout rpb = null;
	private boolean fade_in = false;
	
	public PicassoCallbackOne(ImageView imgView) {
		imgView.setAlpha(0.0f);
		this.imgView = imgView;
	}

	public PicassoCallbackOne(ImageView imgView, boolean fade_in) {
		this.imgView = imgView;
		this.fade_in = fade_in;
	}
	
	public PicassoCallbackOne(ImageView imgView, ProgressBar pb, boolean fade_in) {
		this.imgView = imgView;
		this.fade_in = fade_in;
		this.pb = pb;
		if(!fade_in) imgView.setAlpha(0.0f);
	}
	
	public PicassoCallbackOne(ImageView imgView, RelativeLayout pb, boolean fade_in) {
		this.imgView = imgView;
		this.fade_in = fade_in;
		this.rpb = pb;
	}	

	@Override
	public void onSuccess() {
		if(fade_in) {
			// The image fades in over 1000 ms while the progress layout fades out over 500 ms,
			// both slowing toward the end through DecelerateInterpolator.
			Animation fadeIn = new AlphaAnimation(0, 1);
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(1000);
			fadeOut.setInterpolator(new DecelerateInterpolator());
			fadeOut.setDuration(500);
			AnimationSet animation = new AnimationSet(false);
			AnimationSet animation_out = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			animation_out.addAnimation(fadeOut);
			// setAnimation only attaches the animation; it starts when the view is next drawn.
			imgView.setAnimation(animation);
			if(rpb != null) {
				rpb.setAnimation(animation_out);
				rpb.setVisibility(View.GONE);
			}
		} else {
			imgView.setAlpha(1.0f);
			if(rpb != null) rpb.setVisibility(View.GONE);
		}
		// The ProgressBar is hidden on both paths, after the alpha or fade handling.
		if(pb != null) pb.setVisibility(View.GONE);	
	}

	@Override
	public void onError() {
		Log.e("PicassoCallbackOne","onError()");
	}
}
