/*
 * One-to-one conversation whose sent messages are kept as soon as they go out.
 */
package com.dorrotro.android.data.message;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.util.Date;

/**
 * A one-to-one chat.
 */
public class RegularChat extends AbstractChat {

    RegularChat(String account, String user) {
        super(account, user);
    }

    @Override
    MessageItem send(XMPPConnection connection, String text) throws Exception {
        connection.sendPacket(createMessage(text, Message.Type.chat));
        // Kept as outgoing, with the account's JID as sender, because unlike RoomChat it is not
        // stored on its return.
        return new MessageItem(getAccount(), text, false, new Date());
    }
}
