package com.dorrotro.android.data.roster;

import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.account.StatusMode;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The roster contacts of the connected accounts.
 */
public class RosterManager {

    private static final RosterManager instance = new RosterManager();

    public static RosterManager getInstance() {
        return instance;
    }

    public Collection<RosterContact> getContacts() {
        List<RosterContact> contacts = new ArrayList<>();
        AccountManager accountManager = AccountManager.getInstance();
        for (String account : accountManager.getAccounts()) {
            XMPPConnection connection = accountManager.getConnection(account);
            if (connection == null) {
                continue;
            }
            Roster roster = connection.getRoster();
            for (RosterEntry entry : roster.getEntries()) {
                contacts.add(new RosterContact(account, entry.getUser(), entry.getName(),
                        StatusMode.fromPresence(roster.getPresence(entry.getUser()))));
            }
        }
        return contacts;
    }
}
