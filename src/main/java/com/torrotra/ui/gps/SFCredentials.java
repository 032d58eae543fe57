/*
 * Holds a user name, password and token and makes them Parcelable so that they can be passed in an
 * Intent or Bundle. writeToParcel writes the three strings in the order token, user, password, and
 * the Parcel constructor reads them back in that same order.
 */
package com.torrotra.ui.gps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that holds salesforce credentials.
 */

public class SFCredentials implements Parcelable {

    private String token, user, password;

    /**
     * The argument order is user, password, token, which differs from the token-first order used
     * in the parcel.
     */
    public SFCredentials(String user, String password, String token){
        this.token = token;
        this.user = user;
        this.password = password;
    }
    /**
     * A Parcel is read by position, so these reads must stay in the same order as the writes in
     * writeToParcel.
     */
    protected SFCredentials(Parcel in) {
        token = in.readString();
        user = in.readString();
        password = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<SFCredentials> CREATOR = new Creator<SFCredentials>() {
        @Override
        public SFCredentials createFromParcel(Parcel in) {
            return new SFCredentials(in);
        }

        @Override
        public SFCredentials[] newArray(int size) {
            return new SFCredentials[size];
        }
    };

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.token);
        parcel.writeString(this.user);
        parcel.writeString(this.password);
    }
}
