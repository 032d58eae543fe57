/*
 * Runs account creation against a live XMPP server: each test registers a fresh user with the
 * server's command line tool, then adds it through AccountManager with the first account type. One
 * test checks that a wrong password throws and leaves neither a database row nor an account; the
 * other checks that a stored account reappears among the accounts after onLoad.
 */
package com.dorrotro.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.dorrotro.android.data.account.AccountManager;
import com.garderix.m5f.SymphonyMobile.Host;
import com.dorrotro.android.data.account.AccountType;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The data layer against the XMPP server that stubs/start.sh runs.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppDataLayerTest {
    private static final String SERVER = "xmpp.example";

    static String register(String password) throws Exception {
        // Always ten characters: nextInt gives 0 to 89999998, so the suffix runs from 10000000 to
        // 99999998; e.g. 5 gives "5510000005".
        String user = "55" + (10000000 + new Random().nextInt(89999999));
        Process p = new ProcessBuilder("prosodyctl", "--config", "stubs/prosody.cfg.lua", "register",
                user, SERVER, password).inheritIO().start();
        // Registration must exit with status 0 before the user is used.
        assertEquals(0, p.waitFor());
        return user;
    }

    private static String add(String user, String password) throws NetworkException {
        AccountManager am = AccountManager.getInstance();
        AccountType type = am.getAccountTypes().get(0);
        return am.addAccount(user + "@" + SERVER, "52" + user, password, type, false, true, false);
    }

    private static boolean stored(String user) {
        Cursor c = DatabaseManager.getInstance().getReadableDatabase()
                .rawQuery("Select password from accounts where USER_NAME=?", new String[]{user});
        try {
            // True when at least one accounts row has this user name.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Test
    public void wrongPasswordThrowsAndStoresNothing() throws Exception {
        String user = register("right");
        try {
            add(user, "wrong");
            fail("login with a wrong password succeeded");
        } catch (NetworkException expected) {
        }
        assertFalse(stored(user));
        assertFalse(AccountManager.getInstance().getAccounts().contains(user + "@" + SERVER));
    }

    @Test
    public void storedAccountsConnectAtStart() throws Exception {
        final String a = add(register("pa"), "pa");
        AccountManager.onLoad();
        Host.waitFor(() -> AccountManager.getInstance().getAccounts().contains(a));
    }
}
