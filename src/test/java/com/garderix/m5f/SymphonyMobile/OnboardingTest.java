/*
 * Walks the first-run screens one activity at a time. Each screen is built from an Intent, and
 * Host follows the Intent it starts next, while the shared preferences file holds what each step
 * stored. The stored keys "user", "pass", "broads" and "ask_passcode" decide where the splash
 * screen routes. The activation, information and validation screens write those keys for the step
 * after them. setUp resets statics that outlive a test under Robolectric and marks the device
 * online.
 */
package com.garderix.m5f.SymphonyMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.torrotra.ui.slide.SlideSymphony;

import java.net.Authenticator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start and the onboarding screens, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * The seeded account's address, and its password as the app stores it, in encoded form.
     */
    static final String LAURA = "laura.mendez@garderix.example", LAURA_PASS = "Sol%212024";

    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = app.getSharedPreferences("MisPreferencias", 0);
        // The 404 counter must start at zero for the lockout test. The slide screen reference
        // decides where Redirecciona goes.
        nValidando.count_404 = 0;
        SlideSymphony.slideSymphony = null;
        Host.online();
    }

    static Intent withBundle(Class<?> cls, String user, String pass) {
        Bundle b = new Bundle();
        b.putString("user", user);
        b.putString("pass", pass);
        // Credentials travel in a Bundle under the "bundle" extra, the way the screens pass them
        // on.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("bundle", b);
    }

    static String nextScreen(Activity from) {
        Intent next = Host.next(from, 15000);
        // Waits up to 15 s and keeps the text after the last dot, so both ".nContract" and a full
        // class name give nContract.
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private String dialogAfterClick(Activity a, int button) {
        a.findViewById(button).performClick();
        // Gives the dialog one second to show; returns null if none shows.
        return Host.awaitDialog(1000);
    }

    @Test
    public void splashRoutesByTheStoredStatus() {
        // Each row holds broads, pass, ask_passcode and the expected next screen. With status 300,
        // an empty password leads to nChangePassword, and ask_passcode true leads to nPasscode.
        String[][] cases = {{null, null, "false", "nContract"}, {"200", LAURA_PASS, "false", "nInformation"},
                {"300", "", "false", "nChangePassword"}, {"300", LAURA_PASS, "false", "nVerifyRegistration"},
                {"300", LAURA_PASS, "true", "nPasscode"}};
        for (String[] c : cases) {
            prefs.edit().clear().putString("user", LAURA).putString("broads", c[0]).putString("pass", c[1])
                    .putBoolean("ask_passcode", Boolean.parseBoolean(c[2])).commit();
            // The first case leaves broads and pass unset, which sends the splash to nContract.
            if (c[0] == null) prefs.edit().remove("broads").remove("pass").commit();
            Activity splash = Host.start(SplashSymphony.class, new Intent());
            // The status in c[0] labels a failing case.
            assertEquals(c[0], c[3], nextScreen(splash));
        }
        // The splash runs store the user's local part as NAME_XMPP and "pass" as the passcode.
        assertEquals("laura.mendez", prefs.getString("NAME_XMPP", ""));
        assertEquals("pass", prefs.getString("passcode", ""));
    }

    @Test
    public void splashOfflineShowsTheNetworkDialog() {
        Host.offline();
        Activity splash = Host.start(SplashSymphony.class, new Intent());
        assertTrue(Host.awaitDialog(1000).contains(app.getString(R.string.wifi_off)));
        // Offline, the splash stays put: no screen starts within 7 s.
        assertEquals(null, Host.next(splash, 7000));
    }

    @Test
    public void redireccionaRoutesToTheRunningScreen() {
        nPasscode.n_passcode = null;
        // With no running screen recorded, Redirecciona goes to the splash. Once nPasscode has
        // started it goes there, and after SlideSymphony starts it goes to SlideSymphony.
        assertEquals("SplashSymphony", nextScreen(Host.start(Redirecciona.class, new Intent())));
        Host.start(nPasscode.class, new Intent());
        assertEquals("nPasscode", nextScreen(Host.start(Redirecciona.class, new Intent())));
        Host.start(SlideSymphony.class, new Intent());
        assertEquals("SlideSymphony", nextScreen(Host.start(Redirecciona.class, new Intent())));
        // Cleared again so later tests start with no passcode screen recorded.
        nPasscode.n_passcode = null;
    }

    @Test
    public void contractAgreeShowsTheFirstTutorialWhoseLastLinkOpensActivation() {
        Activity contract = Host.start(nContract.class, new Intent());
        Contract_WEB view = contract.findViewById(R.id.contract);
        WebView web = (WebView) view.getChildAt(1);
        assertEquals(app.getString(R.string.contrato), shadowOf(web).getLastLoadedUrl());
        // Clearing the shadow's last URL lets the next check see whether a layout pass loads the
        // page again.
        ReflectionHelpers.setField(shadowOf(web), "lastUrl", null);
        view.requestLayout();
        Host.run(200);
        assertNull("a layout pass keeps the page", shadowOf(web).getLastLoadedUrl());
        view.getAgree().performClick();
        Host.run(200);
        ViewPager pager = contract.findViewById(R.id.pager);
        // Agreeing shows a two-page tutorial with its indicator. The link on the last page opens
        // activation and finishes the contract screen.
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(contract.findViewById(R.id.indicator));
        pager.setCurrentItem(1);
        Host.run(200);
        contract.findViewById(R.id.text12).performClick();
        assertEquals("nActivation", nextScreen(contract));
        assertTrue(contract.isFinishing());

        // Declining finishes the contract screen.
        Activity declined = Host.start(nContract.class, new Intent());
        ((Contract_WEB) declined.findViewById(R.id.contract)).getCancel().performClick();
        assertTrue(declined.isFinishing());
    }

    @Test
    public void activationChecksTheFieldsThenStoresTheEncodedPassword() {
        Activity a = Host.start(nActivation.class, new Intent());
        EditText user = a.findViewById(R.id.edituser), pass = a.findViewById(R.id.editpass);
        // Each row holds a user, a password and the string resource the dialog must show: an empty
        // user, a password containing '+', and a user without a domain.
        String[][] cases = {{"", "x", "empty_fields_message"}, {LAURA, "a+b", "no_caracteres"},
                {"laura", "Sol!2024", "wrong_username"}};
        for (String[] c : cases) {
            user.setText(c[0]);
            pass.setText(c[1]);
            // The rows hold resource names, which are resolved to ids at run time.
            int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            assertTrue(c[2], dialogAfterClick(a, R.id.anext).contains(app.getString(id)));
            // The dialog is dismissed before the next case types again.
            Host.clickDialog();
        }
        user.setText(LAURA);
        pass.setText("Sol!2024");
        a.findViewById(R.id.anext).performClick();
        Intent next = Host.next(a, 1000);
        assertEquals(nInformation.class.getName(), next.getComponent().getClassName());
        // The typed password reaches both the next screen's bundle and the preferences in the
        // encoded form the class constant holds.
        assertEquals(LAURA_PASS, next.getBundleExtra("bundle").getString("pass"));
        assertEquals(LAURA_PASS, prefs.getString("pass", ""));
    }

    @Test
    public void informationStoresItsStatusAndContinuesToValidation() {
        prefs.edit().putString("user", LAURA).putString("pass", LAURA_PASS).commit();
        Activity info = Host.start(nInformation.class, new Intent());
        // Opening the information screen is enough to store status 200.
        assertEquals("200", prefs.getString("broads", ""));
        info.findViewById(R.id.info_next).performClick();
        Intent next = Host.next(info, 1000);
        assertEquals(nValidando.class.getName(), next.getComponent().getClassName());
        assertEquals(LAURA, next.getBundleExtra("bundle").getString("user"));
        assertEquals(LAURA_PASS, next.getBundleExtra("bundle").getString("pass"));
    }

    @Test
    public void validationAcceptsTheAccount() {
        // No default Authenticator is left over from elsewhere, so the later check sees only what
        // validation installs.
        Authenticator.setDefault(null);
        Activity v = Host.start(nValidando.class, withBundle(nValidando.class, LAURA, LAURA_PASS));
        assertEquals("TutSecondManager", nextScreen(v));
        // Acceptance moves the stored status to 300 and leads to the second tutorial.
        assertEquals("300", prefs.getString("broads", ""));
        assertNull("the portal's credentials go to no other server",
                Authenticator.requestPasswordAuthentication("elsewhere.example", null, 443, "https", "", "basic"));

        // a busy portal answers 412 until it accepts; each new try sends the account again
        Intent next = Host.next(Host.start(nValidando.class, withBundle(nValidando.class, "ocupado@garderix.example", "Ocup2024")), 15000);
        // A busy answer makes nValidando start itself again; each such intent is replayed until
        // the second tutorial comes.
        while (next.getComponent().getClassName().equals(nValidando.class.getName())) {
            next = Host.next(Host.start(nValidando.class, next), 15000);
        }
        assertEquals(TutSecondManager.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void validationLocksOutOnTheThirdWrongPassword() {
        // The screen each wrong try leads to: activation twice, then nThanks once the account is
        // locked.
        String[] targets = {"nActivation", "nActivation", "nThanks"};
        for (int i = 0; i < 3; i++) {
            Activity v = Host.start(nValidando.class, withBundle(nValidando.class, LAURA, "wrong"));
            String dialog = Host.awaitDialog(10000);
            assertTrue(dialog.contains(app.getString(R.string.error_404_message)));
            // Every try shows the 404 text; the second try adds passwo and the third adds
            // passwo_bloq.
            assertEquals(i == 1, dialog.contains(app.getString(R.string.passwo)));
            assertEquals(i == 2, dialog.contains(app.getString(R.string.passwo_bloq)));
            Host.clickDialog();
            assertEquals(targets[i], nextScreen(v));
        }
    }

    @Test
    public void validationErrorStatuses() {
        Activity unknown = Host.start(nValidando.class, withBundle(nValidando.class, "nadie@garderix.example", "x"));
        // An unknown user gets the 405 message and goes back to activation. A locked user gets
        // 402, and the screen finishes.
        assertTrue(Host.awaitDialog(10000).contains(app.getString(R.string.error_405_message)));
        Host.clickDialog();
        assertEquals("nActivation", nextScreen(unknown));
        Activity locked = Host.start(nValidando.class, withBundle(nValidando.class, "bloqueado@garderix.example", "Bloq2024"));
        assertTrue(Host.awaitDialog(10000).contains(app.getString(R.string.error_402_message)));
        Host.clickDialog();
        assertTrue(locked.isFinishing());
    }

    @Test
    public void secondTutorialLeadsToPasscodeOrSplash() {
        for (boolean ask : new boolean[]{false, true}) {
            // ask_passcode decides where the tutorial's last link goes: nPasscode when true, and
            // the splash otherwise.
            prefs.edit().putBoolean("ask_passcode", ask).commit();
            Activity t = Host.start(TutSecondManager.class, new Intent());
            ViewPager pager = t.findViewById(R.id.pager);
            assertEquals(2, pager.getAdapter().getCount());
            pager.setCurrentItem(1);
            Host.run(200);
            t.findViewById(R.id.text12).performClick();
            assertEquals(ask ? "nPasscode" : "SplashSymphony", nextScreen(t));
        }
    }
}
