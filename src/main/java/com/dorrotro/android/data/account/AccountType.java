package com.dorrotro.android.data.account;

/**
 * An XMPP service accounts can be made on: where its server listens.
 */
public class AccountType {

    private final String host;
    private final int port;

    /**
     * Where to open the socket. The XMPP domain is taken from the account's JID, not from here.
     */
    public AccountType(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
