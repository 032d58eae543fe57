/*
 * Keeps every chat of every account in one map keyed by account and lower-cased bare JID. The map
 * is fed by each connection's message listener and by sendMessage, and OnChatChangedListeners are
 * told after each stored message. Map access goes through the synchronized getChat,
 * getOrCreateChat and createRoomChat, because packets arrive on connection threads. A room's chat
 * must exist before its group messages are kept.
 */
package com.dorrotro.android.data.message;

import android.util.Log;

import com.dorrotro.android.data.account.AccountManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chats of all accounts, with the messages sent and received in them.
 */
public class MessageManager {

    private static final String TAG = "MessageManager";
    private static final MessageManager instance = new MessageManager();

    /**
     * Insertion order is kept, so getActiveChats lists chats in the order they were first made.
     */
    private final Map<String, AbstractChat> chats = new LinkedHashMap<>();
    private final List<OnChatChangedListener> listeners = new CopyOnWriteArrayList<>();

    public static MessageManager getInstance() {
        return instance;
    }

    private static String key(String account, String user) {
        return account + "|" + StringUtils.parseBareAddress(user).toLowerCase(Locale.ROOT);
    }

    /**
     * The chat of an account with a user or room, or null when there is none.
     */
    public synchronized AbstractChat getChat(String account, String user) {
        return chats.get(key(account, user));
    }

    /**
     * The one-to-one chat of an account with a user, made when there is none yet.
     */
    public synchronized AbstractChat getOrCreateChat(String account, String user) {
        AbstractChat chat = getChat(account, user);
        if (chat == null) {
            chat = new RegularChat(account, StringUtils.parseBareAddress(user));
            chats.put(key(account, user), chat);
        }
        return chat;
    }

    /**
     * Keeps the chat of a room the account has joined.
     */
    public synchronized RoomChat createRoomChat(String account, String room, String nickname) {
        AbstractChat chat = getChat(account, room);
        // An existing one-to-one chat under the same key is replaced by the RoomChat, and its
        // messages leave the map with it.
        if (!(chat instanceof RoomChat)) {
            chat = new RoomChat(account, room, nickname);
            chats.put(key(account, room), chat);
        }
        return (RoomChat) chat;
    }

    /**
     * The chats that hold at least one message, and the rooms joined.
     */
    public synchronized Collection<AbstractChat> getActiveChats() {
        List<AbstractChat> active = new ArrayList<>();
        for (AbstractChat chat : chats.values()) {
            // Rooms count even with no messages; a one-to-one chat counts only once it holds one.
            if (chat.getLastTime() != null || chat instanceof RoomChat) {
                active.add(chat);
            }
        }
        return active;
    }

    public boolean hasActiveChat(String account, String user) {
        AbstractChat chat = getChat(account, user);
        return chat != null && chat.getLastTime() != null;
    }

    public String getLastText(String account, String user) {
        AbstractChat chat = getChat(account, user);
        return chat == null ? "" : chat.getLastText();
    }

    /**
     * Sends a text to a user, or to a room the account has joined, and keeps it in the chat.
     */
    public void sendMessage(final String account, String user, final String text) {
        // When no chat exists yet, a one-to-one chat is made, so sending to a room needs
        // createRoomChat to have run first.
        final AbstractChat chat = getOrCreateChat(account, user);
        final XMPPConnection connection = AccountManager.getInstance().getConnection(account);
        if (connection == null) {
            Log.e(TAG, "account " + account + " is not connected");
            return;
        }
        try {
            // Runs on AccountManager's pool and blocks this thread until the packet has been
            // handed to the connection.
            MessageItem sent = AccountManager.await(new Callable<MessageItem>() {
                @Override
                public MessageItem call() throws Exception {
                    return chat.send(connection, text);
                }
            });
            // A room returns null: its message is kept when the room echoes it back through
            // onMessage.
            if (sent != null) {
                add(chat, sent);
            }
        } catch (Exception e) {
            Log.e(TAG, "sending to " + user + " failed", e);
        }
    }

    public void addOnChatChangedListener(OnChatChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnChatChangedListener(OnChatChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Keeps the messages that reach an account's connection.
     */
    public void listen(final String account, XMPPConnection connection) {
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // The cast holds because the filter below lets through only Message packets.
                onMessage(account, (Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
    }

    private void onMessage(String account, Message message) {
        // Messages without a body, and error replies, are not stored.
        if (message.getBody() == null || message.getType() == Message.Type.error) {
            return;
        }
        AbstractChat chat;
        boolean incoming = true;
        String sender = message.getFrom();
        if (message.getType() == Message.Type.groupchat) {
            // The group chat is found by the room's bare JID; messages from rooms without a
            // RoomChat are dropped.
            chat = getChat(account, message.getFrom());
            if (!(chat instanceof RoomChat)) {
                return;
            }
            sender = StringUtils.parseResource(message.getFrom());
            // A message under the account's own nickname is the room echoing what this account
            // sent, so it is stored as outgoing.
            incoming = !sender.equals(((RoomChat) chat).getNickname());
        } else {
            chat = getOrCreateChat(account, message.getFrom());
        }
        add(chat, new MessageItem(sender, message.getBody(), incoming, new Date()));
    }

    private void add(AbstractChat chat, MessageItem item) {
        chat.add(item);
        for (OnChatChangedListener listener : listeners) {
            // Listeners run on the caller's thread: a connection thread for received messages and
            // the sender's thread for sent ones.
            listener.onChatChanged(chat.getAccount(), chat.getUser());
        }
    }
}
