package com.dorrotro.android.data.extension.muc;

/**
 * An invitation an account got to a room.
 */
public class RoomInvite {

    private final String account;
    private final String room;
    private final String inviter;
    private final String reason;

    public RoomInvite(String account, String room, String inviter, String reason) {
        this.account = account;
        this.room = room;
        this.inviter = inviter;
        this.reason = reason;
    }

    public String getAccount() {
        return account;
    }

    public String getRoom() {
        return room;
    }

    public String getInviter() {
        return inviter;
    }

    public String getReason() {
        return reason;
    }
}
