package com.jalrorix.tools;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public final class ServerUtilities {
    private static final String TAG = "ServerUtilities";

    /**
     * Only marks the device as registered through GCMRegistrar. reg_id is not sent anywhere here.
     */
    public static void Register(final Context context, final String reg_id) {
        try {
            GCMRegistrar.setRegisteredOnServer(context, true);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel costruttore(" + e.toString() + ")");
        }
    }
}
