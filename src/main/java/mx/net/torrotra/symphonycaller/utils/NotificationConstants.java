/*
 * Fixed notification ids; incoming-call notifications count upward from INCOMING_CALL_ID.
 */
package mx.net.torrotra.symphonycaller.utils;

public interface NotificationConstants {
    int VOICE_MAIL_ID = 2;
    int PERSISTENT_NOTIFICATION_ID = 3;
    int CHAT_NOTIFICATION_ID = 4;
    int LOCATION_SERVICE_ID = 5;
    int INCOMING_CALL_ID = 10;
    int ONGOING_CALL_ID = 20;
}
