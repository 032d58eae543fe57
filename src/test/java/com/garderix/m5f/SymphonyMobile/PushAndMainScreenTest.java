/*
 * Checks four things under Robolectric: push token registration with both backend servers, a push
 * message turning into a notification, the main slide screen's menu and disconnect, and the
 * settings database the splash screen creates. setUp clears SlideSymphony.slideSymphony, the
 * static reference to a live main screen, so each test sees only the instance it starts. Server
 * calls are checked by reading the request log at stubs/run/backend.log.
 */
package com.garderix.m5f.SymphonyMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.torrotra.ui.slide.SlideChanges;
import com.torrotra.ui.slide.SlideSymphony;
import com.torrotra.utils.PushAsync;

import java.net.Authenticator;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration and messages, the main screen's menu and the settings database.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndMainScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.online();
        SlideSymphony.slideSymphony = null;
    }

    @Test
    public void pushRegistersTheTokenWithBothServers() throws Exception {
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("user", OnboardingTest.LAURA)
                .putString("pass", OnboardingTest.LAURA_PASS).commit();
        // nanoTime makes the token unique per run, so log lines left by earlier runs are not
        // counted.
        String token = "tok" + System.nanoTime();
        // Starts with no default authenticator, so the check below sees only what the push task
        // installs.
        Authenticator.setDefault(null);
        new PushAsync(app, token, false).execute();
        // Waits until two successful requests in the log carry this token.
        Host.waitFor(() -> count(token) == 2);
        // Asking for credentials for an unrelated host must give null from whatever authenticator
        // the task left installed.
        assertNull("the token service's credentials go to no other server",
                Authenticator.requestPasswordAuthentication("elsewhere.example", null, 443, "https", "", "basic"));
    }

    /**
     * Counts log lines that contain the token, end in " 200", and hit either the push register
     * path or the type=3, request=4 backend call. Failed statuses and other tokens are not
     * counted.
     */
    private static long count(String token) throws Exception {
        List<String> log = Files.readAllLines(Paths.get("stubs/run/backend.log"));
        return log.stream().filter(l -> l.contains(token) && l.endsWith(" 200")
                && (l.contains("/mpns/gcm.php?task=register") || l.contains("bs_request.php?type=3&request=4"))).count();
    }

    @Test
    public void pushMessageShowsANotificationThatOpensRedirecciona() {
        Bundle data = new Bundle();
        // The "gcm.n." keys are where Firebase's RemoteMessage reads a notification payload from;
        // the body becomes the notification text checked below.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "Reunión a las 10");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Reunión a las 10", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The notification's PendingIntent must open Redirecciona.
        assertEquals(Redirecciona.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void mainScreenMenuAndDisconnect() {
        SlideSymphony main = Host.start(SlideSymphony.class, new Intent());
        // Starting the main screen sets the static reference to that very instance.
        assertSame(main, SlideSymphony.slideSymphony);
        ListView menu = main.findViewById(R.id.list_slidermenu);
        // Nine menu rows; position 8, the last, opens the passcode change screen.
        assertEquals(9, menu.getAdapter().getCount());
        menu.performItemClick(null, 8, 8);
        assertEquals(nChangePassCode.class.getName(), Host.next(main, 1000).getComponent().getClassName());

        // Gives the disconnect a stored password and "broads" value to act on.
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("pass", "x").putString("broads", "300").commit();
        // The DISCONECT trigger with -1 must empty the password, clear the static reference,
        // finish the screen and start the splash screen.
        main.onTrigger(SlideChanges.DISCONECT, -1);
        assertEquals("", app.getSharedPreferences("MisPreferencias", 0).getString("pass", null));
        assertNull(SlideSymphony.slideSymphony);
        assertTrue(main.isFinishing());
        assertEquals(SplashSymphony.class.getName(), Host.next(main, 1000).getComponent().getClassName());
    }

    @Test
    public void splashOpensTheSettingsDatabase() {
        Host.start(SplashSymphony.class, new Intent());
        Host.run(100);
        // The splash screen creates "mcmv1" within the 100 ms run above. Flags 0 open it
        // read-write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mcmv1").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT broads FROM url", null);
        assertTrue(c.moveToFirst());
        // The url table starts with broads "50", a different value from the "300" the tests write
        // into the preferences.
        assertEquals("50", c.getString(0));
        c.close();
        db.close();
    }
}
