/*
 * Keeps one SocialAuth adapter for the whole process. It is created lazily with a ResponseListener
 * that only logs how each sign-in dialog ended. getInstance is synchronized, so concurrent first
 * calls build a single instance, and later calls return that same object whatever activity they
 * pass. providerCount reads the inherited providers collection, so callers can tell whether
 * providers were already added.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;

/**
 * The process-wide SocialAuth adapter; providers are added to it once.
 */
public class ShareAuthAdapter extends SocialAuthAdapter {
    private static final String TAG = "ShareAuthAdapter";
    /**
     * This field is static, so the instance lives as long as the class stays loaded.
     */
    private static ShareAuthAdapter instance;

    private ShareAuthAdapter(ResponseListener listener) {
        super(listener);
    }

    public static synchronized ShareAuthAdapter getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareAuthAdapter(new ResponseListener());
        }
        return instance;
    }

    public ResponseListener getResponseListener() {
        // Casts the inherited listener, which holds the ResponseListener that the private
        // constructor passed to super.
        return (ResponseListener) listener;
    }

    public int providerCount() {
        return providers.size();
    }

    /** The sign-in callback, which knows the adapter it answers for. */
    public static class ResponseListener implements DialogListener {
        private ShareAuthAdapter adapter;

        public void setAdapter(ShareAuthAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onComplete(Bundle values) {
            Log.d(TAG, "signed in");
        }

        @Override
        public void onError(SocialAuthError error) {
            Log.e(TAG, "sign-in error " + error.getMessage());
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "sign-in cancelled");
        }

        @Override
        public void onBack() {
            Log.d(TAG, "sign-in back");
        }
    }
}
