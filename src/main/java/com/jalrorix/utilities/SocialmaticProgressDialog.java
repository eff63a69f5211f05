package com.jalrorix.utilities;

import android.app.ProgressDialog;
import android.content.Context;

import com.jalrorix.socialmatic_mob.R;

/**
 * The app's "please wait" dialog: indeterminate and not cancelable. Neither the constructor nor
 * ctor shows it; callers (or WebService.onPreExecute) call show().
 */
public class SocialmaticProgressDialog extends ProgressDialog {

    public SocialmaticProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setMessage(context.getString(R.string.load_photo_message));
    }

    public static SocialmaticProgressDialog ctor(Context context) {
        return new SocialmaticProgressDialog(context);
    }
}
