package com.dorrotro.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.dorrotro.android.data.account.AccountManager;
import com.garderix.m5f.SymphonyMobile.Host;
import com.dorrotro.android.data.account.AccountType;
import com.dorrotro.android.data.extension.muc.MUCManager;
import com.dorrotro.android.data.message.MessageManager;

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
        String user = "55" + (10000000 + new Random().nextInt(89999999));
        Process p = new ProcessBuilder("prosodyctl", "--config", "stubs/prosody.cfg.lua", "register",
                user, SERVER, password).inheritIO().start();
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
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Test
    public void twoAccountsChatAndAreStored() throws Exception {
        final String a = add(register("pa"), "pa");
        final String b = add(register("pb"), "pb");
        assertTrue(AccountManager.getInstance().getAccounts().containsAll(java.util.Arrays.asList(a, b)));
        assertTrue(stored(a.split("@")[0]));

        MessageManager.getInstance().sendMessage(a, b, "hola");
        assertEquals("hola", MessageManager.getInstance().getLastText(a, b));
        Host.waitFor(() -> MessageManager.getInstance().hasActiveChat(b, a));
        assertEquals("hola", MessageManager.getInstance().getLastText(b, a));
    }

    @Test
    public void invitedAccountJoinsTheRoom() throws Exception {
        final String a = add(register("pa"), "pa");
        final String b = add(register("pb"), "pb");
        final String room = "sala" + System.nanoTime() + "@conference." + SERVER;
        MUCManager.getInstance().createRoom(a, room, "ana", "", true);
        MUCManager.getInstance().invite(a, room, b);
        Host.waitFor(() -> MUCManager.getInstance().getOccupants(a, room).size() == 2);
        assertTrue(MUCManager.getInstance().getOccupants(a, room).contains("ana"));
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
