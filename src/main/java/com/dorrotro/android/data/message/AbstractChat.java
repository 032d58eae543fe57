package com.dorrotro.android.data.message;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A conversation of an account with a user or a room, and its messages.
 */
public abstract class AbstractChat {

    private final String account;
    private final String user;
    /**
     * Synchronized, because network threads add messages while screens read them. Reads copy the
     * list or look at it under its lock.
     */
    private final List<MessageItem> messages = Collections.synchronizedList(new ArrayList<MessageItem>());

    protected AbstractChat(String account, String user) {
        this.account = account;
        this.user = user;
    }

    public String getAccount() {
        return account;
    }

    /**
     * The bare JID of the other party or of the room.
     */
    public String getUser() {
        return user;
    }

    public List<MessageItem> getMessages() {
        synchronized (messages) {
            // Returns a copy, so callers can iterate while messages arrive.
            return new ArrayList<>(messages);
        }
    }

    /**
     * The time of the newest message, or null when there is none.
     */
    public Date getLastTime() {
        MessageItem last = getLastMessage();
        // getActiveChats and hasActiveChat take a null time to mean the chat has no messages.
        return last == null ? null : last.getTimestamp();
    }

    public String getLastText() {
        MessageItem last = getLastMessage();
        // Returns an empty text, not null, when there are no messages.
        return last == null ? "" : last.getText();
    }

    void add(MessageItem item) {
        messages.add(item);
    }

    private MessageItem getLastMessage() {
        synchronized (messages) {
            // The size check and the get happen under one lock, so an add between them can't be
            // seen.
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /**
     * Sends the text on the connection; returns the message item to keep, if any.
     */
    abstract MessageItem send(XMPPConnection connection, String text) throws Exception;

    Message createMessage(String text, Message.Type type) {
        // Addressed to the bare JID of the user or room, as held in user.
        Message message = new Message(user, type);
        message.setBody(text);
        return message;
    }
}
