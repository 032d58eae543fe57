/*
 * Opens rows of the main slide screen's menu and checks the screen each row shows. The call
 * history is tested with its filters, pull-to-refresh, tap-to-call and error answers. Recordings
 * on external storage are played through the shadow media player and deleted. Settings switches
 * and the ringtone picker are checked for what they store, and avatars for their download rule.
 * setUp fixes callLogSlide's static once and last_type_call fields and logs in a user with calls
 * on the server, so each history test starts from the same state. menuRow starts a new main screen
 * and clicks a row. history() then waits for the list to fill.
 */
package com.torrotra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garderix.m5f.SymphonyMobile.Host;
import com.garderix.m5f.SymphonyMobile.R;
import com.garderix.m5f.SymphonyMobile.SplashSymphony;
import com.torrotra.ui.callhistory.callLogSlide;
import com.torrotra.ui.settings.DownloadAvatar;
import com.torrotra.ui.slide.SlideSymphony;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import net.gotev.sipservice.SipService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Call history, recordings, settings and avatars, from the main screen's menu rows, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.online();
        SlideSymphony.slideSymphony = null;
        // Static fields outlive a single screen, so they are set before any main screen is
        // started.
        ReflectionHelpers.setStaticField(callLogSlide.class, "once", true);
        ReflectionHelpers.setStaticField(callLogSlide.class, "last_type_call", '3');
        prefs = app.getSharedPreferences("MisPreferencias", 0);
        prefs.edit().putString("user", "laura.mendez@garderix.example").putString("pass", "Sol%212024")
                .putString("REALM", "symphony.example").commit();
    }

    private SlideSymphony menuRow(int row) {
        return show(Host.start(SlideSymphony.class, new Intent()), row);
    }

    /**
     * Clicks a row by position, using the position as its id too, then runs the looper 200 ms so
     * the row's screen is shown and its first load starts. The activity is returned so calls
     * chain, as show(show(main, DIAL), HISTORY) does.
     */
    private static SlideSymphony show(SlideSymphony main, int row) {
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, row, row);
        Host.run(200);
        return main;
    }

    /**
     * Position 0 of the adapter is the pull-to-refresh header, so a list showing rows calls has
     * rows + 1 items. history(main, 2) waits for a count of 3.
     */
    private ListView history(SlideSymphony main, int rows) throws Exception {
        ListView list = main.findViewById(R.id.refresh_list);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
        return list;
    }

    /**
     * Renders a new view for the position and joins all its texts, so a row can be matched by any
     * of them.
     */
    private static String row(ListView list, int position) {
        return Host.texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * Counts successful call-log requests (type=4&request=5). Tests compare counts before and
     * after an action to prove exactly one more request went out.
     */
    private static long callLogRequests() throws Exception {
        return Files.readAllLines(Paths.get("stubs/run/backend.log")).stream()
                .filter(l -> l.contains("type=4&request=5") && l.endsWith(" 200")).count();
    }

    /**
     * The opening view lists two calls, "all" shows four, and "miss" brings back the same two. In
     * the options menu the item of the active filter is hidden: missed at first, received once
     * received is chosen, when the list shows one call.
     */
    @Test
    public void historyListsTheServerCallsWithItsFilters() throws Exception {
        SlideSymphony main = menuRow(SlideSymphony.HISTORY);
        ListView list = history(main, 2);
        assertTrue(row(list, 1).contains("5598765432"));
        assertTrue(row(list, 1).contains("2025-03-12 18:05:00"));
        assertTrue(row(list, 2).contains("Carlos Ruiz"));
        main.findViewById(R.id.all).performClick();
        history(main, 4);
        assertTrue(row(list, 2).contains("Carlos Ruiz"));
        assertTrue(row(list, 4).contains("Carlos Ruiz"));
        main.findViewById(R.id.miss).performClick();
        history(main, 2);

        Menu menu = shadowOf(main).getOptionsMenu();
        assertFalse(menu.findItem(R.id.filter_missed).isVisible());
        menu.performIdentifierAction(R.id.filter_received, 0);
        history(main, 1);
        assertTrue(row(list, 1).contains("Ana Torres"));
        assertFalse(menu.findItem(R.id.filter_received).isVisible());
        menu.performIdentifierAction(R.id.filter_placed, 0);
        history(main, 1);
        // The placed filter shows a single call, told apart by its time.
        assertTrue(row(list, 1).contains("2025-03-12 16:45:00"));
    }

    /**
     * A 390-pixel drag down the list switches the header to the refreshing text and sends one more
     * call-log request. The header then returns to the pull text, with the same two calls listed.
     */
    @Test
    public void pullToRefreshLoadsTheHistoryAgain() throws Exception {
        SlideSymphony main = menuRow(SlideSymphony.HISTORY);
        ListView list = history(main, 2);
        long before = callLogRequests();
        long t = SystemClock.uptimeMillis();
        // The three events share one timestamp; the move from y 10 to y 400 is the pull distance.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.refreshing), header.getText().toString());
        Host.waitFor(() -> callLogRequests() == before + 1);
        // 300 ms more lets the list apply the answer and reset the header after the request is
        // logged.
        Host.run(300);
        assertEquals(app.getString(R.string.pull_to_refresh), header.getText().toString());
        history(main, 2);
    }

    @Test
    public void tappingAnEntryCallsItsNumber() throws Exception {
        SlideSymphony main = menuRow(SlideSymphony.HISTORY);
        ListView list = history(main, 2);
        // Drops screens started so far, so the next started activity is the one the tap starts.
        shadowOf(main).clearNextStartedActivities();
        // Position 2 is the second call, since the header sits at 0. Its number is sent with
        // action "call" in the phoneNumber extra.
        list.performItemClick(null, 2, 0);
        Intent call = Host.next(main, 1000);
        assertEquals("5512345679", call.getStringExtra("phoneNumber"));
        assertEquals("call", call.getAction());
    }

    @Test
    public void historyShowsACallTimedInWholeSeconds() throws Exception {
        // This user's log holds one call, shown with its time in whole seconds, 08:20:00.
        prefs.edit().putString("user", "carlos.ruiz@garderix.example").putString("pass", "Luna2024").commit();
        ListView list = history(menuRow(SlideSymphony.HISTORY), 1);
        assertTrue(row(list, 1).contains("2025-03-13 08:20:00"));
    }

    /**
     * A wrong password gives 407, empties the stored password and starts the splash screen. A
     * blocked user gives 410. A user with no calls shows the empty view and no dialog. The last
     * part checks that leaving the history row and coming back sends a new request each time.
     */
    @Test
    public void historyErrorAnswers() throws Exception {
        prefs.edit().putString("pass", "mal").commit();
        SlideSymphony disconnected = menuRow(SlideSymphony.HISTORY);
        assertTrue(Host.awaitDialog(10000).contains(app.getString(R.string.error_407_message)));
        Host.clickDialog();
        assertEquals(SplashSymphony.class.getName(), Host.next(disconnected, 1000).getComponent().getClassName());
        assertEquals("", prefs.getString("pass", "x"));

        prefs.edit().putString("user", "bloqueado@garderix.example").putString("pass", "Bloq2024").commit();
        menuRow(SlideSymphony.HISTORY);
        assertTrue(Host.awaitDialog(10000).contains(app.getString(R.string.error_410_message)));
        Host.clickDialog();

        prefs.edit().putString("user", "nadie@garderix.example").commit();
        SlideSymphony main = menuRow(SlideSymphony.HISTORY);
        // 3 s lets the request answer before checking that it raised no dialog.
        Host.run(3000);
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.empty).getVisibility());
        assertNull(Host.dialogText());

        // after a failed load, and after one that finds no calls, the row asks the server again
        prefs.edit().putString("user", "ana.torres@garderix.example").putString("pass", "Mar2024").commit();
        long before = callLogRequests();
        // Each trip to DIAL and back to HISTORY must add exactly one request: the count goes from
        // before to before + 1, then to before + 2.
        show(show(main, SlideSymphony.DIAL), SlideSymphony.HISTORY);
        Host.waitFor(() -> callLogRequests() == before + 1);
        show(show(main, SlideSymphony.DIAL), SlideSymphony.HISTORY);
        Host.waitFor(() -> callLogRequests() == before + 2);
    }

    /**
     * A file named 20250310_0915_30.wav is listed as "20250310 09:15:30". Playing it shows its
     * 5000 ms length as 0:05. Confirming the long-press delete removes both the file and the row.
     */
    @Test
    public void recordingsAreListedPlayedAndDeleted() throws Exception {
        File records = new File(app.getExternalFilesDir(null), "records");
        records.mkdirs();
        File file = new File(records, "20250310_0915_30.wav");
        // 64 zero bytes suffice, because the shadow media player takes the duration from the
        // MediaInfo registered next, not from the file.
        Files.write(file.toPath(), new byte[64]);
        // MediaInfo(5000, 0) means a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        SlideSymphony main = menuRow(SlideSymphony.RECORDS);
        ListView list = main.findViewById(R.id.listafiles);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("20250310 09:15:30", Host.texts(list.getAdapter().getView(0, null, list)));

        list.performItemClick(null, 0, 0);
        main.findViewById(R.id.btnPlay).performClick();
        Host.run(300);
        assertEquals("0:05", ((TextView) main.findViewById(R.id.songTotalDurationLabel)).getText().toString());

        // Calls the long-click listener directly, as a long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * One recording plays and the other throws when opened. The player of the first must reach END
     * once the second is tapped. The player of the last tap must reach END when another menu row
     * replaces the screen.
     */
    @Test
    public void recordingsTappedInTurnReleaseTheirPlayers() throws Exception {
        File records = new File(app.getExternalFilesDir(null), "records");
        records.mkdirs();
        File good = new File(records, "20250311_1000_00.wav"), broken = new File(records, "20250311_1100_00.wav");
        Files.write(good.toPath(), new byte[64]);
        Files.write(broken.toPath(), new byte[64]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(good.getPath())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Setting this data source on a player throws the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(broken.getPath())), new IOException("unreadable"));
        SlideSymphony main = menuRow(SlideSymphony.RECORDS);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ListView list = main.findViewById(R.id.listafiles);
        // The listing order of the two files isn't fixed, so g is the position of the playable one
        // and 1 - g that of the other.
        int g = Host.texts(list.getAdapter().getView(0, null, list)).equals("20250311 10:00:00") ? 0 : 1;

        list.performItemClick(null, g, 0);
        main.findViewById(R.id.btnPlay).performClick();
        Host.run(300);
        // Reads the fragment's "mp" field to check later that this player was released.
        MediaPlayer played = ReflectionHelpers.getField(screen, "mp");
        // the highlighted row's view, recycled for the other row, loses the highlight
        assertNull(list.getAdapter().getView(1 - g, list.getAdapter().getView(g, null, list), list).getBackground());

        // a file that can't be opened while the progress ticks, then another screen
        list.performItemClick(null, 1 - g, 0);
        Host.run(300);
        // END is the shadow's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        list.performItemClick(null, g, 0);
        MediaPlayer last = ReflectionHelpers.getField(screen, "mp");
        show(main, SlideSymphony.SETTINGS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    /**
     * Each switch writes its preference at once. Every assertion's default is the opposite of the
     * expected value, so each proves a write. The ringtone row opens the system picker, stores the
     * pick under "ringtone" in the SIP service's preferences, and offers it as the existing tone
     * next time. About shows the version and closes on its accept button.
     */
    @Test
    public void settingsAreKeptWhereTheyAreRead() {
        SlideSymphony main = menuRow(SlideSymphony.SETTINGS);
        ((Switch) main.findViewById(R.id.DTMF_sw)).setChecked(false);
        ((Switch) main.findViewById(R.id.Vibration_sw)).setChecked(false);
        ((Switch) main.findViewById(R.id.data_sw)).setChecked(true);
        ((Switch) main.findViewById(R.id.passcode_sw)).setChecked(true);
        Host.run(100);
        assertFalse(prefs.getBoolean("DTMF", true));
        assertFalse(prefs.getBoolean("Vibration", true));
        assertTrue(prefs.getBoolean("downloadData", false));
        assertTrue(prefs.getBoolean("ask_passcode", false));

        main.findViewById(R.id.ringtones_tv).performClick();
        // The started-for-result record keeps the intent and request code, so receiveResult below
        // answers that same request.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), app.getSharedPreferences(SipService.PREFS_NAME, 0).getString("ringtone", ""));
        main.findViewById(R.id.ringtones_tv).performClick();
        assertEquals(tone, shadowOf(main).getNextStartedActivityForResult().intent
                .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        main.findViewById(R.id.about_tv).performClick();
        assertTrue(Host.dialogText().contains("Ver: 1.0"));
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar).performClick();
        assertNull(Host.dialogText());
    }

    @Test
    public void avatarsDownloadOnWifiOnly() throws Exception {
        SlideSymphony main = Host.start(SlideSymphony.class, new Intent());
        File folder = app.getExternalFilesDir("avatars");
        // Two numbers are requested, but only the first one's file is checked.
        new DownloadAvatar(new java.util.ArrayList<>(Arrays.asList("5512345679", "5599999999")), main)
                .execute("laura.mendez@garderix.example", "Sol!2024");
        File avatar = new File(folder, "5512345679.jpg");
        // At least 500 bytes on disk counts as a downloaded image.
        Host.waitFor(() -> avatar.length() >= 500);

        Host.offline();
        new DownloadAvatar(new java.util.ArrayList<>(Arrays.asList("5512345679")), main)
                .execute("laura.mendez@garderix.example", "Sol!2024");
        // After Host.offline(), downloading the same number again must end with its file gone.
        Host.waitFor(() -> !avatar.exists());
    }
}
