/*
 * Groups call history into three lists of CallLogsEntry: placed, missed and received calls. The
 * constructor fills each with an empty list, so the getters return a usable list until a setter
 * replaces it. Getters hand out the live list, so callers add entries to it directly.
 */
package com.torrotra.ui.contacts;

import java.util.ArrayList;

public class CallLog {

    private ArrayList<CallLogsEntry> placed;
    private ArrayList<CallLogsEntry> missed;
    private ArrayList<CallLogsEntry> received;

    public CallLog(){
        this.setPlaced(new ArrayList<CallLogsEntry>());
        this.setMissed(new ArrayList<CallLogsEntry>());
        this.setReceived(new ArrayList<CallLogsEntry>());
    }

    public ArrayList<CallLogsEntry> getPlaced() {
        return placed;
    }

    public void setPlaced(ArrayList<CallLogsEntry> placed) {
        this.placed = placed;
    }

    public ArrayList<CallLogsEntry> getReceived() {
        return received;
    }

    public void setReceived(ArrayList<CallLogsEntry> received) {
        this.received = received;
    }

    public ArrayList<CallLogsEntry> getMissed() {
        return missed;
    }

    public void setMissed(ArrayList<CallLogsEntry> missed) {
        this.missed = missed;
    }
}
