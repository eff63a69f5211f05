package com.jalrorix.socialmatic_mob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalrorix.authentication.LoginActivity;
import com.jalrorix.interfaces.UserInfo;
import com.jalrorix.share.SharePhotoActivity;
import com.jalrorix.user.User;

/**
 * The launcher. It starts the GCM registration, then opens the stored session (MainActivity, or
 * SharePhotoActivity for a photo shared in) or the login screen, handing "externalPhotoUri" on.
 */
public class BootActivity extends Activity implements User.RegCallbackInterface {
    private static final String TAG = "BootActivity";
    public static final String EXTERNAL_PHOTO_URI = "externalPhotoUri";

    /** The user info of the last login or registration. */
    public static UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new User(this).execute("RegistrateId");

        String externalPhotoUri = getIntent().getStringExtra(EXTERNAL_PHOTO_URI);
        boolean logged = "1".equals(User.GetDataWithKeyAndEncrypt(this, "SocialMatic_isLogin"))
                && !"".equals(User.GetDataWithKeyAndEncrypt(this, "SocialMatic_AuthToken"));

        Intent next;
        if (logged) {
            next = new Intent(this, externalPhotoUri != null ? SharePhotoActivity.class : MainActivity.class);
        } else {
            next = new Intent(this, LoginActivity.class);
        }
        if (externalPhotoUri != null) {
            next.putExtra(EXTERNAL_PHOTO_URI, externalPhotoUri);
        }
        startActivity(next);
        finish();
    }

    @Override
    public void OnRegistrationComplete(String RegID) {
        Log.d(TAG, "GCM registration: " + RegID);
    }
}
