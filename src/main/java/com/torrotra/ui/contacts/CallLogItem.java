/*
 * Holds one call-log row as strings, including a call type, and keeps the country code only when
 * it carries a plus sign. Both constructors and setCountryCode apply that rule. Equality looks at
 * the time string alone. setOnClickListener pops up an error dialog on the given context.
 */
package com.torrotra.ui.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CallLogItem {

    private String countryCode;
    private String phoneNumber;
    private String name;
    private String time;
    private String callLogId;
    private String type;

    /**
     * A country code such as "+34" is stored as given, while "34" becomes an empty string; a null
     * code throws NullPointerException from contains.
     */
    public CallLogItem(String countryCode, String phoneNumber, String name, String time, String callLogId , String type) {
        if(countryCode.contains("+")) {
            this.countryCode = countryCode;
        }else{
            this.countryCode = "";
        }
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.time = time;
        this.callLogId = callLogId;
        this.type = type;
    }

    /**
     * Copies each field from c and applies the plus-sign rule to its country code again.
     */
    public CallLogItem(CallLogItem c){
        if(c.getCountryCode().contains("+")) {
            this.countryCode = c.getCountryCode();
        }else{
            countryCode = "";
        }
        this.phoneNumber = c.getPhoneNumber();
        this.name = c.getName();
        this.time = c.getTime();
        this.callLogId = c.getCallLogId();
        this.type = c.getType();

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
        return "\n CountryCode: " + getCountryCode() + "\n PhoneNumber: " + getPhoneNumber() + "\n Name: " + getName() + "\n Time: " + getTime() + "\n CallLogId: " + getCallLogId()+ "\n Type: " + getType();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CallLogItem) {
            CallLogItem entry = (CallLogItem) obj;
            // Two items are equal when their time strings match ignoring case, whatever their
            // numbers or names; a null time on either side throws NullPointerException.
            return (time.compareToIgnoreCase(entry.getTime())==0);
        }
        return false;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Registers no listener: it builds and at once shows an alert dialog saying the call cannot be
     * made, whose OK button does nothing beyond closing it.
     */
    public void setOnClickListener(final Context context) {

        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        builder.setTitle("Error no found number");
        builder.setMessage("The call can not be made");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {  }
        });
        builder.create();
        builder.show();
    }
}
