package com.dorrotro.android.data.account;

/**
 * An XMPP service accounts can be made on: its name and where its server listens.
 */
public class AccountType {

    private final String name;
    private final String host;
    private final int port;

    public AccountType(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
