/*
 * Handles a click that sends an image on to another screen. The click dims the given image view
 * and shows a progress bar, then does one of two things: it hands a URL and photo id to the
 * new-offer or new-event screen through static fields, or it opens CropperActivity in a fresh task
 * with the path as a file URI. The constructors store the target name, the URL flag, the path and
 * the views, and build a translucent untitled dialog. In the richer constructors, that dialog's
 * cancel handler undoes the dimming. Failures during a click are logged rather than thrown.
 */
package com.jalrorix.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalrorix.cropper.CropperActivity;
import com.jalrorix.event.NewEvent;
import com.jalrorix.offers.NewOffer;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.utilities.ImageInfos;

public class NewCropListener implements View.OnClickListener {
    private ImageView mChangePhotoImageview;
    private ProgressBar pb;
    private Dialog dialog;
    private Activity activity;
    /**
     * onClick launches nothing while this is true, though the progress state is still shown.
     */
    private boolean is_running = false;
    private static final boolean DEBUG = true;
    private static final String TAG = "NewCropListener";
    /**
     * When true, the click goes to the actCall target; when false, it opens the cropper.
     */
    private boolean isURL = false;
    public Long photoID = null;
    /**
     * These static fields are shared by every instance, and each matching click overwrites them.
     */
    public static String sUrl = null;
    public static Long sPhotoID = null;
    private String fullUrl = null;
    /**
     * Defaults to empty, so the equals checks in onClick never see null unless a constructor
     * passes null; an empty value matches neither target.
     */
    private String actCall = "";
    private ImageView imgview;

    public NewCropListener(Activity activity, Bitmap bitmapToCrop, ImageInfos imgInfos, ImageView mChangePhotoImageview,
                           String titolo) {
        this.mChangePhotoImageview = mChangePhotoImageview;
        // requestWindowFeature must come before setContentView, or Android rejects the feature
        // request once content has been added.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_img_crop);
        this.activity = activity;

    }

    public NewCropListener(Activity activity, Bitmap bitmapToCrop, ImageInfos imgInfos, ImageView mChangePhotoImageview,
                           String titolo, ProgressBar pb, ImageView imgview) {
        this.mChangePhotoImageview = mChangePhotoImageview;
        this.imgview = imgview;
        this.pb = pb;
        this.activity = activity;
        dialog = new Dialog(activity, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_img_crop);

    }

    public NewCropListener(Activity activity, String fullUrl, boolean isURL, String typeToCrop, String titolo) {
        // Looked up in the activity's current layout; this is null if that layout has no avatar
        // view.
        mChangePhotoImageview = (ImageView) activity.findViewById(R.id.avatar);
        this.isURL = isURL;

        this.activity = activity;
        this.fullUrl = fullUrl;
        dialog = new Dialog(activity, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_img_crop);

        // Cancelling here only logs, because this constructor keeps no progress bar to hide.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("NewCropListener", "cancel");

            }
        });

    }

    /**
     * With isURL set a click passes the image to the actCall target; otherwise it goes to CropperActivity.
     */
    public NewCropListener(Activity activity, String fullUrl, boolean isURL, String typeToCrop, String actCall,
                           int step, String profile, String json_string, String titolo, final ProgressBar pb, ImageView imgview) {
        mChangePhotoImageview = (ImageView) activity.findViewById(R.id.avatar);
        this.imgview = imgview;
        this.pb = pb;
        this.activity = activity;
        this.actCall = actCall;
        this.isURL = isURL;
        this.fullUrl = fullUrl;
        dialog = new Dialog(activity, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_img_crop);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Restores full opacity (255) and hides the spinner, undoing the dimming from
                // onClick, but only when both views were supplied.
                if (pb != null && imgview != null) {
                    imgview.setAlpha(255);
                    pb.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Same as the constructor above, but it also keeps a photo id, which a click copies into
     * sPhotoID.
     */
    public NewCropListener(Activity activity, String fullUrl, boolean isURL, String typeToCrop, String actCall,
                           String titolo, final ProgressBar pb, ImageView imgview, Long photo_id) {
        mChangePhotoImageview = (ImageView) activity.findViewById(R.id.avatar);
        this.imgview = imgview;
        this.pb = pb;
        this.isURL = isURL;
        this.fullUrl = fullUrl;
        this.activity = activity;
        this.actCall = actCall;
        this.photoID = photo_id;
        dialog = new Dialog(activity, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_img_crop);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pb != null && imgview != null) {
                    imgview.setAlpha(255);
                    pb.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View vista) {
        try {
            Log.i("NewCropListener", "onClick");

            // Dims the image to 180 of 255 and shows the spinner while the next screen starts; if
            // either view is null, neither change is made.
            if (pb != null && imgview != null) {
                imgview.setAlpha(180);
                pb.setVisibility(View.VISIBLE);
            }
            // Only asks the runtime for a collection before the new screen loads; the runtime may
            // ignore the request.
            System.gc();
            if (!is_running) {
                if (isURL) {
                    // Only these two names are handled, so any other actCall starts no activity
                    // and leaves the spinner showing.
                    if (actCall.equals("NewOffer")) {
                        Intent intent = new Intent(activity, NewOffer.class);
                        // The URL and id are published through static fields before startActivity
                        // rather than as intent extras.
                        sUrl = fullUrl;
                        sPhotoID = photoID;
                        // REORDER_TO_FRONT brings an existing instance of the target in this task
                        // forward instead of stacking a second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    } else if (actCall.equals("NewEvent")) {
                        Intent intent = new Intent(activity, NewEvent.class);
                        sUrl = fullUrl;
                        sPhotoID = photoID;
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    }
                } else {
                    Intent i1 = new Intent(activity, CropperActivity.class);
                    // NEW_TASK together with CLEAR_TASK finishes the activities already in the
                    // task, so the cropper becomes the task's root.
                    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i1.putExtra("ImageURI", "file://" + fullUrl);
                    i1.putExtra("ACTIVITY", actCall);
                    activity.startActivity(i1);
                }

            }
        } catch (Exception e) {
            // Any failure, such as a null actCall, is only logged, and the dimmed state set above
            // stays in place.
            Log.e("NewCropListener", "Errore nel metodo onClick (" + e.toString() + ")");
        }
    }
}
