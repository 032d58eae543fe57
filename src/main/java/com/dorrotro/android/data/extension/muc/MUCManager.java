/*
 * Creates rooms, joins rooms the accounts are invited to and invites users. Each MultiUserChat is
 * kept under a key made of the account and the lower-cased room JID. Before a room is created or
 * joined, MessageManager is given its RoomChat, because incoming group messages are dropped unless
 * such a chat exists. AccountManager hooks listen onto each connection before it connects.
 */
package com.dorrotro.android.data.extension.muc;

import android.util.Log;

import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.message.MessageManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The group chat rooms the accounts create or are invited to. An invited account joins the room.
 */
public class MUCManager {

    private static final String TAG = "MUCManager";
    private static final MUCManager instance = new MUCManager();

    private final Map<String, MultiUserChat> rooms = Collections.synchronizedMap(new HashMap<String, MultiUserChat>());
    /**
     * Null until guardarFullname is called; after that it is the nickname used on invitations and
     * the reason text sent with invites.
     */
    private String fullname;

    public static MUCManager getInstance() {
        return instance;
    }

    /**
     * Keeps the user's own name, the nickname in rooms the user is invited to.
     */
    public void guardarFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * Creates the room on the account's server as an instant room, and joins it when asked.
     */
    public void createRoom(final String account, final String room, final String nickname,
                           final String password, final boolean join) {
        final XMPPConnection connection = AccountManager.getInstance().getConnection(account);
        if (connection == null) {
            Log.e(TAG, "account " + account + " is not connected");
            return;
        }
        try {
            // Blocks the caller until the room is created and configured; a failure is logged and
            // not rethrown.
            AccountManager.await(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    MultiUserChat muc = new MultiUserChat(connection, room);
                    // The RoomChat is made before the room is entered, so group messages that
                    // arrive once it is entered find a RoomChat and are kept.
                    MessageManager.getInstance().createRoomChat(account, room, nickname);
                    muc.create(nickname);
                    // Submitting an empty form accepts the server's default configuration, which
                    // makes the new room usable as an instant room.
                    muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
                    if (!join) {
                        muc.leave();
                    }
                    // The room is stored even when it was left just above, so invite can still
                    // find it.
                    rooms.put(key(account, room), muc);
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "creating " + room + " failed", e);
        }
    }

    private static String key(String account, String room) {
        return account + "|" + room.toLowerCase(Locale.ROOT);
    }

    public void invite(String account, String room, String user) throws Exception {
        MultiUserChat muc = rooms.get(key(account, room));
        if (muc == null) {
            // Only rooms this manager created or joined can be invited to.
            throw new IllegalStateException("no room " + room + " for " + account);
        }
        // The user's own name travels as the invitation's reason, or an empty reason before
        // guardarFullname has been called.
        muc.invite(user, fullname == null ? "" : fullname);
    }

    /**
     * Invites a user to a room the account is in, e.g. to add a member.
     */
    public void reInvite(String account, String room, String user, String name) throws Exception {
        Log.i(TAG, "inviting " + name + " to " + room);
        invite(account, room, user);
    }

    /**
     * The nicknames in the room, or none when the account is not in it.
     */
    public Collection<String> getOccupants(String account, String room) {
        MultiUserChat muc = rooms.get(key(account, room));
        if (muc == null || !muc.isJoined()) {
            return new ArrayList<>();
        }
        List<String> occupants = new ArrayList<>();
        for (String occupant : muc.getOccupants()) {
            occupants.add(StringUtils.parseResource(occupant));
        }
        return occupants;
    }

    /**
     * Joins the rooms the account is invited to.
     */
    public void listen(final String account, XMPPConnection connection) {
        MultiUserChat.addInvitationListener(connection, new InvitationListener() {
            @Override
            public void invitationReceived(XMPPConnection conn, String room, String inviter, String reason,
                                           String password, Message message) {
                String nickname = fullname == null || fullname.isEmpty() ? StringUtils.parseName(account) : fullname;
                MultiUserChat muc = new MultiUserChat(conn, room);
                MessageManager.getInstance().createRoomChat(account, room, nickname);
                try {
                    muc.join(nickname, password);
                    // Stored only after a successful join; on failure the RoomChat made above
                    // stays with MessageManager.
                    rooms.put(key(account, room), muc);
                } catch (Exception e) {
                    Log.e(TAG, "joining " + room + " failed", e);
                }
            }
        });
    }
}
