/*
 * Turns incoming push messages that carry a notification payload into local notifications that
 * open Redirecciona when tapped. onMessageReceived passes only the body to displayNotification.
 * That method builds the notification, registers the channel on Android 8.0 and later, and posts
 * it under the static counter id.
 */
package com.garderix.m5f.SymphonyMobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Notification id, incremented after every post so each notification gets a new id and does
     * not replace an earlier one. Being static, it starts from 0 again in a new process.
     */
    public static int id;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and are ignored.
        if(remoteMessage.getNotification() != null){
            displayNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    private void displayNotification(String body) {
        Intent intent = new Intent(this, Redirecciona.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                PendingIntent.FLAG_ONE_SHOT);
        String channelId = getString(R.string.default_notification_channel_id);
        int color = getResources().getColor(R.color.colorAccent);

        /**
         * se crea la notificacion, se asigna el titulo, se asigna el texto se asigna el icono
         */

        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.symphony_icon_alfa)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(color)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists leaves its
        // sound and vibration as first set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            NotificationChannel channel =
                    new NotificationChannel(
                            channelId,
                            "Push Notifications",
                            NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            notificationManager.createNotificationChannel(channel);

        }

        // On 8.0 and later, the channel's sound is what plays.
        mBuilder.setSound(null);

        notificationManager.notify(id, mBuilder.build());
        id++;
    }
}
