package com.dorrotro.android.data.message;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * A group chat in a room. The room sends each message back to its sender, so a sent message is
 * kept when it comes back.
 */
public class RoomChat extends AbstractChat {

    private final String nickname;

    RoomChat(String account, String room, String nickname) {
        super(account, room);
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    MessageItem send(XMPPConnection connection, String text) throws Exception {
        connection.sendPacket(createMessage(text, Message.Type.groupchat));
        // Returns null so the room's echo is the only copy kept. A sent message appears once it
        // comes back.
        return null;
    }
}
