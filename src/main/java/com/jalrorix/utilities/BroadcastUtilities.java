package com.jalrorix.utilities;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtilities {

    /**
     * contextValue is the extra key from which receivers read jsonResult.
     */
    public static void sendBroadcast(Context context, String actionStringID, String contextValue, String jsonResult){
        Intent intent = new Intent(actionStringID);
        intent.putExtra(contextValue,jsonResult);
        context.sendBroadcast(intent);
    }

}
