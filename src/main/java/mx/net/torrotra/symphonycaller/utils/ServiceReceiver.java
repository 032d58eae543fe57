/*
 * A single shared receiver for SIP service events that forwards them to two optional listeners.
 * When no call listener is set, it handles incoming calls and voicemail itself through
 * notifications. getInstance creates the object lazily, and register subscribes it once, resets
 * the incoming-call id counter and creates the call channels. unregister drops the singleton, so
 * the next getInstance starts with no listeners. OnCallEventListener receives call events,
 * OnServiceStateListener receives registration and stack status, and registration results go to
 * both.
 */
package mx.net.torrotra.symphonycaller.utils;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import mx.net.torrotra.symphonycaller.R;
import mx.net.torrotra.symphonycaller.call.CallActivity;

import net.gotev.sipservice.BroadcastEventReceiver;
import net.gotev.sipservice.SipService;
import net.gotev.sipservice.SipServiceCommand;

import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

public class ServiceReceiver extends BroadcastEventReceiver implements NotificationConstants {
    /**
     * Created lazily by getInstance and cleared by unregister.
     */
    private static ServiceReceiver instance = null;
    public static final String CALL_CHANNEL_ID = "Calls_Channel";
    public static final String VM_CHANNEL_ID = "Voicemail";
    /**
     * Channel for incoming-call notifications, created with high importance.
     */
    private static final String CHANNEL_ID = "Incoming_Calls_Channel";

    public interface OnServiceStateListener {
        void onRegistration(pjsip_status_code status);
        void onStackStatus(boolean active);
    }

    public interface OnCallEventListener {
        void onCallFinished(String accountId, int callId, pjsip_inv_state state, pjsip_status_code code, long connectTimestamp, boolean wasMuted, boolean wasOnHold, boolean wasRecording);
        void onCallMade(String accountId, int callId, String receiverUri, boolean videoCall, boolean locallyHeld);
        void onConferenceState(boolean initiated, int confId, int callsCount);
        void onIncomingCall(String accountId, int callId, String displayName, String remoteUri, boolean wasIntentHandled);
        void onMissed(String accountId, String remoteUri);
        void onMute(int callId, boolean muted);
        void onHold(int callId, boolean onHold);
        void onRegistration(pjsip_status_code status);
        void onRecord(boolean active);
    }

    private OnServiceStateListener stateListener;
    /**
     * Call listener. When it is null, onIncomingCall and onMissedCall fall back to their own
     * handling and the other call events are dropped.
     */
    private OnCallEventListener listener;
    private boolean isRegistered;
    /**
     * Next id for an incoming-call notification. It starts at INCOMING_CALL_ID on register, goes
     * up by one for each posted notification and down by one when onMissedCall cancels one.
     */
    private int notificationID;

    public void setStateListener(OnServiceStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private ServiceReceiver() {}

    public static ServiceReceiver getInstance() {
        if (instance == null) {
            instance = new ServiceReceiver ();
            instance.isRegistered = false;
        }
        return instance;
    }

    private void createNotificationChannel(Context ctx) {
        // Channels exist only from API 26; on older releases NotificationCompat ignores the
        // builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ctx.getString(R.string.incoming_call_channel);
            String description = ctx.getString(R.string.incoming_call_channel_desc);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,
                    importance);
            channel.setDescription(description);
            NotificationManager notificationManager = ctx.getSystemService(NotificationManager
                    .class);
            notificationManager.createNotificationChannel(channel);
            // A second, default-importance channel is registered under the public CALL_CHANNEL_ID.
            String name2 = ctx.getString(R.string.in_call_channel);
            String description2 = ctx.getString(R.string.in_call_channel_desc);
            int importance2 = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel2 = new NotificationChannel(CALL_CHANNEL_ID, name2,
                    importance2);
            channel2.setDescription(description2);
            notificationManager.createNotificationChannel(channel2);
        }
    }

    @Override
    public void register(Context context) {
        // Repeated register calls are ignored until unregister, so the id counter is not reset
        // during a session.
        if (!isRegistered) {
            super.register(context);
            isRegistered = true;
            notificationID = INCOMING_CALL_ID;
            createNotificationChannel(context);
        }
    }

    @Override
    public void unregister(Context context) {
        if (isRegistered) {
            super.unregister(context);
            isRegistered = false;
            // Dropping the singleton loses the listeners set on this object; a later getInstance
            // returns a fresh receiver.
            instance = null;
        }
    }

    @Override
    public void onIncomingCall(String accountID, int callID, String displayName, String remoteUri,
                               boolean wasIntentHandled) {
        KeyguardManager myKM = (KeyguardManager) getReceiverContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        // Three outcomes are checked in order. A call listener takes the event; failing that,
        // CallActivity is launched if a state listener is set or the screen is locked; otherwise a
        // notification is posted.
        if (listener != null) {
            listener.onIncomingCall(accountID, callID, displayName, remoteUri, wasIntentHandled);
        } else if (stateListener != null || (myKM != null && myKM.inKeyguardRestrictedInputMode())) {
            // open the call screen directly
            Intent callIntent = new Intent(getReceiverContext(), CallActivity.class);
            // The action string tells this direct launch apart from the "notification" and
            // "voice_mail" launches of the same activity.
            callIntent.setAction("hic");
            callIntent.putExtra("accountID", accountID);
            callIntent.putExtra("callID", callID);
            callIntent.putExtra("displayName", displayName);
            callIntent.putExtra("remoteUri", remoteUri);
            callIntent.putExtra("isVideo", wasIntentHandled);
            // Android requires NEW_TASK when an activity is started from a context that is not an
            // Activity.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getReceiverContext().startActivity(callIntent);

        } else {
            // show a notification with accept / reject actions
            Intent callIntent = new Intent(getReceiverContext(), CallActivity.class);
            callIntent.setAction("notification");
            callIntent.putExtra("accountID", accountID);
            callIntent.putExtra("callID", callID);
            callIntent.putExtra("displayName", displayName);
            callIntent.putExtra("remoteUri", remoteUri);
            callIntent.putExtra("isVideo", wasIntentHandled);
            // The notification id travels in the extras, so the accept and reject handlers know
            // which notification belongs to the call.
            callIntent.putExtra("notification_id", notificationID);
            // The notification id as request code gives each call its own PendingIntents, so a new
            // call does not overwrite the extras of the previous one.
            PendingIntent acceptIntent = PendingIntent.getActivity(getReceiverContext(), notificationID,
                    callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent declineIntent = new Intent(getReceiverContext(), SipService.class);
            declineIntent.setAction("declineIncomingCall");
            declineIntent.putExtra("accountID", accountID);
            declineIntent.putExtra("callId", callID);
            declineIntent.putExtra("notification_id", notificationID);
            PendingIntent rejectIntent = PendingIntent.getService(getReceiverContext(), notificationID,
                    declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getReceiverContext(), CHANNEL_ID);
            // Auto-cancel removes the notification when it is tapped, and both actions have no
            // icon (0).
            builder.setSmallIcon(R.drawable.ic_symphony_alfa)
                    .setColor(getReceiverContext().getResources().getColor(R.color.blue))
                    .setContentTitle(getReceiverContext().getString(R.string.incoming_call))
                    .setContentText(displayName)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setAutoCancel(true)
                    .addAction(0, getReceiverContext().getString(R.string.accept), acceptIntent)
                    .addAction(0, getReceiverContext().getString(R.string.reject), rejectIntent);
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(getReceiverContext());
            notificationManager.notify(notificationID, builder.build());
            Log.e("Receiver", "OnIncoming Id " + notificationID);
            // The counter moves after posting: the first call uses id 10 and the next uses 11,
            // while onMissedCall undoes one step.
            notificationID++;
        }
    }

    @Override
    public void onCallState(String accountID, int callID, pjsip_inv_state state,
                            pjsip_status_code lastStatusCode, long connectTimestamp,
                            boolean wasMuted, boolean wasOnHold, boolean wasRecording) {
        // Only the disconnected state is acted on; every other state change is ignored here.
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            if (listener != null) {
                listener.onCallFinished(accountID, callID, state, lastStatusCode,
                        connectTimestamp, wasMuted, wasOnHold, wasRecording);
            }
            // The toast shows for a 503 ending even when a listener has taken the event.
            if (lastStatusCode == pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE) {
                Toast.makeText (getReceiverContext(), "Servicio no disponible",
                        Toast.LENGTH_SHORT).show ();
            }
        }
    }

    @Override
    public void onOutgoingCall(String accountID, int callID, String number, boolean videoCall,
                               boolean locallyHeld) {
        if (listener != null) {
            listener.onCallMade(accountID, callID, number, videoCall, locallyHeld);
        }
    }

    @Override
    public void onMissedCall(String accountID, String remoteUri) {
        if (listener != null) {
            listener.onMissed(accountID, remoteUri);
        } else {
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(getReceiverContext());
            // The pre-decrement cancels the most recently posted incoming-call notification. After
            // one call posts id 10 the counter is 11, so this cancels 10 and leaves the counter at
            // 10 for reuse.
            notificationManager.cancel(--notificationID);
            Log.e("Receiver", "On Missed Id " + notificationID);
        }
    }

    public void setOnCallActionListener(OnCallEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConferenceState(boolean conferenceInProgress, int confId, int participantsCount) {
        // Conference, record, mute and hold events go only to the call listener and are dropped
        // when none is set.
        if (listener != null) {
            listener.onConferenceState(conferenceInProgress, confId, participantsCount);
        }
    }

    @Override
    public void onRegistration(String accountID, pjsip_status_code status) {
        super.onRegistration(accountID, status);
        if (stateListener != null) {
            stateListener.onRegistration(status);
        }
        if (listener != null) {
            listener.onRegistration(status);
        }
        // A 503 registration result restarts the SIP stack after both listeners have seen it.
        if (status.equals(pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE)) {

            SipServiceCommand.restartSipStack (getReceiverContext());

        }
    }

    @Override
    public void onStackStatus(boolean active) {
        // Stack status goes only to the state listener.
        if (stateListener != null) {
            stateListener.onStackStatus(active);
        }
    }

    @Override
    public void onRecordState(boolean recording) {
        if (listener != null) {
            listener.onRecord(recording);
        }
    }

    @Override
    public void onMuteChange(int callID, boolean muted) {
        if (listener != null) {
            listener.onMute(callID, muted);
        }
    }

    @Override
    public void onHoldChange(int callID, boolean onHold) {
        if (listener != null) {
            listener.onHold(callID, onHold);
        }
    }

    @Override
    public void onVoiceMailCount(String accountID, int total) {
        super.onVoiceMailCount (accountID, total);
        // The channel is created again on every count update; creating a channel with an existing
        // id does not add a duplicate.
        createVoiceMailChannel ();
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getReceiverContext(), VM_CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.stat_notify_voicemail);
        builder.setContentTitle(getReceiverContext().getString(R.string.voicemail));
        SharedPreferences myPrefs = getReceiverContext().getSharedPreferences("MisPreferencias",
                Context.MODE_PRIVATE);
        builder.setContentText("Mensajes: " + total);
        // Empty string when no voicemail number has been stored.
        String number = myPrefs.getString("VoicemailNumber", "");
        Intent intent = new Intent(getReceiverContext(), CallActivity.class);
        intent.setAction ("voice_mail");
        intent.putExtra("accountID", accountID);
        intent.putExtra("phoneNumber", number);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each count.
        PendingIntent pendingIntent = PendingIntent.getActivity(getReceiverContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        NotificationManager notificationManager = (NotificationManager)
                getReceiverContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The fixed VOICE_MAIL_ID replaces the previous voicemail notification instead of
            // stacking it, and setOnlyAlertOnce keeps the updates quiet.
            notificationManager.notify(VOICE_MAIL_ID, builder.build());
        }
    }

    private void createVoiceMailChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    getReceiverContext().getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "Buz\u00f3n de voz";
            String description = "Notificaci\u00f3n del buz\u00f3n de voz";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(VM_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            // Importance is raised to high before the channel is registered, so the channel is
            // created high rather than default.
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
