package com.garderix.m5f.SymphonyMobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrotro.android.data.account.AccountManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part under Robolectric: starts activities, runs the main looper and its clock while
 * background work (network, AsyncTask) goes on, and follows the activities each screen starts.
 */
public final class Host {

    private Host() {
    }

    /**
     * The device is on Wi-Fi, as a phone reports it (the default shadow network has no type name),
     * with its external storage mounted.
     */
    public static void online() {
        // Close the old connections first, before the network and storage state is set for this
        // test.
        closeEarlierConnections();
        network(NetworkInfo.State.CONNECTED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static AccountManager seen;

    /**
     * Robolectric keeps statics between tests, so the XMPP connections of an earlier test's app
     * start stay open (the app starts once per process); they close here.
     */
    private static void closeEarlierConnections() {
        AccountManager now = AccountManager.getInstance();
        // A new AccountManager instance means a new app start. The old instance's connections are
        // closed once, and only here.
        if (seen != null && seen != now) {
            for (String account : seen.getAccounts()) {
                try {
                    // A connection that fails to disconnect is ignored, so one bad account doesn't
                    // stop the others from closing.
                    seen.getConnection(account).disconnect();
                } catch (Exception e) {
                    // already closed
                }
            }
        }
        seen = now;
    }

    /** Neither Wi-Fi nor mobile data is connected. */
    public static void offline() {
        network(NetworkInfo.State.DISCONNECTED);
    }

    private static void network(NetworkInfo.State state) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // Indexed by type: TYPE_MOBILE is 0 and TYPE_WIFI is 1, so names[type] matches.
        String[] names = {"MOBILE", "WIFI"};
        NetworkInfo[] infos = new NetworkInfo[2];
        for (int type = 0; type < 2; type++) {
            infos[type] = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                    ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, state);
            ReflectionHelpers.setField(infos[type], "mTypeName", names[type]);
        }
        // When connected, Wi-Fi is the active network; otherwise there is none.
        cm.setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? infos[ConnectivityManager.TYPE_WIFI] : null);
        for (int type = 0; type < 2; type++) {
            cm.setNetworkInfo(type, infos[type]);
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup() takes the activity through create, start and resume before it is returned.
        return controller.setup().get();
    }

    /** Runs the main looper for about that many milliseconds of its clock, letting background work finish. */
    public static void run(long millis) {
        // Each step advances the looper clock 100 ms and sleeps 20 ms real time so background
        // threads can run. run(200) is two steps.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the looper until the condition holds (background work gets about 10 s), then asserts it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 steps of run(100): about 10 s of real sleep and 50 s of looper time. The
        // final call asserts, so a timeout fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            run(100);
        }
        assertTrue(condition.call());
    }

    /** Runs the looper until the activity starts another one; that activity's intent, or null if none in time. */
    public static Intent next(Activity from, long millis) {
        for (long t = 0; t < millis; t += 100) {
            // Checked before running the looper, so an intent already started returns at once.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            run(100);
        }
        return null;
    }

    /** Starts the activity that the given one starts; null if none in time. */
    public static Activity follow(Activity from, long millis) {
        Intent next = next(from, millis);
        return next == null ? null : start(classOf(next), next);
    }

    /** Runs the looper until a dialog shows; its text, or null if none in time. */
    public static String awaitDialog(long millis) {
        for (long t = 0; t < millis && dialogText() == null; t += 100) {
            run(100);
        }
        return dialogText();
    }

    /** Clicks the button of the dialog on top; the dialog goes with its activity if that finishes. */
    public static void clickDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnnotify).performClick();
        Context owner = dialog.getContext();
        // Unwraps ContextWrapper layers until the owning Activity, if there is one.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // A dialog left showing over a finishing activity would make dialogText() report it again
        // on the next wait.
        if (owner instanceof Activity && ((Activity) owner).isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the dialog on top, or null when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts; a dismissed latest dialog reads as null.
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
    }

    /** The visible texts of a view tree, joined by " | ". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A GONE or INVISIBLE view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Empty texts are skipped and the separator goes only between items, e.g. "nota.aac |
            // 0:05".
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
