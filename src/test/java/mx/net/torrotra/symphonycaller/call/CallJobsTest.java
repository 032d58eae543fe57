package mx.net.torrotra.symphonycaller.call;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garderix.m5f.SymphonyMobile.Host;
import com.torrotra.ui.slide.SlideSymphony;

import net.gotev.sipservice.SipService;
import net.gotev.sipservice.SipServiceConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mx.net.torrotra.symphonycaller.R;
import mx.net.torrotra.symphonycaller.utils.ServiceReceiver;

/**
 * The calling jobs, from the main screen: it gets the provisioning bundle, sets the SIP account and
 * shows the dial pad. The test is the host (SipService gets the intents the app starts it with)
 * and the network (a far end calls, answers or hangs up).
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest implements SipServiceConstants {
    private static final String ACCOUNT = "sip:5512345678@sip.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<SipService> service = Robolectric.buildService(SipService.class).create();
    private final List<Intent> commands = new ArrayList<>();
    private ActivityController<SlideSymphony> mainScreen;
    private ActivityController<CallActivity> callScreen;
    private SlideSymphony main;

    @Before
    public void startMainScreen() {
        ReflectionHelpers.setStaticField(ServiceReceiver.class, "instance", null);
        connected(ConnectivityManager.TYPE_WIFI, "WIFI");
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("VoicemailNumber", "5550100")
                .putString("DisplayName", "Laura").putString("DisNum", "5512345678").commit();
        Bundle provisioning = new Bundle();
        provisioning.putString("sip_username", "5512345678");
        provisioning.putString("REALM", "sip.example");
        mainScreen = Robolectric.buildActivity(SlideSymphony.class, new Intent().putExtra("bundle", provisioning)).setup();
        main = mainScreen.get();
        pump();
        assertEquals("setAccount -1", sent());
    }

    /** SipService gets the intents the app started it with, and its broadcasts are delivered. */
    private void pump() {
        shadowOf(getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; shadowOf(getMainLooper()).idle()) {
            commands.add(i);
            service.get().onStartCommand(i, 0, 1);
        }
    }

    /** What a far end makes the SIP service see. */
    private void network(String action, int callId) {
        service.get().onStartCommand(new Intent(action).putExtra(PARAM_ACCOUNT_ID, ACCOUNT).putExtra(PARAM_CALL_ID, callId)
                .putExtra(PARAM_REMOTE_URI, "sip:5557777@sip.example").putExtra(PARAM_DISPLAY_NAME, "Ana"), 0, 1);
        pump();
    }

    private void incomingCall() {
        network(ACTION_REMOTE_INCOMING_CALL, -1);
    }

    /** The device's active network. */
    private void connected(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** The commands SipService got since the last look: "action callId extras...". */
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

    private CallActivity launch(Intent intent) {
        callScreen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        pump();
        return callScreen.get();
    }

    private CallActivity follow(Activity from) {
        return launch(shadowOf(from).getNextStartedActivity());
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

    private void dial(View pad, String number) {
        for (char digit : number.toCharArray()) {
            touch(pad.findViewById(app.getResources().getIdentifier("n" + digit, "id", app.getPackageName())));
        }
        click(pad.findViewById(R.id.btn_call));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String row(CallActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.callRV);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return text(list.getChildAt(position), R.id.call_name);
    }

    private int calls(CallActivity a) {
        return ((RecyclerView) a.findViewById(R.id.callRV)).getAdapter().getItemCount();
    }

    /** An outgoing call to 5550001 from the main screen's dial pad (call 1), answered. */
    private CallActivity inCall() {
        dial(main.findViewById(R.id.dialpad), "5550001");
        CallActivity a = follow(main);
        network(ACTION_REMOTE_ANSWER, 1);
        commands.clear();
        return a;
    }

    /** A second call, to 777 (call 2), added from the in-call screen and answered. */
    private void addCall(CallActivity a) {
        click(a.findViewById(R.id.btnAdd));
        dial(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "777");
        network(ACTION_REMOTE_ANSWER, 2);
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private void closeMainScreen() {
        mainScreen.pause().stop().destroy();
    }

    @Test
    public void dialledNumberIsCalledAndShownUntilTheFarEndHangsUp() {
        assertEquals("Laura | 5512345678 | En línea", Host.texts(main.findViewById(R.id.status_dial)));
        View pad = main.findViewById(R.id.dialpad);
        dial(pad, "5550001");
        assertEquals("", text(pad, R.id.numberText));
        CallActivity a = follow(main);
        assertEquals("makeCall -1 5550001", sent());
        assertEquals("5550001", row(a, 0));
        network(ACTION_REMOTE_ANSWER, 1);
        assertFalse(a.isFinishing());
        network(ACTION_REMOTE_HANG_UP, 1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void dialPadTypesReplacesZeroWithPlusDeletesAndCallsNothingWhenEmpty() {
        View pad = main.findViewById(R.id.dialpad);
        View delete = pad.findViewById(R.id.backpace);
        assertEquals(View.GONE, delete.getVisibility());
        touch(pad.findViewById(R.id.n5));
        touch(pad.findViewById(R.id.n0));
        pad.findViewById(R.id.n0).performLongClick();
        assertEquals("5+", text(pad, R.id.numberText));
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        click(delete);
        assertEquals("5", text(pad, R.id.numberText));
        delete.performLongClick();
        delete.performClick();
        assertEquals("", text(pad, R.id.numberText));
        assertEquals(View.GONE, delete.getVisibility());
        click(pad.findViewById(R.id.btn_call));
        assertNull(shadowOf(main).getNextStartedActivity());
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
    public void speakerAndRecordingOfTheCall() {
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
    }

    @Test
    public void speakerPressedOnHeadsetAudioMovesTheCallToTheEarpiece() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setBluetoothScoOn(true);
        CallActivity a = inCall();
        click(a.findViewById(R.id.btnSpeaker));
        assertFalse(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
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
    public void tappingTheSelectedCallKeepsItAndAttendedTransferJoinsTheTwoCalls() {
        CallActivity a = inCall();
        addCall(a);
        commands.clear();
        click(((RecyclerView) a.findViewById(R.id.callRV)).getChildAt(1));
        assertEquals("", sent());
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
        click(((RecyclerView) a.findViewById(R.id.callRV)).getChildAt(0));
        assertEquals("toggleHold 2, toggleHold 1", sent());
        click(a.findViewById(R.id.btnFinish));
        assertEquals("hangUpCall 1, toggleHold 2", sent());
        assertEquals("777", row(a, 0));
        assertEquals(1, calls(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void incomingCallOpensTheIncomingScreenToAccept() {
        incomingCall();
        Intent hic = shadowOf(app).getNextStartedActivity();
        assertEquals("hic", hic.getAction());
        CallActivity a = launch(hic);
        assertEquals("Ana", text(a.findViewById(R.id.incoming_container), R.id.tvcaller));
        click(a.findViewById(R.id.btnaccept));
        assertEquals("acceptIncomingCall 1", sent());
        assertEquals("Ana", row(a, 0));
        assertNull(a.findViewById(R.id.tvcaller));
    }

    @Test
    public void incomingCallOnALockedScreenOpensTheIncomingScreenToDecline() {
        closeMainScreen();
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        incomingCall();
        CallActivity a = launch(shadowOf(app).getNextStartedActivity());
        click(a.findViewById(R.id.btndecline));
        assertEquals("declineIncomingCall 1", sent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void incomingCallWithNoScreenIsANotificationToRejectOrAccept() {
        closeMainScreen();
        incomingCall();
        incomingCall();
        Notification first = notification(10), second = notification(11);
        assertEquals("Ana", second.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Aceptar", second.actions[0].title.toString());
        assertEquals("Rechazar", second.actions[1].title.toString());
        service.get().onStartCommand(shadowOf(second.actions[1].actionIntent).getSavedIntent(), 0, 1);
        pump();
        assertNull(notification(11));
        CallActivity a = launch(shadowOf(first.actions[0].actionIntent).getSavedIntent());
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
        assertEquals(1, calls(a));
    }

    @Test
    public void missedCallClosesTheIncomingScreenOrWithdrawsTheNotification() {
        incomingCall();
        CallActivity a = launch(shadowOf(app).getNextStartedActivity());
        network(ACTION_REMOTE_HANG_UP, 1);
        assertTrue(a.isFinishing());
        callScreen.pause().stop().destroy();
        closeMainScreen();
        incomingCall();
        assertNotNull(notification(10));
        network(ACTION_REMOTE_HANG_UP, 2);
        assertNull(notification(10));
    }

    @Test
    public void voicemailRowAndVoicemailNotificationCallTheVoicemailNumber() {
        ((ListView) main.findViewById(com.garderix.m5f.SymphonyMobile.R.id.list_slidermenu)).performItemClick(null, 4, 4);
        CallActivity a = follow(main);
        assertEquals("makeCall -1 5550100", sent());
        assertEquals("Buzón de voz", row(a, 0));
        assertEquals(View.GONE, a.findViewById(R.id.btnRecord).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnTransfer).getVisibility());
        service.get().onStartCommand(new Intent(ACTION_REMOTE_VOICEMAIL_COUNT).putExtra(PARAM_ACCOUNT_ID, ACCOUNT)
                .putExtra(PARAM_COUNT, 3), 0, 1);
        pump();
        Notification voicemail = notification(2);
        assertEquals("Mensajes: 3", voicemail.extras.getString(Notification.EXTRA_TEXT));
        launch(shadowOf(voicemail.contentIntent).getSavedIntent());
        assertEquals("makeCall -1 5550100", sent());
    }

    @Test
    public void registrationRefusedAsUnavailableRestartsTheStack() {
        View bar = main.findViewById(R.id.status_dial);
        app.sendBroadcast(new Intent(ACTION_EVENT).putExtra(PARAM_EVENT, EVENT_REGISTRATION).putExtra(PARAM_ACCOUNT_ID, ACCOUNT)
                .putExtra(PARAM_STATUS, pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE));
        shadowOf(getMainLooper()).idle();
        assertEquals("Desconectado", text(bar, R.id.online_s));
        pump();
        assertEquals("restartSipStack -1", sent());
        assertEquals("En línea", text(bar, R.id.online_s));
    }

    @Test
    public void callRefusedAsUnavailableSaysSo() {
        dial(main.findViewById(R.id.dialpad), "5550001");
        CallActivity a = follow(main);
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
        assertEquals("toggleHold 1", sent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pump();
        assertEquals("toggleHold 1", sent());
    }

    @Test
    public void callEndingRightAfterAMoveToWifiStopsWatchingTheNetwork() {
        connected(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        inCall();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pump();
        connected(ConnectivityManager.TYPE_WIFI, "WIFI");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pump();
        network(ACTION_REMOTE_HANG_UP, 1);
        callScreen.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pump();
        assertEquals("toggleHold 1", sent());
        closeMainScreen();
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(shadowOf(app.getSystemService(TelephonyManager.class)),
                "phoneStateRegistrations")).isEmpty());
    }
}
