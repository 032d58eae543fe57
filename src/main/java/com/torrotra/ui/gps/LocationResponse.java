/*
 * Result of a meeting download: a status code, a message and meetings grouped by MeetingDay, with
 * hasMeetings telling callers whether a non-empty list was set.
 */
package com.torrotra.ui.gps;

import java.util.ArrayList;

public class LocationResponse {
    private int responseCode;
    private String responseMessage;
    private ArrayList<MeetingDay> meetings;
    private boolean hasMeetings = false;

    public boolean hasMeetings() {
        return hasMeetings;
    }

    public LocationResponse(){
        super();
        hasMeetings = false;
    }

    public LocationResponse(int code,String message){
        this.responseCode = code;
        this.responseMessage = message;
        hasMeetings = false;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return this.responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public ArrayList<MeetingDay> getMeetings() {
        return this.meetings;
    }

    public void setMeetings(ArrayList<MeetingDay> meetings) {
        // A null or empty list only clears the flag and leaves any earlier list in place, so test
        // hasMeetings rather than checking getMeetings for null.
        if(meetings != null && meetings.size() > 0){
            this.meetings = meetings;
            hasMeetings = true;
        }else
            hasMeetings = false;
    }
}
