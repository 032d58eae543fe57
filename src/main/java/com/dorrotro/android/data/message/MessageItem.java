/*
 * Immutable record of one chat message, made by MessageManager for received messages and by
 * RegularChat for sent ones.
 */
package com.dorrotro.android.data.message;

import java.util.Date;

/**
 * One message of a chat.
 */
public class MessageItem {

    private final String sender;
    private final String text;
    /**
     * False for sent messages and for room messages whose nickname is the account's own.
     */
    private final boolean incoming;
    private final Date timestamp;

    public MessageItem(String sender, String text, boolean incoming, Date timestamp) {
        this.sender = sender;
        this.text = text;
        this.incoming = incoming;
        this.timestamp = timestamp;
    }

    /**
     * The sender's JID, or a room occupant's nickname.
     */
    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
