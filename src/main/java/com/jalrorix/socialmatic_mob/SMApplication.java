/*
 * Application class that runs once when the process starts. It keeps the application context in a
 * static field for code that has no context of its own. It then initializes the Adobe Creative SDK
 * foundation, registers Crashlytics and Twitter with Fabric, and tags crash reports with a device
 * ID read through User. Through IAviaryClientCredentials it also hands the Creative SDK its client
 * ID and secret.
 */
package com.jalrorix.socialmatic_mob;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.aviary.android.feather.sdk.IAviaryClientCredentials;
import com.jalrorix.user.User;
import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

public class SMApplication extends MultiDexApplication implements IAviaryClientCredentials {
    // Credenziali Adobe Creative SDK
    private static final String CREATIVE_SDK_SAMPLE_CLIENT_ID = "YOUR_CREATIVE_SDK_CLIENT_ID";
    private static final String CREATIVE_SDK_SAMPLE_CLIENT_SECRET = "YOUR_CREATIVE_SDK_CLIENT_SECRET";

    // Credenziali Twitter
    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Set in onCreate, so getContext returns null if it is called before the application has been
     * created.
     */
    private static Context context;

    /** The application context, for helpers that are handed none (GeoUtilities). */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any SDK setup, so getContext works from here on for the life of the
        // process.
        context = getApplicationContext();
        AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());

        Fabric.with(this, new Crashlytics());
        String deviceID = User.GetDataWithKeyAndEncrypt(getApplicationContext(), "");
        Fabric.with(this, new Crashlytics());
        // Attaches the device ID as a custom key on later crash reports, which requires
        // Crashlytics to be registered with Fabric first.
        Crashlytics.setString("deviceID", deviceID);

        TwitterAuthConfig authConfig = new TwitterAuthConfig(CONSUMER_KEY, CONSUMER_SECRET);
        // Registers the Twitter kit with Fabric, built from the consumer key and secret above.
        Fabric.with(this, new Twitter(authConfig), new Crashlytics());

    }

    @Override
    public String getBillingKey() {
        return "";
    }

    @Override
    public String getClientID() {
        return CREATIVE_SDK_SAMPLE_CLIENT_ID;
    }

    @Override
    public String getClientSecret() {
        return CREATIVE_SDK_SAMPLE_CLIENT_SECRET;
    }
}
