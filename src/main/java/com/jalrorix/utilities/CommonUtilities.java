package com.jalrorix.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory.Tools;

public final class CommonUtilities {

	// give your server registration url here
    static final String SERVER_URL = "http://203.0.113.10/test/gcm2/register.php"; 

    // Google project id
    public static final String SENDER_ID = "<GCM_SENDER_ID>"; 

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "Notifica per android";

    /**
     * Receivers of displayMessage register for this action and read the text under EXTRA_MESSAGE.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // This catches Throwable, so any failure while hiding is ignored, not only a missing
        // focus.
        try {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Throwable t) {
            // no focused view: nothing to hide
        }
    }

    public static final Tools[] TOOLS = new Tools[]{Tools.ENHANCE,
        Tools.EFFECTS,
        Tools.FRAMES,
        Tools.STICKERS,
        Tools.MEME,
        Tools.BLUR,
        Tools.FOCUS,
        Tools.ORIENTATION,
        Tools.LIGHTING,
        Tools.COLOR,
        Tools.SHARPNESS,
        Tools.SPLASH,
        Tools.DRAW,
        Tools.VIGNETTE,
        Tools.TEXT,
        Tools.REDEYE,
        Tools.WHITEN,
        Tools.BLEMISH };

    /**
     * Rounds the scaled product to the nearest pixel. For example, 10 dp at density 2.0
     * gives Math.round(20.0) = 20, and at 1.5 gives Math.round(15.0) = 15.
     */
    public static int dp2px(int dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * scale);
    }
}
