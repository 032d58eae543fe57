package mx.net.torrotra.symphonycaller.call;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.time.Duration;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.gotev.sipservice.SipService;
import net.gotev.sipservice.SipServiceCommand;
import net.gotev.sipservice.SipServiceConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import mx.net.torrotra.symphonycaller.R;
import mx.net.torrotra.symphonycaller.utils.ServiceReceiver;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest implements SipServiceConstants {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<SipService> service = Robolectric.buildService(SipService.class).create();
    private final List<Intent> commands = new ArrayList<>();
    private String account;

    /** The host's part: SipService gets the intents the app starts it with; broadcasts are delivered. */
    private void pump() {
        shadowOf(getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; shadowOf(getMainLooper()).idle()) {
            commands.add(i);
            service.get().onStartCommand(i, 0, 1);
        }
    }

    /** The network's part: what a far end would make the SIP service see. */
    private void network(String action, int callId, String remoteUri) {
        service.get().onStartCommand(new Intent(action).putExtra(PARAM_ACCOUNT_ID, account)
                .putExtra(PARAM_CALL_ID, callId).putExtra(PARAM_REMOTE_URI, remoteUri)
                .putExtra(PARAM_DISPLAY_NAME, "Ana"), 0, 1);
        pump();
    }

    private Intent lastCommand() {
        return commands.get(commands.size() - 1);
    }

    private ActivityController<CallActivity> launch(Intent intent) {
        ActivityController<CallActivity> c = Robolectric.buildActivity(CallActivity.class, intent).setup();
        pump();
        return c;
    }

    private ActivityController<CallActivity> call(String number) {
        return launch(new Intent(app, CallActivity.class).setAction("call")
                .putExtra("accountID", account).putExtra("phoneNumber", number));
    }

    private String row(CallActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.callRV);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(position).findViewById(R.id.call_name)).getText().toString();
    }

    /** The device's active network, as ConnectivityManager tells it (null: none). */
    private void connected(int type, String name) {
        NetworkInfo info = name == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        if (info != null) {
            ReflectionHelpers.setField(info, "mTypeName", name);
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    @Before
    public void setAccount() {
        connected(ConnectivityManager.TYPE_WIFI, "WIFI");
        Bundle provisioning = new Bundle();
        provisioning.putString("sip_username", "5512345678");
        provisioning.putString("REALM", "sip.example");
        account = SipServiceCommand.setAccount(app, provisioning);
        pump();
        commands.clear();
    }

    @After
    public void dropReceiver() {
        ServiceReceiver.getInstance().unregister(app);
    }

    private String sent() {
        StringBuilder out = new StringBuilder();
        for (Intent i : commands) {
            out.append(out.length() == 0 ? "" : ", ").append(i.getAction()).append(' ').append(i.getIntExtra(PARAM_CALL_ID, -1));
            for (String extra : new String[] {PARAM_NUMBER, PARAM_CALL_ID_2, PARAM_FLAG}) {
                if (i.hasExtra(extra)) {
                    out.append(' ').append(i.getExtras().get(extra));
                }
            }
        }
        commands.clear();
        return out.toString();
    }

    private void click(View v) {
        v.performClick();
        pump();
    }

    private void touch(View key) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        pump();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** An answered outgoing call to 5550001 (call 1), commands cleared. */
    private CallActivity inCall() {
        CallActivity a = call("5550001").get();
        network(ACTION_REMOTE_ANSWER, 1, null);
        commands.clear();
        return a;
    }

    /** A second call, 777 (call 2), added from the in-call screen and answered. */
    private void addCall(CallActivity a) {
        click(a.findViewById(R.id.btnAdd));
        Dialog pad = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            touch(pad.findViewById(R.id.n7));
        }
        click(pad.findViewById(R.id.btn_call));
        network(ACTION_REMOTE_ANSWER, 2, null);
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private void incomingCall() {
        network(ACTION_REMOTE_INCOMING_CALL, -1, "sip:5557777@sip.example");
    }

    private ServiceReceiver mainScreenListening() {
        ServiceReceiver receiver = ServiceReceiver.getInstance();
        receiver.register(app);
        receiver.setStateListener(new ServiceReceiver.OnServiceStateListener() {
            public void onRegistration(pjsip_status_code status) {
            }

            public void onStackStatus(boolean active) {
            }
        });
        return receiver;
    }

    @Test
    public void outgoingCallShowsTheInCallScreenUntilTheFarEndHangsUp() {
        CallActivity a = call("5550001").get();
        assertEquals("makeCall -1 5550001", sent());
        assertEquals("5550001", row(a, 0));
        network(ACTION_REMOTE_ANSWER, 1, null);
        assertFalse(a.isFinishing());
        network(ACTION_REMOTE_HANG_UP, 1, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void muteHoldAndKeypadDtmfOnTheCall() {
        CallActivity a = inCall();
        Button mute = a.findViewById(R.id.btnMute), hold = a.findViewById(R.id.btnHold);
        click(mute);
        click(hold);
        assertEquals("toggleMute 1, toggleHold 1", sent());
        assertEquals(a.getColor(R.color.white), mute.getCurrentTextColor());
        assertEquals(a.getColor(R.color.white), hold.getCurrentTextColor());
        click(mute);
        assertEquals(a.getColor(R.color.blue), mute.getCurrentTextColor());
        commands.clear();
        click(a.findViewById(R.id.btnKey));
        Dialog keys = ShadowDialog.getLatestDialog();
        touch(keys.findViewById(R.id.key5));
        touch(keys.findViewById(R.id.keyPound));
        assertEquals("sendDtmf 1 5, sendDtmf 1 #", sent());
        assertEquals("5#", text(keys.getWindow().getDecorView(), R.id.key_display));
        for (int i = 0; i < 9; i++) {
            touch(keys.findViewById(R.id.key1));
        }
        assertEquals("1", text(keys.getWindow().getDecorView(), R.id.key_display));
        click(keys.findViewById(R.id.btn_hide));
        assertFalse(keys.isShowing());
    }

    @Test
    public void speakerAndRecordingOfTheCall() throws Exception {
        CallActivity a = inCall();
        AudioManager audio = a.getSystemService(AudioManager.class);
        assertFalse(audio.isSpeakerphoneOn());
        click(a.findViewById(R.id.btnSpeaker));
        assertTrue(audio.isSpeakerphoneOn());
        click(a.findViewById(R.id.btnSpeaker));
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        Button record = a.findViewById(R.id.btnRecord);
        click(record);
        assertEquals("Grabando", record.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(record);
        assertEquals("setRecording 1 true, setRecording 1 false", sent());
        assertEquals("Grabar", record.getText().toString());
        File[] records = new File(app.getExternalFilesDir(null), "records").listFiles();
        assertTrue(records[0].length() >= 44 + 2 * 16000);
    }

    @Test
    public void blindTransferSendsTheCallToTheNumberGiven() {
        CallActivity a = inCall();
        click(a.findViewById(R.id.btnTransfer));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(android.R.id.edit)).setText("5559999");
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("transferCall 1 5559999", sent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void attendedTransferJoinsTheTwoCalls() {
        CallActivity a = inCall();
        addCall(a);
        commands.clear();
        click(a.findViewById(R.id.btnTransfer));
        assertTrue(sent().startsWith("attendedTransfer 2 1"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void addedCallJoinsAndSplitsAConferenceThenHangUpAllEndsBoth() {
        CallActivity a = inCall();
        addCall(a);
        assertEquals("toggleHold 1, makeCall -1 777", sent());
        assertEquals("777", row(a, 1));
        Button add = a.findViewById(R.id.btnAdd);
        assertEquals("Unir", add.getText().toString());
        click(add);
        assertEquals("startConference 2 1", sent());
        assertEquals("Separar", add.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btnHold).getVisibility());
        click(add);
        assertEquals("stopConference 2 1", sent());
        assertEquals("Unir", add.getText().toString());
        click(add);
        click(a.findViewById(R.id.btnFinish));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 2, 2);
        pump();
        assertTrue(sent().endsWith("hangUpCalls -1"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void choosingTheHeldCallResumesItAndHangingUpOneLeavesTheOther() {
        CallActivity a = inCall();
        addCall(a);
        commands.clear();
        RecyclerView list = a.findViewById(R.id.callRV);
        click(list.getChildAt(0));
        assertEquals("toggleHold 2, toggleHold 1", sent());
        click(a.findViewById(R.id.btnFinish));
        assertEquals("hangUpCall 1, toggleHold 2", sent());
        assertEquals("777", row(a, 0));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void incomingCallWithTheMainScreenUpOpensTheIncomingScreenToAccept() {
        mainScreenListening();
        incomingCall();
        Intent hic = shadowOf(app).getNextStartedActivity();
        assertEquals("hic", hic.getAction());
        CallActivity a = launch(hic).get();
        assertEquals("Ana", text(a.findViewById(R.id.incoming_container), R.id.tvcaller));
        click(a.findViewById(R.id.btnaccept));
        assertEquals("acceptIncomingCall 1", sent());
        assertEquals("Ana", row(a, 0));
        assertNull(a.findViewById(R.id.tvcaller));
    }

    @Test
    public void incomingCallDeclinedOnTheIncomingScreen() {
        ShadowKeyguardManager.class.cast(shadowOf(app.getSystemService(KeyguardManager.class)))
                .setinRestrictedInputMode(true);
        ServiceReceiver.getInstance().register(app);
        incomingCall();
        CallActivity a = launch(shadowOf(app).getNextStartedActivity()).get();
        click(a.findViewById(R.id.btndecline));
        assertEquals("declineIncomingCall 1", sent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void incomingCallWithNoScreenIsANotificationToRejectOrAccept() {
        ServiceReceiver.getInstance().register(app);
        incomingCall();
        incomingCall();
        Notification first = notification(10), second = notification(11);
        assertEquals("Ana", second.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Aceptar", second.actions[0].title.toString());
        assertEquals("Rechazar", second.actions[1].title.toString());
        service.get().onStartCommand(shadowOf(second.actions[1].actionIntent).getSavedIntent(), 0, 1);
        pump();
        assertNull(notification(11));
        CallActivity a = launch(shadowOf(first.actions[0].actionIntent).getSavedIntent()).get();
        assertEquals("acceptIncomingCall 1", sent());
        assertEquals("Ana", row(a, 0));
        assertNull(notification(10));
    }

    @Test
    public void finishAndAcceptHangsUpTheCallInProgress() {
        CallActivity a = inCall();
        incomingCall();
        click(a.findViewById(R.id.btnfinish_accept));
        assertEquals("acceptIncomingCall 2, hangUpCall 1, toggleHold 1", sent());
        assertEquals("Ana", row(a, 0));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.callRV)).getAdapter().getItemCount());
    }

    @Test
    public void missedCallClosesTheIncomingScreenOrWithdrawsTheNotification() {
        mainScreenListening();
        incomingCall();
        CallActivity a = launch(shadowOf(app).getNextStartedActivity()).get();
        network(ACTION_REMOTE_HANG_UP, 1, null);
        assertTrue(a.isFinishing());
        a.finish();
        ServiceReceiver.getInstance().unregister(app);
        ServiceReceiver.getInstance().register(app);
        incomingCall();
        assertNotNull(notification(10));
        network(ACTION_REMOTE_HANG_UP, 2, null);
        assertNull(notification(10));
    }

    @Test
    public void voicemailNotificationCallsTheVoicemailNumber() {
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("VoicemailNumber", "5550100").commit();
        ServiceReceiver.getInstance().register(app);
        app.sendBroadcast(new Intent(ACTION_EVENT).putExtra(PARAM_EVENT, EVENT_VOICEMAIL_COUNT)
                .putExtra(PARAM_ACCOUNT_ID, account).putExtra(PARAM_COUNT, 3));
        pump();
        Notification voicemail = notification(2);
        assertEquals("Mensajes: 3", voicemail.extras.getString(Notification.EXTRA_TEXT));
        CallActivity a = launch(shadowOf(voicemail.contentIntent).getSavedIntent()).get();
        assertEquals("makeCall -1 5550100", sent());
        assertEquals("Buzón de voz", row(a, 0));
        assertEquals(View.GONE, a.findViewById(R.id.btnRecord).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnTransfer).getVisibility());
    }

    @Test
    public void registrationRefusedAsUnavailableRestartsTheStack() {
        ServiceReceiver.getInstance().register(app);
        app.sendBroadcast(new Intent(ACTION_EVENT).putExtra(PARAM_EVENT, EVENT_REGISTRATION)
                .putExtra(PARAM_ACCOUNT_ID, account).putExtra(PARAM_STATUS, pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE));
        pump();
        assertEquals("restartSipStack -1", sent());
    }

    @Test
    public void callRefusedAsUnavailableSaysSo() {
        CallActivity a = call("5550001").get();
        service.get().onStartCommand(new Intent(ACTION_REMOTE_HANG_UP).putExtra(PARAM_CALL_ID, 1)
                .putExtra(PARAM_STATUS, pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE), 0, 1);
        pump();
        assertEquals("Servicio no disponible", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void inCallStatusBarFollowsTheNetworkAndMovesTheCallToWifi() {
        connected(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        CallActivity a = inCall();
        View bar = a.findViewById(R.id.call_status);
        assertEquals("En línea", text(bar, R.id.online_s));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pump();
        connected(ConnectivityManager.TYPE_WIFI, "WIFI");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pump();
        assertEquals("En línea", text(bar, R.id.online_s));
        assertEquals("toggleHold 1", sent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pump();
        assertEquals("toggleHold 1", sent());
    }
}
