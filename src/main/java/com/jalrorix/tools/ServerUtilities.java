/*
 * Records the device's GCM registration state locally through GCMRegistrar: Register sets the
 * registered-on-server flag and unregister clears it. Neither method sends reg_id anywhere, and
 * any exception is logged rather than thrown.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public final class ServerUtilities {
    private static final String TAG = "ServerUtilities";

    public static void Register(final Context context, final String reg_id) {
        try {
            GCMRegistrar.setRegisteredOnServer(context, true);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel costruttore(" + e.toString() + ")");
        }
    }

    /**
     * Marks the device as no longer registered; nothing is sent anywhere here either.
     */
    public static void unregister(final Context context, final String reg_id) {
        try {
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (Exception e) {
            Log.e(TAG, "Errore in unregister(" + e.toString() + ")");
        }
    }
}
