/*
 * Holds one call-log row as strings: country code, phone number, name, time and an id. The country
 * code is kept only when it contains a plus sign and is stored empty otherwise, both in the
 * constructor and in setCountryCode.
 */
package com.torrotra.ui.contacts;

public class CallLogsEntry {

    private String countryCode;
    private String phoneNumber;
    private String name;
    private String time;
    private String callLogId;

    /**
     * A null countryCode throws NullPointerException at contains, before any field is set.
     */
    public CallLogsEntry(String countryCode, String phoneNumber, String name, String time, String callLogId) {
        if(countryCode.contains("+")) {
            this.countryCode = countryCode;
        }else{
            this.countryCode = "";
        }
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.time = time;
        this.callLogId = callLogId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {

        if(countryCode.contains("+")) {
            this.countryCode = countryCode;
        }else{
            this.countryCode = "";
        }
    }

    public String getCallLogId() {
        return callLogId;
    }

    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        // Builds a multi-line text with one labelled field per line, each line starting with a
        // newline.
        return "\n CountryCode: " + getCountryCode() + "\n PhoneNumber: " + getPhoneNumber() + "\n Name: " + getName() + "\n Time: " + getTime() + "\n CallLogId: " + getCallLogId();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CallLogsEntry) {
            CallLogsEntry entry = (CallLogsEntry) obj;
            // Compares only the time strings, ignoring case, so two entries from different numbers
            // logged at the same time count as equal; a null time here or in entry throws
            // NullPointerException.
            return (time.compareToIgnoreCase(entry.time)==0);
        }
        return false;
    }

}
