/*
 * Runs the meetings screen of the main slide menu end to end. It covers login with its error
 * answers, stored meetings shown offline and day navigation. It also covers check-in and check-out
 * with their rules of date, time, distance and offices, cancelling, and the queue that a
 * pull-to-refresh sends. logIn() builds a new address per test, so recorded() can find this test's
 * requests alone in the backend log. at() feeds a location to the fragment's GPS callback before
 * an icon is tapped. setUp pins the default zone so the local clock reads about noon, grants fine
 * location and turns automatic date and time on; tearDown restores the machine's zone.
 */
package com.torrotra.ui.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garderix.m5f.SymphonyMobile.Host;
import com.garderix.m5f.SymphonyMobile.R;
import com.google.android.gms.location.LocationResult;
import com.torrotra.ui.slide.SlideSymphony;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The meetings, each job run from the main screen's meetings row against the backend stand-in:
 * each test logs in as its own copy of a seeded Salesforce user ("name+tag@..."), whose meetings
 * are set around the time of its first request. The host's location reaches GPSTracker's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {
    /**
     * Each row holds an address, a password and a token, in the order submit() takes them.
     */
    private static final String[] VENTAS = {"ventas@garderix.example", "Ventas#2024", "TKN8d2fQ"},
            GERENTE = {"gerente@garderix.example", "Gerente2024", "TKN4a1cZ"};
    /**
     * Latitude and longitude in degrees. JUNTA is a place the office meeting refuses, and SEDE_1
     * an office where it is accepted.
     */
    private static final double[] ALFA = {19.4270, -99.1677}, EPSILON = {19.4361, -99.1910}, ZETA = {19.3600, -99.2700},
            JUNTA = {20.5888, -100.3899}, SEDE_1 = {19.4313569, -99.212726};

    private final Context app = RuntimeEnvironment.getApplication();
    private SlideSymphony main;
    /**
     * The per-test address logIn() builds; recorded() filters the log on it.
     */
    private String user;

    /**
     * Read when the class loads, before any setUp replaces the default, so tearDown can put it
     * back.
     */
    private static final TimeZone MACHINE_ZONE = TimeZone.getDefault();

    @Before
    public void setUp() {
        // The phone's clock shows midday at any hour, so that the meetings set around now and
        // their check-ins fall on one day (the check-out rule compares times of day only).
        long day = 24 * 3600 * 1000;
        // day is 86,400,000 ms, and the offset is half a day minus the milliseconds since UTC
        // midnight. At 15:00 UTC, now % day is 54,000,000, so the offset is -10,800,000 (UTC-3)
        // and the local time is 12:00. The offset always stays within 12 hours, so the int cast
        // cannot overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) (day / 2 - System.currentTimeMillis() % day), "Phone"));
        Host.online();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both automatic settings are on, which check-in requires; single tests switch one off
        // through autoTime.
        autoTime(1, 1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(MACHINE_ZONE);
    }

    /**
     * 1 turns a setting on and 0 off.
     */
    private void autoTime(int time, int zone) {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, time);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, zone);
    }

    /** Opens the meetings row on a new main screen. */
    private void meetingsRow() {
        main = Host.start(SlideSymphony.class, new Intent());
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, SlideSymphony.MEETINGS, SlideSymphony.MEETINGS);
        Host.run(200);
    }

    /**
     * Fills the three login fields and presses login. The answer arrives asynchronously, so
     * callers wait for a dialog or the list.
     */
    private void submit(String name, String password, String token) {
        ((EditText) main.findViewById(R.id.UsuarioSF)).setText(name);
        ((EditText) main.findViewById(R.id.PasswordSF)).setText(password);
        ((EditText) main.findViewById(R.id.tokenSF)).setText(token);
        main.findViewById(R.id.LoginSF).performClick();
    }

    /** Logs in from the meetings row as a new copy of the seeded user, and waits for its meetings. */
    private void logIn(String[] seeded) throws Exception {
        user = seeded[0].replace("@", "+" + System.nanoTime() + "@");
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("SF", "").commit();
        new MeetingTable().clear(); // as the logout of the hidden menu leaves it
        meetingsRow();
        submit(user, seeded[1], seeded[2]);
        // More than one item, because position 0 is a header; position() likewise starts at 1.
        Host.waitFor(() -> list() != null && list().getCount() > 1);
    }

    private MeetingFragment fragment() {
        return (MeetingFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private ListView list() {
        return main.findViewById(R.id.list_gps);
    }

    /** The list position of the meeting with that company, or -1. */
    private int position(String empresa) {
        for (int i = 1; i < list().getAdapter().getCount(); i++) {
            if (((Meeting) list().getAdapter().getItem(i)).getEmpresa().equals(empresa)) return i;
        }
        return -1;
    }

    private Meeting row(String empresa) {
        return (Meeting) list().getAdapter().getItem(position(empresa));
    }

    private ImageView icon(String empresa) {
        // Builds the row's view anew, so the icon shows the meeting's current state; clicking it
        // starts check-in or check-out.
        return list().getAdapter().getView(position(empresa), null, list()).findViewById(R.id.checkin);
    }

    private void at(double[] place) {
        Location l = new Location("fused");
        l.setLatitude(place[0]);
        l.setLongitude(place[1]);
        // Delivers the location straight to the fragment's gps callback, as the fused provider
        // would, so the next tap uses it.
        fragment().gps.onLocationResult(LocationResult.create(Collections.singletonList(l)));
    }

    /** Waits for a dialog showing that text; its texts. */
    private static String dialog(String part) throws Exception {
        // Polls until a shown dialog contains the text, then returns all its texts for further
        // asserts.
        Host.waitFor(() -> Host.dialogText() != null && Host.dialogText().contains(part));
        return Host.dialogText();
    }

    private String dialog(int string) throws Exception {
        return dialog(app.getString(string));
    }

    /** Types a comment into the check-out dialog and presses its next button. */
    private static void comment(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.comentario)).setText(text);
        d.findViewById(R.id.cancel).performClick();
        // 100 ms lets the dialog that follows appear before the caller waits for it.
        Host.run(100);
    }

    /** Checks out at the place with the two comments (what to do next, what was agreed). */
    private void checkOut(String empresa, double[] place, String actions, String agreements) throws Exception {
        // The place must be set before the tap, because the tap reads the last location.
        at(place);
        icon(empresa).performClick();
        dialog("Acciones a Seguir");
        comment(actions);
        dialog("Acuerdos Logrados");
        comment(agreements);
    }

    /** Checks in at Grupo Alfa with no network, so the check-in waits in the queue. */
    private void queueAlfaCheckIn() throws Exception {
        logIn(VENTAS);
        Host.offline();
        at(ALFA);
        icon("Grupo Alfa").performClick();
        // With no network, the check-in is kept as pending on the meeting rather than sent.
        Host.waitFor(() -> row("Grupo Alfa").getBoolCheckInPendiente());
    }

    /** Pulls the meetings list down past its header, as a finger would. */
    private void pull() {
        // Events at t, t + 100 and t + 200 ms drag from y 10 to y 400. dispatchTouchEvent sends
        // them through the list's own touch handling.
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** The backend's record of this user's requests of that kind (2 check-in, 3 check-out, 5 cancel). */
    private String recorded(int request) {
        // Finds the first line starting "meeting <user> request=<n> ". The trailing space keeps
        // request=2 from matching a request=20 line.
        try {
            return Files.readAllLines(Paths.get("stubs/run/backend.log")).stream()
                    .filter(l -> l.startsWith("meeting " + user + " request=" + request + " ")).findFirst().orElse(null);
        } catch (Exception e) {
            // Rethrown unchecked, so recorded() can be used inside waitFor lambdas and assertions
            // without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static boolean noDialogShows() {
        // Dialogs dismissed earlier stay in getShownDialogs, so only isShowing decides.
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    // ---- the jobs

    @Test
    public void logInWithTheServersAnswers() throws Exception {
        // With location denied, login first asks for fine location. After the grant it continues,
        // and the wrong password gets data_again. The blocked account's dialog names it, and the
        // antiguo account gets the actualizar dialog and no list. The seeded user then sees
        // today's meetings, and the address is saved as usuario_GPS.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        meetingsRow();
        submit("ventas@garderix.example", "otra", VENTAS[2]);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Answers the request as the system would, with 0 (PERMISSION_GRANTED) for the one
        // permission.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        dialog(R.string.data_again);
        Host.clickDialog();
        submit("bloqueado.sf@garderix.example", "Bloq2024", "TKN0000");
        dialog("bloqueado");
        Host.clickDialog();
        submit("antiguo@garderix.example", "Antiguo2024", "TKN1111");
        dialog(R.string.actualizar);
        Host.clickDialog();
        assertNull(list());

        submit(VENTAS[0], VENTAS[1], VENTAS[2]);
        Host.waitFor(() -> list() != null && list().getCount() > 1);
        assertEquals(app.getString(R.string.today), ((TextView) main.findViewById(R.id.PFech)).getText().toString());
        // A row joins company and address with " | ".
        assertTrue(Host.texts(list()).contains("Grupo Alfa | Paseo de la Reforma 222, Juarez, Cuauhtemoc, Ciudad de Mexico"));
        assertEquals(VENTAS[0], app.getSharedPreferences("MisPreferencias", 0).getString("usuario_GPS", ""));
    }

    @Test
    public void aRefusedLoginAnsweredAfterTheScreenTurnsShowsNothing() throws Exception {
        meetingsRow();
        List<Runnable> held = new ArrayList<>(); // the login's request goes out once the screen has turned
        // Requests are collected instead of run, so the login cannot finish before the screen is
        // recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        submit(VENTAS[0], "otra", VENTAS[2]);
        main.recreate();
        // Restores the normal executor, then hands the held tasks to the thread pool to run.
        ShadowPausedAsyncTask.reset();
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        Host.waitFor(MeetingsTest::noDialogShows);
    }

    @Test
    public void meetingsAreKeptForOffline() throws Exception {
        logIn(VENTAS);
        // Exactly three meetings are in the table after this login. The offline list below must
        // come from it with no error dialog.
        assertEquals(3, new MeetingTable().getAllMeetings().size());
        Host.offline();
        meetingsRow();
        Host.run(500);
        assertTrue(Host.texts(list()).contains("Grupo Alfa"));
        assertNull(Host.dialogText());
    }

    /**
     * Next moves to the following day with meetings, shown by its date, and is then disabled. Prev
     * returns to today, then to an earlier day that has Hoteles Gamma but not Grupo Alfa, where
     * prev is disabled.
     */
    @Test
    public void dayNavigation() throws Exception {
        logIn(VENTAS);
        TextView day = main.findViewById(R.id.PFech);
        View next = main.findViewById(R.id.next), prev = main.findViewById(R.id.prev);
        next.performClick();
        assertEquals(row("Farmacias Delta").getFecha(), day.getText().toString());
        assertFalse(next.isEnabled());
        prev.performClick();
        assertEquals(app.getString(R.string.today), day.getText().toString());
        prev.performClick();
        assertTrue(position("Hoteles Gamma") > 0);
        assertEquals(-1, position("Grupo Alfa"));
        assertFalse(prev.isEnabled());
    }

    /**
     * The request carries the phone's coordinates, printed as a double, so 19.4270 appears as
     * 19.427. Once sent, the meeting is no longer pending and its icon becomes the checkout
     * drawable.
     */
    @Test
    public void checkIn() throws Exception {
        logIn(VENTAS);
        at(ALFA);
        icon("Grupo Alfa").performClick();
        Host.waitFor(() -> recorded(2) != null);
        assertTrue(recorded(2).contains("Check_in_Latitud=19.427, Check_in_Longitud=-99.1677"));
        Host.run(300);
        assertFalse(row("Grupo Alfa").getBoolCheckInPendiente());
        assertEquals(R.drawable.checkout, shadowOf(icon("Grupo Alfa").getDrawable()).getCreatedFromResId());
        // the stored meetings, Grupo Omega's id differing from Grupo Alfa's only in case, stay apart
        meetingsRow();
        assertTrue(position("Grupo Omega") > 0);
    }

    /**
     * Both comments reach the server under Acciones_a_Seguir and Acuerdos_Logrados, and the icon
     * turns to ok.
     */
    @Test
    public void checkOutWithTwoComments() throws Exception {
        logIn(GERENTE);
        checkOut("Seguros Epsilon", EPSILON, "Llamar el lunes", "Propuesta aceptada");
        Host.waitFor(() -> recorded(3) != null);
        assertTrue(recorded(3).contains("Acciones_a_Seguir=Llamar el lunes, Acuerdos_Logrados=Propuesta aceptada"));
        Host.run(300);
        assertEquals(R.drawable.ok, shadowOf(icon("Seguros Epsilon").getDrawable()).getCreatedFromResId());
    }

    /**
     * For this meeting the check-out also asks whether it was effective; the positive answer sends
     * practaefect=TRUE.
     */
    @Test
    public void effectiveMeetingQuestion() throws Exception {
        logIn(GERENTE);
        checkOut("Prospecto Zeta", ZETA, "Enviar propuesta", "Cliente interesado");
        dialog("¿La cita fue efectiva?");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> recorded(3) != null);
        assertTrue(recorded(3).contains("practaefect=TRUE"));
    }

    /**
     * Tapping a row asks to cancel it. Confirming sends request 5 and drops the meeting, and a
     * refresh from the server does not bring it back.
     */
    @Test
    public void cancelAMeeting() throws Exception {
        logIn(VENTAS);
        list().performItemClick(null, position("Grupo Alfa"), 0);
        dialog(R.string.borrar_cita);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Host.waitFor(() -> recorded(5) != null);
        Host.waitFor(() -> position("Grupo Alfa") < 0);
        assertNotNull(recorded(5));
        pull();
        Host.waitFor(() -> list().getCount() > 1 && noDialogShows());
        assertEquals(-1, position("Grupo Alfa"));
    }

    /**
     * The queued check-in is not sent offline. Once online, a pull sends it, clears its pending
     * flag and leaves the pending table empty.
     */
    @Test
    public void offlineCheckInIsSentOnTheNextRefresh() throws Exception {
        queueAlfaCheckIn();
        assertNull(recorded(2));
        Host.online();
        pull();
        Host.waitFor(() -> recorded(2) != null && noDialogShows());
        assertFalse(row("Grupo Alfa").getBoolCheckInPendiente());
        assertTrue(new MeetingTable().getCheckInPendientes().isEmpty());
    }

    /**
     * A wrong password in the credentials stops the queue send. The refresh ends with data_again,
     * and after dismissing it no dialog remains and the valida panel is visible.
     */
    @Test
    public void credentialsRefusedWhileSendingTheQueueEndTheRefresh() throws Exception {
        queueAlfaCheckIn();
        Host.online();
        // Swaps only the credentials the fragment sends with; the screen stays logged in.
        fragment().credentials = new SFCredentials(user, "otra", VENTAS[2]);
        pull();
        dialog(R.string.data_again);
        Host.clickDialog();
        assertTrue(noDialogShows());
        assertEquals(View.VISIBLE, main.findViewById(R.id.valida).getVisibility());
    }

    /**
     * Three clicks and a long press on the day label open a menu whose first item asks for a
     * password. A dialog then shows this user with its password. The same item later offers exit,
     * which returns to the login form and empties the meeting table, and a new meetings row still
     * shows the login form.
     */
    @Test
    public void hiddenMenuShowsTheCredentialsAndLogsOut() throws Exception {
        logIn(VENTAS);
        TextView day = main.findViewById(R.id.PFech);
        for (int i = 0; i < 3; i++) day.performClick();
        day.performLongClick();
        Host.run(100);
        Menu menu = shadowOf(main).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Dialog pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.dtoc)).setText("<HIDDEN_MENU_PASSWORD>");
        pass.findViewById(R.id.ok_ocul).performClick();
        assertTrue(dialog(user).contains(VENTAS[1]));
        ShadowDialog.getLatestDialog().dismiss();

        day.performLongClick();
        Host.run(100);
        menu = shadowOf(main).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        Host.run(200);
        assertNotNull(main.findViewById(R.id.LoginSF));
        assertTrue(new MeetingTable().getAllMeetings().isEmpty());
        meetingsRow();
        assertNotNull(main.findViewById(R.id.LoginSF));
    }

    // ---- the rules the jobs rest on

    @Test
    public void checkInNeedsAutomaticDateAndTimeButMexicoCityNeedsNoZone() throws Exception {
        // Automatic time off gets the date_time dialog, whose button opens the date settings. With
        // the zone set to America/Mexico_City, automatic time on and automatic zone off, check-in
        // goes through.
        autoTime(0, 1);
        logIn(VENTAS);
        at(ALFA);
        icon("Grupo Alfa").performClick();
        dialog(R.string.date_time);
        Host.clickDialog();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Keeps the zone setUp chose, so the finally block restores it even if a wait fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
            autoTime(1, 0);
            logIn(VENTAS);
            at(ALFA);
            icon("Grupo Alfa").performClick();
            Host.waitFor(() -> recorded(2) != null);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Constructora Beta today and Farmacias Delta on the next day both get dia_no_correspondiente,
     * and neither check-in is sent.
     */
    @Test
    public void checkInOnlyOnTheMeetingsDayWithinAnHour() throws Exception {
        logIn(VENTAS);
        at(ALFA);
        icon("Constructora Beta").performClick();
        dialog(R.string.dia_no_correspondiente);
        Host.clickDialog();
        main.findViewById(R.id.next).performClick();
        icon("Farmacias Delta").performClick();
        dialog(R.string.dia_no_correspondiente);
        // 500 ms gives any request that would have gone out time to reach the log.
        Host.run(500);
        assertNull(recorded(2));
    }

    @Test
    public void checkInWithin100mOfTheMeeting() throws Exception {
        logIn(VENTAS);
        // 0.00135 degrees of latitude is about 150 m (0.00135 x 111,195 m = 150.1 m). That is over
        // the 100 m limit, and the dialog reports 150 metros.
        at(new double[] {ALFA[0] + 0.00135, ALFA[1]});
        icon("Grupo Alfa").performClick();
        assertTrue(dialog(R.string.out_location).contains("(150 metros)"));
        View map = ShadowDialog.getLatestDialog().findViewById(R.id.content_map);
        // The dialog loads a map image for the two places, so the test waits for it to become
        // visible.
        Host.waitFor(() -> map.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) map.findViewById(R.id.image)).getDrawable());
        Host.clickDialog();
        assertNull(recorded(2));
        // 97 m due east counts as 97 m (longitude degrees shrink with the latitude)
        at(new double[] {ALFA[0], ALFA[1] + 97 / (111195 * Math.cos(Math.toRadians(ALFA[0])))});
        icon("Grupo Alfa").performClick();
        Host.waitFor(() -> recorded(2) != null);
    }

    /**
     * The office meeting refuses JUNTA with builds and accepts SEDE_1. While it stays checked in,
     * a check-in at Grupo Alfa is refused with citas_abiertas.
     */
    @Test
    public void officeMeetingsCheckInAtAnOfficeAndOneMeetingIsOpenAtATime() throws Exception {
        logIn(VENTAS);
        at(JUNTA);
        icon("Junta de ventas").performClick();
        dialog(R.string.builds);
        Host.clickDialog();
        at(SEDE_1);
        icon("Junta de ventas").performClick();
        Host.waitFor(() -> recorded(2) != null);
        // 300 ms so the check-in's answer is applied before the next tap.
        Host.run(300);
        at(ALFA);
        icon("Grupo Alfa").performClick();
        dialog(R.string.citas_abiertas);
    }

    /**
     * A meeting without coordinates gets cita_sin_cordenadas. With the GPS provider off, the
     * gps_off dialog's button opens location settings, and no check-in is sent.
     */
    @Test
    public void checkInNeedsCoordinatesOfTheMeetingAndOfThePhone() throws Exception {
        logIn(VENTAS);
        icon("Prospecto Sin Datos").performClick();
        dialog(R.string.cita_sin_cordenadas);
        Host.clickDialog();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        icon("Grupo Alfa").performClick();
        dialog(R.string.gps_off);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(recorded(2));
    }

    /**
     * A check-out right after check-in gets hora_no_correspondiente. An empty comment then gets
     * write_comments, and 256 characters, one past 255, gets characters_max with the count.
     * Dismissing that leaves no dialog and sends no check-out.
     */
    @Test
    public void checkOutTenMinutesAfterCheckInWithCommentsOfUpTo255Characters() throws Exception {
        logIn(VENTAS);
        at(ALFA);
        icon("Grupo Alfa").performClick();
        Host.waitFor(() -> recorded(2) != null);
        Host.run(300);
        icon("Grupo Alfa").performClick();
        dialog(R.string.hora_no_correspondiente);
        Host.clickDialog();

        logIn(GERENTE);
        at(EPSILON);
        icon("Seguros Epsilon").performClick();
        dialog("Acciones a Seguir");
        comment("");
        dialog(R.string.write_comments);
        comment("x".repeat(256));
        dialog(app.getString(R.string.characters_max) + " 256");
        Host.clickDialog();
        Host.run(500);
        assertTrue(noDialogShows());
        assertNull(recorded(3));
    }

    /**
     * Offline, the check-out is queued with the ok_timer icon, and a pull still offline shows
     * error_conection and keeps it queued. Online, a pull sends it with both comments and the icon
     * turns to ok.
     */
    @Test
    public void offlineCheckOutStaysQueuedWithItsCommentsUntilARefreshSendsIt() throws Exception {
        logIn(GERENTE);
        Host.offline();
        checkOut("Seguros Epsilon", EPSILON, "Llamar el lunes", "Propuesta aceptada");
        Host.waitFor(() -> row("Seguros Epsilon").getBoolCheckOutPendiente());
        assertEquals(R.drawable.ok_timer, shadowOf(icon("Seguros Epsilon").getDrawable()).getCreatedFromResId());
        pull();
        dialog(R.string.error_conection);
        Host.clickDialog();
        assertTrue(row("Seguros Epsilon").getBoolCheckOutPendiente());
        Host.online();
        pull();
        Host.waitFor(() -> recorded(3) != null && noDialogShows());
        assertTrue(recorded(3).contains("Acciones_a_Seguir=Llamar el lunes, Acuerdos_Logrados=Propuesta aceptada"));
        assertEquals(R.drawable.ok, shadowOf(icon("Seguros Epsilon").getDrawable()).getCreatedFromResId());
    }

    /**
     * A wrong password in the credentials makes the check-in send fail with data_again. Afterwards
     * the valida panel shows and the citas panel is hidden.
     */
    @Test
    public void credentialsRefusedWhileSendingAreAskedForAgain() throws Exception {
        logIn(VENTAS);
        fragment().credentials = new SFCredentials(user, "otra", VENTAS[2]);
        at(ALFA);
        icon("Grupo Alfa").performClick();
        dialog(R.string.data_again);
        Host.clickDialog();
        assertEquals(View.VISIBLE, main.findViewById(R.id.valida).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.citas).getVisibility());
    }
}
