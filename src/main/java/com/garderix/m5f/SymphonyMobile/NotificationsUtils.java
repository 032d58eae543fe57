package com.garderix.m5f.SymphonyMobile;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets the app show notifications.
 */
public final class NotificationsUtils {

    /**
     * Static helper only; not instantiated.
     */
    private NotificationsUtils() {
    }

    /**
     * Reflects the app-wide switch, not single channels.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
