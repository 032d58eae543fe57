package com.dorrotro.android.data.roster;

import com.dorrotro.android.data.account.StatusMode;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A contact of an account's roster, with its presence when it was read.
 */
public class RosterContact extends AbstractContact {

    private final String realName;
    /**
     * Presence as it was when the contact was made; it does not follow later changes.
     */
    private final StatusMode statusMode;
    /**
     * Not final, because the screens may replace the shown name. realName keeps the roster's name.
     */
    private String name;

    public RosterContact(String account, String user, String realName, StatusMode statusMode) {
        super(account, user);
        // An empty or missing roster name falls back to the JID's local part, e.g. "1234" for
        // "1234@x".
        this.realName = realName == null || realName.isEmpty() ? StringUtils.parseName(user) : realName;
        this.name = this.realName;
        this.statusMode = statusMode;
    }

    /**
     * The name shown, which the screens may replace (e.g. by the phone book's).
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name the roster holds.
     */
    public String getRealName() {
        return realName;
    }

    /**
     * The local part of the JID: the contact's number.
     */
    public String getStructuredNameId() {
        return StringUtils.parseName(getUser());
    }

    public StatusMode getStatusMode() {
        return statusMode;
    }
}
