/*
 * Acts as a colleague's phone on the XMPP server. The constructor first registers the account
 * through the backend's HTTP task. It then builds an XMPP TCP connection with TLS off, adds its
 * listeners, connects and logs in. The listeners go on before connect, so messages sent right
 * after login are caught. Message bodies and the rooms of invitations collect in two copy-on-write
 * lists, because listener threads write to them while tests read them. close ends the connection.
 */
package com.garderix.m5f.SymphonyMobile;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * A colleague's phone on the XMPP server: its account is made as the app makes one (the backend's
 * request=1), and it keeps what reaches it (messages and room invitations).
 */
public final class FarEnd {
    /**
     * Only messages with a body are kept; messages without a body are skipped.
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<String> invitations = new CopyOnWriteArrayList<>();
    public final XMPPTCPConnection connection;

    /** Makes (or updates) the XMPP account of a seeded colleague through the backend. */
    public static void register(String userid, String pass) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("https://im.example/im/xmpp_task.php").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString("XMPPReqUsr:XMPP_REQUEST_PASSWORD".getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = con.getOutputStream()) {
            // userid and pass go into the form as given, so callers must pass them already
            // form-encoded.
            out.write(("request=1&userid=" + userid + "&pass=" + pass).getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails, with that status in the message.
        if (con.getResponseCode() != 200) throw new IllegalStateException("request=1 gave " + con.getResponseCode());
    }

    public FarEnd(String userid, String pass) throws Exception {
        register(userid, pass);
        ConnectionConfiguration config = new ConnectionConfiguration("xmpp.example", 5222, "xmpp.example");
        // With security disabled, the connection to port 5222 stays plain text.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        connection = new XMPPTCPConnection(config);
        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                if (((Message) packet).getBody() != null) messages.add(((Message) packet).getBody());
            }
        }, new PacketTypeFilter(Message.class));
        MultiUserChat.addInvitationListener(connection, (conn, room, inviter, reason, password, message) -> invitations.add(room));
        connection.connect();
        connection.login(userid, pass, "phone");
    }

    public void close() throws Exception {
        connection.disconnect();
    }
}
