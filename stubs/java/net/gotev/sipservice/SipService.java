package net.gotev.sipservice;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Stand-in for the SIP library's service. There is no SIP stack and no media here: it keeps the
 * accounts and calls in memory, carries out on them each command SipServiceCommand sends, and
 * announces every change by a broadcast (ACTION_EVENT) that BroadcastEventReceiver decodes. No far
 * end exists either: a run plays the network by sending the ACTION_REMOTE_* intents (a call comes
 * in, the far end answers, the far end hangs up, the voicemail holds new messages). An incoming
 * call rings with the ringtone stored under "ringtone" in PREFS_NAME.
 */
public class SipService extends Service implements SipServiceConstants {
    public static final String PREFS_NAME = "sipservice_prefs";
    private static final String TAG = "SipService";
    private final LinkedHashMap<String, Bundle> accounts = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, SipCall> calls = new LinkedHashMap<>();
    private int lastCallId, lastConfId;
    private Ringtone ringtone;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handle(intent);
        }
        return START_STICKY;
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        String account = intent.getStringExtra(PARAM_ACCOUNT_ID);
        SipCall call = calls.get(intent.getIntExtra(PARAM_CALL_ID, -1));
        SipCall call2 = calls.get(intent.getIntExtra(PARAM_CALL_ID_2, -1));
        String number = intent.getStringExtra(PARAM_NUMBER);
        Log.d(TAG, action + " " + intent.getExtras());
        if (ACTION_SET_ACCOUNT.equals(action)) {
            if (accounts.isEmpty()) {
                send(event(EVENT_STACK_STATUS, null).putExtra(PARAM_FLAG, true));
            }
            accounts.put(account, intent.getBundleExtra(PARAM_BUNDLE));
            register(account);
        } else if (ACTION_RESTART_SIP_STACK.equals(action)) {
            for (SipCall c : new ArrayList<>(calls.values())) {
                c.setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE);
            }
            send(event(EVENT_STACK_STATUS, null).putExtra(PARAM_FLAG, false));
            send(event(EVENT_STACK_STATUS, null).putExtra(PARAM_FLAG, true));
            for (String id : accounts.keySet()) {
                register(id);
            }
        } else if (ACTION_MAKE_CALL.equals(action) || ACTION_REMOTE_INCOMING_CALL.equals(action)) {
            if (!accounts.containsKey(account)) {
                Log.e(TAG, "no account " + account + ", " + action + " dropped");
            } else if (ACTION_MAKE_CALL.equals(action)) {
                call = add(new SipCall(this, account, ++lastCallId, "sip:" + number + "@"
                        + accounts.get(account).getString("REALM"), pjsip_inv_state.PJSIP_INV_STATE_CALLING));
                send(event(EVENT_OUTGOING_CALL, call).putExtra(PARAM_NUMBER, number));
            } else {
                call = add(new SipCall(this, account, ++lastCallId, intent.getStringExtra(PARAM_REMOTE_URI),
                        pjsip_inv_state.PJSIP_INV_STATE_INCOMING));
                ring();
                send(event(EVENT_INCOMING_CALL, call).putExtra(PARAM_REMOTE_URI, call.remoteUri)
                        .putExtra(PARAM_DISPLAY_NAME, intent.getStringExtra(PARAM_DISPLAY_NAME)));
            }
        } else if (ACTION_HANG_UP_CALLS.equals(action)) {
            for (SipCall c : new ArrayList<>(calls.values())) {
                if (c.accountID.equals(account)) {
                    c.hangUp(pjsip_status_code.PJSIP_SC_OK);
                }
            }
        } else if (ACTION_REMOTE_VOICEMAIL_COUNT.equals(action)) {
            send(event(EVENT_VOICEMAIL_COUNT, null).putExtra(PARAM_ACCOUNT_ID, account)
                    .putExtra(PARAM_COUNT, intent.getIntExtra(PARAM_COUNT, 0)));
        } else if (call == null) {
            Log.e(TAG, "no call " + intent.getIntExtra(PARAM_CALL_ID, -1) + ", " + action + " dropped");
        } else if (ACTION_ACCEPT_INCOMING_CALL.equals(action) || ACTION_REMOTE_ANSWER.equals(action)) {
            call.setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
        } else if (ACTION_DECLINE_INCOMING_CALL.equals(action)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .cancel(intent.getIntExtra(PARAM_NOTIFICATION_ID, -1));
            call.hangUp(pjsip_status_code.PJSIP_SC_DECLINE);
        } else if (ACTION_HANG_UP_CALL.equals(action)) {
            call.hangUp(call.getCurrentState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING
                    ? pjsip_status_code.PJSIP_SC_DECLINE : pjsip_status_code.PJSIP_SC_OK);
        } else if (ACTION_REMOTE_HANG_UP.equals(action)) {
            pjsip_status_code status = (pjsip_status_code) intent.getSerializableExtra(PARAM_STATUS);
            if (call.getCurrentState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
                send(event(EVENT_MISSED_CALL, call).putExtra(PARAM_REMOTE_URI, call.remoteUri));
                status = pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
            }
            call.setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, status != null ? status : pjsip_status_code.PJSIP_SC_OK);
        } else if (ACTION_TOGGLE_MUTE.equals(action)) {
            call.toggleMute();
        } else if (ACTION_TOGGLE_HOLD.equals(action)) {
            call.toggleHold();
        } else if (ACTION_SEND_DTMF.equals(action)) {
            Log.d(TAG, "call " + call.id + " sends DTMF " + number);
        } else if (ACTION_TRANSFER_CALL.equals(action)) {
            // REFER to number: the far end leaves for it, and this call ends
            call.hangUp(pjsip_status_code.PJSIP_SC_OK);
        } else if (ACTION_SET_RECORDING.equals(action)) {
            call.setRecording(intent.getBooleanExtra(PARAM_FLAG, false));
        } else if (call2 == null) {
            Log.e(TAG, "no second call " + intent.getIntExtra(PARAM_CALL_ID_2, -1) + ", " + action + " dropped");
        } else if (ACTION_ATTENDED_TRANSFER.equals(action)) {
            // REFER with Replaces: both far ends are joined to each other, and both calls end
            call.hangUp(pjsip_status_code.PJSIP_SC_OK);
            call2.hangUp(pjsip_status_code.PJSIP_SC_OK);
        } else {
            boolean join = ACTION_START_CONFERENCE.equals(action);
            call.setHeld(!join);
            call2.setHeld(!join);
            send(event(EVENT_CONFERENCE_STATE, null).putExtra(PARAM_FLAG, join)
                    .putExtra(PARAM_CALL_ID, join ? ++lastConfId : lastConfId).putExtra(PARAM_COUNT, join ? 2 : 0));
        }
    }

    private SipCall add(SipCall call) {
        calls.put(call.id, call);
        return call;
    }

    private void register(String account) {
        // no registrar here: the account is taken as registered
        send(event(EVENT_REGISTRATION, null).putExtra(PARAM_ACCOUNT_ID, account)
                .putExtra(PARAM_STATUS, pjsip_status_code.PJSIP_SC_OK));
    }

    /** Rings while a call is coming in. */
    private void ring() {
        boolean incoming = false;
        for (SipCall c : calls.values()) {
            incoming |= c.getCurrentState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        }
        if (incoming && ringtone == null) {
            String uri = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("ringtone", null);
            ringtone = RingtoneManager.getRingtone(this, uri != null ? Uri.parse(uri)
                    : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringtone != null) {
                ringtone.play();
            }
        } else if (!incoming && ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    void callState(SipCall call) {
        if (call.getCurrentState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            calls.remove(call.id);
        }
        ring();
        send(event(EVENT_CALL_STATE, call).putExtra(PARAM_STATE, call.getCurrentState())
                .putExtra(PARAM_STATUS, call.lastStatus).putExtra(PARAM_TIMESTAMP, call.connectTimestamp)
                .putExtra(PARAM_MUTED, call.muted).putExtra(PARAM_HELD, call.held)
                .putExtra(PARAM_RECORDING, call.recording));
    }

    Intent event(String name, SipCall call) {
        Intent intent = new Intent(ACTION_EVENT).setPackage(getPackageName()).putExtra(PARAM_EVENT, name);
        return call == null ? intent
                : intent.putExtra(PARAM_ACCOUNT_ID, call.accountID).putExtra(PARAM_CALL_ID, call.id);
    }

    void send(Intent event) {
        Log.d(TAG, "event " + event.getExtras());
        sendBroadcast(event);
    }
}
