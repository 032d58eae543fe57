package com.dorrotro.android.data.account;

import org.jivesoftware.smack.packet.Presence;

/**
 * Whether a contact is reachable, from its presence.
 */
public enum StatusMode {
    available,
    unavailable;

    public static StatusMode fromPresence(Presence presence) {
        // A null presence counts as unavailable.
        return presence != null && presence.isAvailable() ? available : unavailable;
    }

    public boolean isOnline() {
        return this == available;
    }
}
