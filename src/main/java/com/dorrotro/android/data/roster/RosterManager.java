/*
 * Reads the roster of each connected account into fresh RosterContact snapshots on demand. Every
 * roster or presence event on a connection becomes a call of each registered Runnable.
 * AccountManager hooks listen onto each connection before it connects. Listeners only learn that
 * something changed and must call getContacts again.
 */
package com.dorrotro.android.data.roster;

import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.account.StatusMode;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The roster contacts of the connected accounts.
 */
public class RosterManager {

    private static final RosterManager instance = new RosterManager();

    /**
     * Copy-on-write, so listeners may be added or removed from other threads while events are
     * being delivered.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static RosterManager getInstance() {
        return instance;
    }

    public Collection<RosterContact> getContacts() {
        List<RosterContact> contacts = new ArrayList<>();
        AccountManager accountManager = AccountManager.getInstance();
        for (String account : accountManager.getAccounts()) {
            XMPPConnection connection = accountManager.getConnection(account);
            // Accounts whose login has not finished have no connection yet and add no contacts.
            if (connection == null) {
                continue;
            }
            Roster roster = connection.getRoster();
            for (RosterEntry entry : roster.getEntries()) {
                // Presence is read at this moment and the RosterContact never changes afterwards,
                // so callers reread after a change event.
                contacts.add(new RosterContact(account, entry.getUser(), entry.getName(),
                        StatusMode.fromPresence(roster.getPresence(entry.getUser()))));
            }
        }
        return contacts;
    }

    /**
     * Told, on a connection's thread, when a roster or a contact's presence changes.
     */
    public void addOnRosterChangedListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeOnRosterChangedListener(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * Follows the roster and the presences of an account's connection.
     */
    public void listen(XMPPConnection connection) {
        connection.getRoster().addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses) {
                // All four events are handled the same way, and the changed addresses are not
                // passed on.
                changed();
            }

            @Override
            public void entriesUpdated(Collection<String> addresses) {
                changed();
            }

            @Override
            public void entriesDeleted(Collection<String> addresses) {
                changed();
            }

            @Override
            public void presenceChanged(Presence presence) {
                changed();
            }
        });
    }

    private void changed() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
