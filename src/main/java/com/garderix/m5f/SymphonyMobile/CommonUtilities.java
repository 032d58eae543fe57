package com.garderix.m5f.SymphonyMobile;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    // give your server registration url here
    static final String SERVER_URL = "https://notify.example/mpns/gcm.php?";
    // Google project id
    static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    /**
     * Action of the broadcast sent by displayMessage. Receivers must register for this exact
     * string.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.garderix.m5f.SymphonyMobile";

    /**
     * Key under which the message text travels in that broadcast.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
