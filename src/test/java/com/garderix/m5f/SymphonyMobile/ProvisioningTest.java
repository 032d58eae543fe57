/*
 * Drives the passcode screen, the registration-verifying screen and the passcode-change form under
 * Robolectric. Each flow is seeded with a logged-in user in the "MisPreferencias" preferences
 * file. The tests then check the dialog shown, the next screen, and what the preferences and the
 * account database hold. registered() writes the fields the screens read. changePasscode() chains
 * the change form to the register screen it starts. Each failure answer (wrong passcode, wrong
 * password, no settings, no chat, a busy server) comes from the account it is tied to, so
 * switching the seeded user selects the case.
 */
package com.garderix.m5f.SymphonyMobile;

import static com.garderix.m5f.SymphonyMobile.OnboardingTest.LAURA;
import static com.garderix.m5f.SymphonyMobile.OnboardingTest.LAURA_PASS;
import static com.garderix.m5f.SymphonyMobile.OnboardingTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.EditText;

import com.dorrotro.android.data.DatabaseManager;
import com.dorrotro.android.data.account.AccountManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Passcode, provisioning and the password and passcode changes, against the backend stand-in and
 * the XMPP server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {
    /**
     * Account whose passcode the change test alters and then sets back, so later runs find the
     * same value.
     */
    private static final String CARLOS = "carlos.ruiz@garderix.example";

    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The preferences file the app's screens read; mode 0 is Context.MODE_PRIVATE.
        prefs = app.getSharedPreferences("MisPreferencias", 0);
        Host.online();
    }

    /**
     * Writes what a verification screen expects of a logged-in user. The XMPP name is the part of
     * the address before "@", e.g. "carlos.ruiz" from CARLOS. commit() writes synchronously, so
     * the activity started right after sees every value.
     */
    private void registered(String user, String pass, boolean askPasscode, String passcode) {
        prefs.edit().putString("user", user).putString("pass", pass).putString("broads", "300")
                .putString("NAME_XMPP", user.split("@")[0]).putBoolean("ask_passcode", askPasscode)
                .putString("passcode", passcode).commit();
    }

    /**
     * Fills both passcode fields and presses next, then starts ChangePassCodeRegister with the
     * intent the form started. Whatever the form passed on therefore reaches the register screen.
     * Callers read the server's answer from that second activity.
     */
    private static Activity changePasscode(String oldPasscode, String newPasscode) {
        Activity form = Host.start(nChangePassCode.class, new Intent());
        ((EditText) form.findViewById(R.id.old_passcode)).setText(oldPasscode);
        ((EditText) form.findViewById(R.id.new_passcode)).setText(newPasscode);
        form.findViewById(R.id.passcode_next).performClick();
        // Waits up to 1000 ms for the form to start its next screen.
        Intent next = Host.next(form, 1000);
        return Host.start(ChangePassCodeRegister.class, next);
    }

    /**
     * Five characters are refused with the length dialog, and six are accepted and stored. A
     * second screen, opened with only Wi-Fi reported, must accept a passcode as well.
     */
    @Test
    public void passcodeNeedsSixCharacters() {
        Activity p = Host.start(nPasscode.class, new Intent());
        EditText code = p.findViewById(R.id.editpasscode);
        code.setText("12345");
        p.findViewById(R.id.btnnext).performClick();
        // "12345" is one character short of six.
        assertTrue(Host.awaitDialog(1000).contains(app.getString(R.string.error_passcode_lenght)));
        Host.clickDialog();
        // The same screen is reused after dismissing the dialog, so a retry needs no new activity.
        code.setText("123456");
        p.findViewById(R.id.btnnext).performClick();
        assertEquals("nVerifyRegistration", nextScreen(p));
        assertEquals("123456", prefs.getString("passcode", ""));

        // a Wi-Fi-only tablet reports one network
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkTypeToNetworkInfo"))
                .remove(ConnectivityManager.TYPE_MOBILE);
        // With the mobile entry removed from the shadow's map, only Wi-Fi remains. The new
        // passcode still leads to verification and replaces "123456" in the preferences.
        Activity tablet = Host.start(nPasscode.class, new Intent());
        ((EditText) tablet.findViewById(R.id.editpasscode)).setText("654321");
        tablet.findViewById(R.id.btnnext).performClick();
        assertEquals("nVerifyRegistration", nextScreen(tablet));
        assertEquals("654321", prefs.getString("passcode", ""));
    }

    /**
     * With ask_passcode set, verification first fills DisNum and REALM, adds the XMPP account and
     * stores its password. Only then does the first-time passcode question appear. Dismissing it
     * opens the main slide screen with the SIP gateway address and port in the "bundle" extra.
     */
    @Test
    public void provisioningAddsTheXmppAccountAndOpensTheMainScreen() {
        registered(LAURA, LAURA_PASS, true, "123456");
        Activity v = Host.start(nVerifyRegistration.class, new Intent());
        // Up to 20 s, since the question shows only after the provisioning round trips finish.
        assertTrue(Host.awaitDialog(20000).contains(app.getString(R.string.ask_passcode_first_time_text)));
        assertEquals("5512345678", prefs.getString("DisNum", ""));
        assertEquals("symphony.example", prefs.getString("REALM", ""));
        assertTrue(AccountManager.getInstance().getAccounts().contains("5512345678@xmpp.example"));
        // The accounts table keys a row by the number alone, without the XMPP domain that
        // AccountManager lists.
        Cursor c = DatabaseManager.getInstance().getReadableDatabase()
                .rawQuery("Select password from accounts where USER_NAME=?", new String[]{"5512345678"});
        assertTrue(c.moveToFirst());
        assertEquals("Sol_212024", c.getString(0));
        c.close();
        Host.clickDialog();
        Intent main = Host.next(v, 1000);
        assertEquals("com.torrotra.ui.slide.SlideSymphony", main.getComponent().getClassName());
        Bundle bundle = main.getBundleExtra("bundle");
        assertEquals("pbx-gateway.example", bundle.getString("Address"));
        assertEquals("5060", bundle.getString("Port"));
    }

    /**
     * Each seeded account yields one failure. A wrong passcode gives 420, a wrong password 407, a
     * user without settings the general error, and a user without chat 401. Every case except the
     * password one returns to the splash screen.
     */
    @Test
    public void provisioningErrorStatuses() {
        // "000000" differs from the passcode the server holds for this user.
        registered(LAURA, LAURA_PASS, true, "000000");
        Activity wrongPasscode = Host.start(nVerifyRegistration.class, new Intent());
        assertTrue(Host.awaitDialog(10000).contains(app.getString(R.string.error_420_message)));
        Host.clickDialog();
        assertEquals("SplashSymphony", nextScreen(wrongPasscode));

        registered(LAURA, "wrong", false, "pass");
        Activity wrongPassword = Host.start(nVerifyRegistration.class, new Intent());
        assertTrue(Host.awaitDialog(10000).contains(app.getString(R.string.error_407_message)));
        // The default "x" would come back if the key were missing, so "" proves the password was
        // overwritten with an empty string rather than removed.
        assertEquals("", prefs.getString("pass", "x"));
        Host.clickDialog();
        // After a refused password the user is sent to set a new one instead of back to the splash
        // screen.
        assertEquals("nChangePassword", nextScreen(wrongPassword));

        registered("mantenimiento@garderix.example", "Mant2024", false, "pass");
        Activity noSettings = Host.start(nVerifyRegistration.class, new Intent());
        assertTrue(Host.awaitDialog(10000).contains(app.getString(R.string.error_misc)));
        Host.clickDialog();
        assertEquals("SplashSymphony", nextScreen(noSettings));

        registered("sinchat@garderix.example", "Chat2024", false, "pass");
        Activity noChat = Host.start(nVerifyRegistration.class, new Intent());
        assertTrue(Host.awaitDialog(10000).contains(app.getString(R.string.error_401_message)));
        Host.clickDialog();
        assertEquals("SplashSymphony", nextScreen(noChat));
    }

    /**
     * A short new passcode is refused before anything is sent. A wrong old one gets 420 and stays
     * on the form. A right one is followed through provisioning to the main screen, then changed
     * back.
     */
    @Test
    public void changePasscodeGoesThroughTheServer() {
        registered(CARLOS, "Luna2024", true, "654321");
        // With the first-time question off, provisioning after the change is expected to reach the
        // main screen without the dialog the provisioning test dismisses.
        prefs.edit().putBoolean("ask_passcode_first_time", false).commit();
        Activity form = Host.start(nChangePassCode.class, new Intent());
        ((EditText) form.findViewById(R.id.new_passcode)).setText("123");
        form.findViewById(R.id.passcode_next).performClick();
        assertTrue(Host.awaitDialog(1000).contains(app.getString(R.string.error_passcode_lenght)));
        Host.clickDialog();

        Activity wrongOld = changePasscode("000000", "777777");
        assertTrue(Host.awaitDialog(10000).contains(app.getString(R.string.error_420_message)));
        Host.clickDialog();
        assertEquals("nChangePassCode", nextScreen(wrongOld));

        Activity changed = changePasscode("654321", "918273");
        // The screen a successful change leads to must be the verification screen, which in turn
        // opens the main screen.
        Activity provisioning = Host.follow(changed, 15000);
        assertEquals(nVerifyRegistration.class, provisioning.getClass());
        assertEquals("com.torrotra.ui.slide.SlideSymphony", Host.next(provisioning, 20000).getComponent().getClassName());
        // back to the seed's passcode, so that the test can run again against the same stand-in
        nextScreen(changePasscode("918273", "654321"));

        // a busy server answers 412 three times, then takes the change
        registered("ocupado@garderix.example", "Ocup2024", true, "333333");
        // The change ends on verification and stores "343434" even though this account's first
        // answers are 412. The second call sets back "333333" for the next run.
        assertEquals("nVerifyRegistration", nextScreen(changePasscode("333333", "343434")));
        assertEquals("343434", prefs.getString("passcode", ""));
        assertEquals("nVerifyRegistration", nextScreen(changePasscode("343434", "333333")));
    }
}
