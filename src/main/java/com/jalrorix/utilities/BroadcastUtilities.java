package com.jalrorix.utilities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtilities {

    /**
     * contextValue is the extra key from which receivers read jsonResult. The intent stays inside
     * the app: only receivers registered with LocalBroadcastManager get it.
     */
    public static void sendBroadcast(Context context, String actionStringID, String contextValue, String jsonResult){
        Intent intent = new Intent(actionStringID);
        intent.putExtra(contextValue,jsonResult);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
