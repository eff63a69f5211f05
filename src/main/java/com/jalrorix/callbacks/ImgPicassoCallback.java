/*
 * Picasso Callback that, once an image has been drawn, narrows a caption to the image's width and
 * makes the image open a crop screen when tapped. All state comes from the constructor; onSuccess
 * reads it after the load, and onError only logs.
 */
package com.jalrorix.callbacks;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.listeners.CropListener;
import com.squareup.picasso.Callback;

public class ImgPicassoCallback implements Callback {
    private static final String TAG = ImgPicassoCallback.class.getSimpleName();
    private static final boolean DEBUG = true;

    private Activity activity;
    private ImageView imgView;
    private TextView tv;
    private float density;
    private String urlOriginal;
    private boolean isURL;
    private String typeToCrop;

    public ImgPicassoCallback(Activity activity, ImageView imgView, TextView tv, float density, String urlOriginal, boolean isURL, String typeToCrop) {
        try {
            this.activity = activity;
            this.imgView = imgView;
            this.tv = tv;
            this.density = density;
            this.urlOriginal = urlOriginal;
            this.isURL = isURL;
            this.typeToCrop = typeToCrop;
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onError() {
        if (DEBUG) Log.e(TAG, "errore");
    }

    @Override
    public void onSuccess() {
        // Caption width is the image width minus a 20dp margin in pixels; for example a 400px-wide
        // image at density 2.0 gives 400 - 40 = 360px.
        int newDimText = (int) (imgView.getWidth() - (20 * density));
        ViewGroup.LayoutParams params = tv.getLayoutParams();
        params.width = newDimText;
        tv.setLayoutParams(params);
        imgView.getDrawable();
        // The listener gets the original URL and crop type, with an empty string as its last
        // argument.
        imgView.setOnClickListener(new CropListener(activity, urlOriginal, isURL, typeToCrop, ""));
    }
}
