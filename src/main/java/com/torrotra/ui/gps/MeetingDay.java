/*
 * Groups the Meeting objects of one day in a list that getMeeting indexes by position.
 */
package com.torrotra.ui.gps;

import java.util.ArrayList;
import java.util.List;

public class MeetingDay {
    private List<Meeting> meetingList = null;

    public MeetingDay(){
        meetingList = new ArrayList<Meeting>();
    }

    /**
     * Keeps the caller's list itself, so adds made through this object also change that list.
     * Passing null makes addMeeting, getMeeting and toString throw NullPointerException.
     */
    public MeetingDay(List<Meeting> startedMeeting){
        meetingList = startedMeeting;
    }

    public List<Meeting> getMeetingList() {
        return meetingList;
    }

    public void setMeetingList(List<Meeting> meetingList) {
        this.meetingList = meetingList;
    }

    public void addMeeting(Meeting meeting){
        meetingList.add(meeting);
    }

    public void addMeeting(int index,Meeting meeting){
        meetingList.add(index,meeting);
    }

    public Meeting getMeeting(int index){
        return meetingList.get(index);
    }

    @Override
    public String toString() {
        return "MeetingDay{" + "meetingList:Size=" + meetingList.size() +'}';
    }
}
