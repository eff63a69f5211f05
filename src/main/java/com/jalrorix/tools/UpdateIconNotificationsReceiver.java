/*
 * Lazily builds one shared BroadcastReceiver that asks MainActivity to refresh its notifications
 * whenever an intent carries the UPDATE_NOTIFICATIONS_ICONS_INTENTEXTRA extra.
 */
package com.jalrorix.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrorix.socialmatic_mob.MainActivity;

public class UpdateIconNotificationsReceiver {

    public static BroadcastReceiver mMessageReceiver = null;

    public static BroadcastReceiver getReceiver(final MainActivity m) {

        // Created only on the first call, so the MainActivity captured then is the one every later
        // broadcast reaches, even if a later call passes another.
        if(mMessageReceiver == null) {
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if(intent.hasExtra("UPDATE_NOTIFICATIONS_ICONS_INTENTEXTRA")){
                            m.getNotifications();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        }

        return mMessageReceiver;
    }
}
