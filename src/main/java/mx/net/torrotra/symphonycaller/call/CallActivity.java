/*
 * Sits between the SIP service and the call fragments: intents and ServiceReceiver events come in,
 * fragments are added or removed, and user actions go out as SipServiceCommands. Two pieces of
 * state drive it: the list of ringing-call fragments and one InCallFragment made on the first
 * accepted or made call. The account id is refreshed from intents and events and reused for
 * commands that carry no call of their own.
 */
package mx.net.torrotra.symphonycaller.call;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import net.gotev.sipservice.SipServiceCommand;

import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

import java.util.ArrayList;

import mx.net.torrotra.symphonycaller.R;
import mx.net.torrotra.symphonycaller.dial.Dialpad;
import mx.net.torrotra.symphonycaller.utils.ConnectivityMonitor;
import mx.net.torrotra.symphonycaller.utils.NotificationConstants;
import mx.net.torrotra.symphonycaller.utils.ServiceReceiver;

/**
 * The call screen. Its action says what started it: "hic" (a call comes in: the incoming screen),
 * "notification" (the incoming call's notification was accepted), "voice_mail" or "call" (calls
 * "phoneNumber"); the extras are those ServiceReceiver puts. While it is up it takes the call
 * events from ServiceReceiver, shows one IncomingCallFragment per ringing call over the
 * InCallFragment with the calls in progress, turns what the user does in them into
 * SipServiceCommands, and keeps the calls in progress in a notification. It closes when no call is
 * left.
 */
public class CallActivity extends AppCompatActivity implements NotificationConstants,
        InCallFragment.OnCallInteractionListener,
        IncomingCallFragment.OnIncomingCallActionListener,
        ServiceReceiver.OnCallEventListener {

    /**
     * Source of call events; this screen attaches as its listener in onCreate and detaches in
     * onDestroy.
     */
    private ServiceReceiver receiver;
    /**
     * Stays null until a call is accepted or made, so events forwarded to it are dropped before
     * then.
     */
    private InCallFragment inCall;
    /**
     * One entry per IncomingCallFragment added to the incoming container, kept in step with the
     * fragment transactions so finishIfIdle can tell whether any call still rings.
     */
    private final ArrayList<IncomingCallFragment> incoming = new ArrayList<>();
    /**
     * The last account seen in an intent or event; conference, attended transfer, DTMF,
     * hang-up-all and dial-pad calls use it.
     */
    private String accountID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        receiver = ServiceReceiver.getInstance();
        receiver.register(getApplicationContext());
        // The listener is set before the starting intent is handled, so events that follow from
        // that intent reach this screen.
        receiver.setOnCallActionListener(this);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running screen takes the same path, so another call can be
        // placed or shown beside the current ones.
        handle(intent);
    }

    @Override
    protected void onDestroy() {
        // Detaching first keeps later call events from reaching a destroyed screen; the
        // ongoing-call notification goes with it.
        receiver.setOnCallActionListener(null);
        NotificationManagerCompat.from(this).cancel(ONGOING_CALL_ID);
        super.onDestroy();
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        // Without the extra, the account from an earlier intent or event is kept.
        if (intent.hasExtra("accountID")) {
            accountID = intent.getStringExtra("accountID");
        }
        // Only the command is sent here; the call row appears when onCallMade reports it.
        if ("voice_mail".equals(action) || "call".equals(action)) {
            SipServiceCommand.makeCall(this, accountID, intent.getStringExtra("phoneNumber"));
        } else if ("hic".equals(action) || "notification".equals(action)) {
            CallInfo call = new CallInfo(accountID, intent.getIntExtra("callID", -1),
                    intent.getStringExtra("displayName"), intent.getStringExtra("remoteUri"));
            if ("hic".equals(action)) {
                showIncoming(call);
            } else {
                // The accepted notification is cancelled by its id, then the call is accepted as a
                // plain ACCEPT, so it goes through addCallItem rather than addCallAndFinish.
                NotificationManagerCompat.from(this).cancel(intent.getIntExtra("notification_id", -1));
                onIncommingCallAction(IncomingCallFragment.ACTION_ACCEPT, call);
            }
        }
    }

    private boolean inCalls() {
        return inCall != null && inCall.getActiveCalls() > 0;
    }

    private void finishIfIdle() {
        // Example: with one call in progress, removing a second call's ringing fragment empties
        // the list but inCalls stays true, so the screen stays.
        if (!inCalls() && incoming.isEmpty()) {
            finish();
        }
    }

    private void showIncoming(CallInfo call) {
        IncomingCallFragment fragment = new IncomingCallFragment();
        Bundle args = new Bundle();
        args.putParcelable("callInfo", call);
        args.putInt(IncomingCallFragment.TYPE,
                inCalls() ? IncomingCallFragment.INCOMING_ADD : IncomingCallFragment.INCOMING_NEW);
        fragment.setArguments(args);
        // The list entry is added before the transaction, and commitAllowingStateLoss lets a call
        // event add the fragment even after the activity state is saved.
        incoming.add(fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.incoming_container, fragment)
                .commitAllowingStateLoss();
    }

    private void addCall(CallInfo call, boolean finishFirst) {
        if (inCall == null) {
            inCall = new InCallFragment();
            // commitNow runs the transaction at once, so the fragment is attached before the call
            // is handed to it below.
            getSupportFragmentManager().beginTransaction().replace(R.id.in_call_container, inCall)
                    .commitNowAllowingStateLoss();
        }
        // ACTION_FINISH_AND_ACCEPT arrives as finishFirst true and goes to addCallAndFinish; other
        // accepts and made calls go to addCallItem.
        if (finishFirst) {
            inCall.addCallAndFinish(call);
        } else {
            inCall.addCallItem(call);
        }
    }

    // IncomingCallFragment

    @Override
    public void onIncommingCallAction(int action, CallInfo call) {
        if (action == IncomingCallFragment.ACTION_DECLINE) {
            SipServiceCommand.declineIncomingCall(this, call.getAccountID(), call.getCallID());
        } else {
            // Any action other than decline accepts: the call is answered at the service and added
            // to the in-call list.
            SipServiceCommand.acceptIncomingCall(this, call.getAccountID(), call.getCallID());
            addCall(call, action == IncomingCallFragment.ACTION_FINISH_AND_ACCEPT);
        }
    }

    @Override
    public void remove(IncomingCallFragment fragment) {
        incoming.remove(fragment);
        // Each removal rechecks idleness: removing the only ringing call's fragment with nothing
        // in progress closes the screen.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        finishIfIdle();
    }

    // ServiceReceiver

    @Override
    public void onIncomingCall(String accountId, int callId, String displayName, String remoteUri,
                               boolean wasIntentHandled) {
        accountID = accountId;
        showIncoming(new CallInfo(accountId, callId, displayName, remoteUri));
    }

    @Override
    public void onCallMade(String accountId, int callId, String number, boolean videoCall,
                           boolean locallyHeld) {
        accountID = accountId;
        // The display name becomes the voicemail label when the dialed number equals the voicemail
        // number saved in preferences, while the remote URI keeps the raw number; e.g. saved and
        // dialed both "*97", the row reads the voicemail string.
        String voicemail = getSharedPreferences("MisPreferencias", MODE_PRIVATE)
                .getString("VoicemailNumber", "");
        addCall(new CallInfo(accountId, callId,
                number.equals(voicemail) ? getString(R.string.voicemail) : number, number), false);
    }

    @Override
    public void onCallFinished(String accountId, int callId, pjsip_inv_state state,
                               pjsip_status_code code, long connectTimestamp, boolean wasMuted,
                               boolean wasOnHold, boolean wasRecording) {
        // A call that ends while still ringing is not in the in-call list; its
        // IncomingCallFragment stays in incoming, so the screen stays open until that fragment is
        // removed.
        if (inCall != null) {
            inCall.removeCallById(callId);
        }
        finishIfIdle();
    }

    @Override
    public void onMissed(String accountId, String remoteUri) {
        // Every ringing fragment is told the missed URI; the loop walks a copy so a fragment
        // calling remove meanwhile does not change the list being walked.
        for (IncomingCallFragment fragment : new ArrayList<>(incoming)) {
            fragment.onCallMissed(remoteUri);
        }
    }

    @Override
    public void onConferenceState(boolean initiated, int confId, int callsCount) {
        if (inCall != null) {
            inCall.onConferenceState(initiated);
        }
    }

    @Override
    public void onMute(int callId, boolean muted) {
        if (inCall != null) {
            inCall.onMuteToggle(callId, muted);
        }
    }

    @Override
    public void onHold(int callId, boolean onHold) {
        if (inCall != null) {
            inCall.onHold(callId, onHold);
        }
    }

    @Override
    public void onRegistration(pjsip_status_code status) {
    }

    @Override
    public void onRecord(boolean active) {
        if (inCall != null) {
            inCall.onRecord(active);
        }
    }

    // InCallFragment

    @Override
    public void startConference(int currentCallID, int lastCallID) {
        SipServiceCommand.startConference(this, accountID, currentCallID, lastCallID);
    }

    @Override
    public void stopConference(int currentCallID, int lastCallID) {
        SipServiceCommand.stopConference(this, accountID, currentCallID, lastCallID);
    }

    @Override
    public void onHangUp(CallInfo call) {
        SipServiceCommand.hangUpCall(this, call.getAccountID(), call.getCallID());
    }

    @Override
    public void onMuteToggle(CallInfo call) {
        SipServiceCommand.toggleCallMute(this, call.getAccountID(), call.getCallID());
    }

    @Override
    public void onHoldToggle(CallInfo call) {
        SipServiceCommand.toggleCallHold(this, call.getAccountID(), call.getCallID());
    }

    /** Asks for the number the call goes to. */
    @Override
    public void onTransfer(final CallInfo call) {
        final EditText number = new EditText(this);
        number.setId(android.R.id.edit);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this).setTitle(R.string.transfer_to).setView(number)
                .setPositiveButton(R.string.transfer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SipServiceCommand.transferCall(CallActivity.this, call.getAccountID(), call.getCallID(),
                                number.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onXferReplaces(int currentCall, int lastCall) {
        SipServiceCommand.attendedTransferCall(this, accountID, currentCall, lastCall);
    }

    @Override
    public void onRecordToggle(CallInfo call, boolean recording) {
        // recording is the current state, so it is inverted to ask for the opposite: true stops
        // recording, false starts it.
        SipServiceCommand.setCallRecording(this, call.getAccountID(), call.getCallID(), !recording);
    }

    /** A dial pad for the next call (the current one has been put on hold). */
    @Override
    public void onAddCallRequest() {
        Dialpad pad = new Dialpad(this);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(pad).create();
        pad.setOnCallKeyListener(new Dialpad.OnCallKeyListener() {
            @Override
            public void onCall(String number) {
                // An empty number keeps the dial pad open; otherwise the dialog closes and the
                // call is placed, its row added on onCallMade.
                if (!number.isEmpty()) {
                    dialog.dismiss();
                    SipServiceCommand.makeCall(CallActivity.this, accountID, number);
                }
            }
        });
        dialog.show();
    }

    /** The in-call status bar gets the network in use, read as ConnectivityMonitor reads it. */
    @Override
    public void onReadyForStatus() {
        // The monitor is not registered for broadcasts; onReceive is called directly with a
        // connectivity action intent, so the in-call fragment gets a reading right now.
        ConnectivityMonitor monitor = new ConnectivityMonitor();
        monitor.setNetworkStateListener(inCall);
        monitor.onReceive(this, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void sendDTMF(int callID, String tone) {
        SipServiceCommand.sendDTMF(this, accountID, callID, tone);
    }

    @Override
    public void hangUpAll() {
        SipServiceCommand.hangUpActiveCalls(this, accountID);
    }

    @Override
    public void displayNotification(ArrayList<CallInfo> calls, String displayName) {
        // Tapping the notification reopens this screen with an intent that has no action, so
        // handle leaves the calls as they are.
        PendingIntent back = PendingIntent.getActivity(this, 0, new Intent(this, CallActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id makes each call replace the previous notification, and onDestroy cancels
        // that same id; the text takes the call count, e.g. 2 for two calls.
        NotificationManagerCompat.from(this).notify(ONGOING_CALL_ID,
                new NotificationCompat.Builder(this, ServiceReceiver.CALL_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_symphony_alfa)
                        .setContentTitle(displayName)
                        .setContentText(getString(R.string.calls_in_progress, calls.size()))
                        .setOngoing(true)
                        .setContentIntent(back)
                        .build());
    }
}
