package net.gotev.sipservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Stand-in for the SIP library's event receiver: registered on a context, it decodes the
 * broadcasts SipService sends (ACTION_EVENT, PARAM_EVENT naming the event) into one callback each.
 * The callbacks do nothing here; subclasses override the ones they need.
 */
public class BroadcastEventReceiver extends BroadcastReceiver implements SipServiceConstants {
    private static final String TAG = "BroadcastEventReceiver";
    private Context receiverContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(PARAM_EVENT);
        String account = intent.getStringExtra(PARAM_ACCOUNT_ID);
        int callId = intent.getIntExtra(PARAM_CALL_ID, -1);
        boolean flag = intent.getBooleanExtra(PARAM_FLAG, false);
        if (EVENT_INCOMING_CALL.equals(event)) {
            onIncomingCall(account, callId, intent.getStringExtra(PARAM_DISPLAY_NAME),
                    intent.getStringExtra(PARAM_REMOTE_URI), flag);
        } else if (EVENT_CALL_STATE.equals(event)) {
            onCallState(account, callId, (pjsip_inv_state) intent.getSerializableExtra(PARAM_STATE),
                    (pjsip_status_code) intent.getSerializableExtra(PARAM_STATUS),
                    intent.getLongExtra(PARAM_TIMESTAMP, 0), intent.getBooleanExtra(PARAM_MUTED, false),
                    intent.getBooleanExtra(PARAM_HELD, false), intent.getBooleanExtra(PARAM_RECORDING, false));
        } else if (EVENT_OUTGOING_CALL.equals(event)) {
            onOutgoingCall(account, callId, intent.getStringExtra(PARAM_NUMBER), false, flag);
        } else if (EVENT_MISSED_CALL.equals(event)) {
            onMissedCall(account, intent.getStringExtra(PARAM_REMOTE_URI));
        } else if (EVENT_CONFERENCE_STATE.equals(event)) {
            onConferenceState(flag, callId, intent.getIntExtra(PARAM_COUNT, 0));
        } else if (EVENT_REGISTRATION.equals(event)) {
            onRegistration(account, (pjsip_status_code) intent.getSerializableExtra(PARAM_STATUS));
        } else if (EVENT_STACK_STATUS.equals(event)) {
            onStackStatus(flag);
        } else if (EVENT_RECORD_STATE.equals(event)) {
            onRecordState(flag);
        } else if (EVENT_MUTE_CHANGE.equals(event)) {
            onMuteChange(callId, flag);
        } else if (EVENT_HOLD_CHANGE.equals(event)) {
            onHoldChange(callId, flag);
        } else if (EVENT_VOICEMAIL_COUNT.equals(event)) {
            onVoiceMailCount(account, intent.getIntExtra(PARAM_COUNT, 0));
        }
    }

    public void register(Context context) {
        receiverContext = context;
        context.registerReceiver(this, new IntentFilter(ACTION_EVENT));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    protected Context getReceiverContext() {
        return receiverContext;
    }

    public void onIncomingCall(String accountID, int callID, String displayName, String remoteUri,
                               boolean wasIntentHandled) {
    }

    public void onCallState(String accountID, int callID, pjsip_inv_state state,
                            pjsip_status_code lastStatusCode, long connectTimestamp,
                            boolean wasMuted, boolean wasOnHold, boolean wasRecording) {
    }

    public void onOutgoingCall(String accountID, int callID, String number, boolean videoCall,
                               boolean locallyHeld) {
    }

    public void onMissedCall(String accountID, String remoteUri) {
    }

    public void onConferenceState(boolean conferenceInProgress, int confId, int participantsCount) {
    }

    public void onRegistration(String accountID, pjsip_status_code status) {
        Log.d(TAG, "registration of " + accountID + ": " + status);
    }

    public void onStackStatus(boolean active) {
    }

    public void onRecordState(boolean recording) {
    }

    public void onMuteChange(int callID, boolean muted) {
    }

    public void onHoldChange(int callID, boolean onHold) {
    }

    public void onVoiceMailCount(String accountID, int total) {
        Log.d(TAG, "voicemail of " + accountID + ": " + total);
    }
}
