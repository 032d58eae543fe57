/*
 * Holds the account and bare JID of a party; subclasses supply the shown name, which toString also
 * returns so the object prints as that name.
 */
package com.dorrotro.android.data.roster;

/**
 * A party an account can talk to.
 */
public abstract class AbstractContact {

    private final String account;
    private final String user;

    protected AbstractContact(String account, String user) {
        this.account = account;
        this.user = user;
    }

    public String getAccount() {
        return account;
    }

    /**
     * The bare JID.
     */
    public String getUser() {
        return user;
    }

    public abstract String getName();

    @Override
    public String toString() {
        return getName();
    }
}
