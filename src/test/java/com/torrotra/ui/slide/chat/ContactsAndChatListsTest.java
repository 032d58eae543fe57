/*
 * Drives the main screen end to end under Robolectric against an XMPP server, with the app's
 * account and two FarEnd peers logged in, through company and phone contacts, the chat list,
 * groups and broadcast lists. setUp clears static lists, adapters and flags held by the screens
 * and managers, so each test loads contacts again. It then stores the login in the MisPreferencias
 * preferences, registers three accounts, and waits until both peers show online in the app's
 * roster before starting SlideSymphony. Tests move through the drawer with row() and read rows
 * with item(). They check results on screen, in started intents, or in the messages and
 * invitations each peer records.
 */
package com.torrotra.ui.slide.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.extension.muc.MUCManager;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.roster.RosterManager;
import com.dorrotro.android.ui.ChatViewer;
import com.garderix.m5f.SymphonyMobile.FarEnd;
import com.garderix.m5f.SymphonyMobile.Host;
import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.contacts.CallLogsEntryAndContactsManager;
import com.torrotra.ui.contacts.ContactsList;
import com.torrotra.ui.slide.SlideSymphony;
import com.dorrotro.android.ui.adapter.Campo;
import com.torrotra.ui.widgets.EditSipUri;
import com.torrotra.utils.MCMAcc;

import java.io.File;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Contacts, the chat list, groups and broadcast lists, from the main screen, with the app's
 * account (Laura) and two colleagues' phones (Carlos, Ana) on the XMPP server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndChatListsTest {
    /**
     * Three bare JIDs on one server; the local part of each matches the number registered for it
     * in setUp.
     */
    private static final String LAURA = "5512345678@xmpp.example", CARLOS = "5512345679@xmpp.example",
            ANA = "5512345671@xmpp.example";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened in setUp and closed in tearDown, so each test gets fresh peer connections.
     */
    private FarEnd carlos, ana;
    private SlideSymphony main;

    /** The phone book, as the device's contacts provider holds it. */
    public static class PhoneBook extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * A contacts-URI query returns one contact with id "7". Any other URI is answered as a
         * phone lookup, with the number only when the first selection argument is "7" and an empty
         * cursor otherwise.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{"7", "Mamá"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if ("7".equals(args[0])) c.addRow(new Object[]{"5544332211"});
            return c;
        }
        /**
         * The rest of the provider contract does nothing, since the tests only read from it.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        Host.online();
        // These statics outlive a single test, so clearing them keeps a list or adapter from an
        // earlier test from being reused.
        SlideSymphony.slideSymphony = null;
        ContactsList.contacts_list = null;
        ContactsList.contactsAdapter = null;
        EditSipUri.contactsAdapter_2 = null;
        ChatFragment.cargandoContactos = false;
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(MessageManager.getInstance(), "chats")).clear();
        ReflectionHelpers.setStaticField(EditSipUri.class, "once", true);
        ReflectionHelpers.setStaticField(CallLogsEntryAndContactsManager.class, "contacts", null);
        // commit() writes at once, before the screen reads these values; some tests later
        // overwrite user or pass so the company-contacts load fails.
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("user", "laura.mendez@garderix.example")
                .putString("pass", "Sol%212024").putString("NAME_XMPP", "laura.mendez").putString("REALM", "symphony.example").commit();
        FarEnd.register("5512345678", "Sol_212024");
        FarEnd.register("5512345679", "Luna2024");
        FarEnd.register("5512345671", "Mar2024");
        AccountManager am = AccountManager.getInstance();
        // Only the first peer number is added as the app's own account; the other two log in as
        // FarEnd peers below.
        am.addAccount(LAURA, "5512345678", "Sol_212024", am.getAccountTypes().get(0), false, true, false);
        carlos = new FarEnd("5512345679", "Luna2024");
        ana = new FarEnd("5512345671", "Mar2024");
        // Waits for exactly two online roster contacts, so each test starts with both peers
        // reachable.
        Host.waitFor(() -> RosterManager.getInstance().getContacts().stream().filter(c -> c.getStatusMode().isOnline()).count() == 2);
        main = Host.start(SlideSymphony.class, new Intent());
    }

    @After
    public void tearDown() throws Exception {
        carlos.close();
        ana.close();
    }

    /**
     * Clicks the drawer row, using the position as the id as well, then lets Host run for 200 ms
     * so the new screen can settle.
     */
    private void row(int row) {
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, row, row);
        Host.run(200);
    }

    private static View item(ListView list, int position) {
        // Builds the row from the adapter instead of reading a child view, so positions not laid
        // out on screen work too.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of a list whose texts contain the given text. */
    private static View item(ListView list, String text) {
        // Returns the first row whose texts contain the text, or throws. Calling it without using
        // the result therefore asserts that such a row exists.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Host.texts(item(list, i)).contains(text)) return item(list, i);
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void companyContactsSearchCallAndChat() throws Exception {
        row(SlideSymphony.CONTACTS);
        ListView list = main.findViewById(R.id.autoCompleteList);
        // The company list is expected to hold four rows once loaded; the message button shows on
        // one row and is hidden on another.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, item(list, "Carlos Ruiz").findViewById(R.id.mess).getVisibility());
        assertEquals(View.GONE, item(list, "Recepcion").findViewById(R.id.mess).getVisibility());

        ((EditText) main.findViewById(R.id.dialtxt_user)).setText("CAR");
        // Typing in the search field filters the same adapter down to one row.
        assertEquals(1, list.getAdapter().getCount());

        item(list, 0).findViewById(R.id.call).performClick();
        // The call button's intent carries "2002" in phoneNumber, and the message button opens
        // ChatViewer.
        assertEquals("2002", Host.next(main, 1000).getStringExtra("phoneNumber"));
        item(list, 0).findViewById(R.id.mess).performClick();
        Intent chat = Host.next(main, 1000);
        assertEquals("com.dorrotro.android.ui.ChatViewer", chat.getComponent().getClassName());

        // The avatar file is named after the peer's number. Opening the chat list is expected to
        // write it until it holds at least 500 bytes.
        File avatar = new File(app.getExternalFilesDir("avatars"), "5512345679.jpg");
        row(SlideSymphony.CHAT_ROW);
        Host.waitFor(() -> avatar.length() >= 500);
    }

    @Test
    public void companyContactsLoadAgainAfterALoadThatFailed() throws Exception {
        // With a user the server rejects, the load is expected to end with cod 407 and the
        // progress view hidden.
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("user", "laura@garderix.example").commit();
        row(SlideSymphony.CONTACTS);
        View progress = main.findViewById(R.id.progressContainer);
        Host.waitFor(() -> CallLogsEntryAndContactsManager.cod == 407 && progress.getVisibility() == View.GONE);
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("user", "laura.mendez@garderix.example").commit();
        // After the user is restored, tapping symphone_contacts is expected to load all four rows,
        // so a failed load does not block a later one.
        main.findViewById(R.id.symphone_contacts).performClick();
        ListView list = main.findViewById(R.id.autoCompleteList);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    @Test
    public void phoneContactsAfterThePermission() throws Exception {
        // Registers PhoneBook under the contacts authority and grants READ_CONTACTS. The phone
        // list then shows one row whose number comes from the lookup for id "7".
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        row(SlideSymphony.CONTACTS);
        main.findViewById(R.id.phone_contacts).performClick();
        ListView list = main.findViewById(R.id.autoCompleteList);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(Host.texts(item(list, 0)).contains("5544332211"));
    }

    @Test
    public void holdingRecordSendsAVoiceNote() throws Exception {
        row(SlideSymphony.CONTACTS);
        ListView list = main.findViewById(R.id.autoCompleteList);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View rec = item(list, "Carlos Ruiz").findViewById(R.id.rec);
        // The long click starts recording and the ACTION_UP touch ends it. The test then waits for
        // carlos to receive a message.
        rec.performLongClick();
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.waitFor(() -> !carlos.messages.isEmpty());
    }

    @Test
    public void chatListShowsTheNewestChatFirstAndOpensIt() throws Exception {
        row(SlideSymphony.CHAT_ROW);
        MessageManager.getInstance().sendMessage(LAURA, ANA, "Hola Ana");
        // The short pause gives the two sends different times, so the newest-first order puts the
        // carlos chat at position 0.
        Thread.sleep(10);
        MessageManager.getInstance().sendMessage(LAURA, CARLOS, "Hola Carlos");
        ListView list = main.findViewById(R.id.chat_list);
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(Host.texts(item(list, 0)).contains("Hola Carlos"));
        // A reply from ana is expected to move her chat back to the top with the reply as its
        // preview.
        ana.connection.sendPacket(message(LAURA, "¿Qué tal?"));
        Host.waitFor(() -> Host.texts(item(list, 0)).contains("¿Qué tal?"));
        list.performItemClick(null, 0, 0);
        assertEquals("com.dorrotro.android.ui.ChatViewer", Host.next(main, 1000).getComponent().getClassName());
    }

    private static org.jivesoftware.smack.packet.Message message(String to, String text) {
        // Builds a chat-type message with only a recipient and a body; the sender comes from the
        // connection that sends it.
        org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(to, org.jivesoftware.smack.packet.Message.Type.chat);
        m.setBody(text);
        return m;
    }

    private Activity openFromChatList(int button) throws Exception {
        row(SlideSymphony.CHAT_ROW);
        // Waits until ContactsList.contacts_list is filled before pressing the button, then gives
        // the opened screen 1500 ms to build its list.
        Host.waitFor(() -> ContactsList.contacts_list != null);
        main.findViewById(button).performClick();
        Activity screen = Host.follow(main, 1000);
        Host.run(1500);
        return screen;
    }

    private static void select(ListView list, int... positions) {
        // Clicks each position in the order given, using the position as the id.
        for (int p : positions) list.performItemClick(null, p, p);
    }

    @Test
    public void groupNeedsTwoContactsAndANameThenInvitesThem() throws Exception {
        Activity group = openFromChatList(R.id.new_group);
        ListView list = group.findViewById(R.id.listrustermuc);
        // The picker lists the two online peers.
        assertEquals(2, list.getAdapter().getCount());
        EditText name = group.findViewById(R.id.muc_room);
        name.setText("Ventas");
        select(list, 0);
        group.findViewById(R.id.ok).performClick();
        // With one contact chosen the screen shows the MAX 200 dialog. With two chosen but an
        // empty name it shows alertgroup1.
        assertTrue(Host.dialogText().contains("MAX 200"));
        Host.clickDialog();
        select(list, 1);
        name.setText("");
        group.findViewById(R.id.ok).performClick();
        assertTrue(Host.dialogText().contains(app.getString(R.string.alertgroup1)));
        Host.clickDialog();

        name.setText("Ventas Norte");
        group.findViewById(R.id.ok).performClick();
        // The space in the room name is escaped as %20 in the room JID, and the peers receive the
        // invitation with the JID in lowercase.
        String room = "Ventas%20Norte@conference.xmpp.example", invited = room.toLowerCase();
        Host.waitFor(() -> carlos.invitations.contains(invited) && ana.invitations.contains(invited));
        assertTrue(group.isFinishing());
        // Right after creation the room is expected to list one occupant for the app's account.
        assertEquals(1, MUCManager.getInstance().getOccupants(LAURA, room).size());

        row(SlideSymphony.CHAT_ROW);
        ListView chats = main.findViewById(R.id.chat_list);
        // The new group is the only chat-list row. Once carlos joins and posts, that row shows the
        // post, and the conversation holds both messages.
        assertEquals(1, chats.getAdapter().getCount());
        MultiUserChat joined = new MultiUserChat(carlos.connection, invited);
        joined.join("Carlos Ruiz");
        joined.sendMessage("Hola equipo");
        Host.waitFor(() -> Host.texts(item(chats, 0)).contains("Hola equipo"));
        chats.performItemClick(null, 0, 0);
        Intent opened = Host.next(main, 1000);
        ChatViewer viewer = Host.start(ChatViewer.class, opened);
        Campo bar = viewer.findViewById(R.id.campo);
        bar.getMessageField().setText("Hola Carlos");
        bar.getSendButton().performClick();
        ListView conversation = viewer.findViewById(R.id.chat_list);
        Host.waitFor(() -> conversation.getAdapter().getCount() == 2);
        item(conversation, "Hola equipo");
        item(conversation, "Hola Carlos");

        // Clearing ana's invitations first means the wait below only passes on a new invitation.
        // setAddMemberRoom names the room that SelectADD adds members to.
        ana.invitations.clear();
        MCMAcc.setAddMemberRoom(room);
        Activity add = Host.start(SelectADD.class, new Intent());
        ListView contacts = add.findViewById(R.id.autoCompleteList);
        contacts.performItemClick(null, 0, 0);
        Host.waitFor(() -> ana.invitations.contains(invited));
    }

    @Test
    public void aShortRosterAddressLeavesTheOtherContactsListed() throws Exception {
        Roster roster = AccountManager.getInstance().getConnection(LAURA).getRoster();
        // Adds a roster entry on another server. Each picker is expected to still list the two
        // peers; the entry is removed in finally so later tests see the usual roster.
        roster.createEntry("ana@im.mx", "Ana", null); // a contact on another server
        try {
            // Waits until contacts_bemm holds the new entry, so the pickers are opened with it
            // present.
            Host.waitFor(() -> EditSipUri.contacts_bemm.stream().anyMatch(c -> c.getUser().equals("ana@im.mx")));
            for (int button : new int[]{R.id.new_group, R.id.new_broadcast}) {
                ListView list = openFromChatList(button).findViewById(R.id.listrustermuc);
                assertEquals(2, list.getAdapter().getCount());
            }
            ListView add = Host.start(SelectADD.class, new Intent()).findViewById(R.id.autoCompleteList);
            assertEquals(2, add.getAdapter().getCount());
        } finally {
            roster.removeEntry(roster.getEntry("ana@im.mx"));
        }
    }

    @Test
    public void withoutTheCompanyContactsOkShowsTheEmptyListError() throws Exception {
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("pass", "Otra2024").commit(); // the portal refuses them
        row(SlideSymphony.CHAT_ROW);
        // Waits for the first load to end, so the flag set in the loop is the only load in
        // progress.
        Host.waitFor(() -> !ChatFragment.cargandoContactos);
        for (int button : new int[]{R.id.new_group, R.id.new_broadcast}) {
            // Setting the flag before the click and clearing it after the screen opens makes the
            // screen wait out a load that ends with no contacts.
            ChatFragment.cargandoContactos = true; // opened while they load, and fail
            main.findViewById(button).performClick();
            Activity screen = Host.follow(main, 1000);
            ChatFragment.cargandoContactos = false;
            Host.waitFor(() -> screen.findViewById(R.id.ok).isShown());
            screen.findViewById(R.id.ok).performClick();
            // With no company contacts, ok is expected to show the MAX 200 dialog on both screens.
            assertTrue(Host.dialogText().contains("MAX 200"));
            Host.clickDialog();
        }
    }

    @Test
    public void broadcastSendsTheTextToEachChosenContact() throws Exception {
        // A broadcast is checked the same way as a group: with one contact ok shows MAX 200, and
        // with two but no text it shows alertlist2.
        Activity broadcast = openFromChatList(R.id.new_broadcast);
        ListView list = broadcast.findViewById(R.id.listrustermuc);
        EditText text = broadcast.findViewById(R.id.muc_room);
        select(list, 0);
        text.setText("Junta a las 5");
        broadcast.findViewById(R.id.ok).performClick();
        assertTrue(Host.dialogText().contains("MAX 200"));
        Host.clickDialog();
        select(list, 1);
        text.setText("");
        broadcast.findViewById(R.id.ok).performClick();
        assertTrue(Host.dialogText().contains(app.getString(R.string.alertlist2)));
        Host.clickDialog();

        text.setText("Junta a las 5");
        broadcast.findViewById(R.id.ok).performClick();
        // Passes only when both chosen peers have received the same text.
        Host.waitFor(() -> carlos.messages.contains("Junta a las 5") && ana.messages.contains("Junta a las 5"));
    }
}
