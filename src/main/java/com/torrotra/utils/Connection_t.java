package com.torrotra.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection: its type, or NO_CONNECTION.
 */
public class Connection_t {

    public static final int NO_CONNECTION = -1;

    private final Context context;

    public Connection_t(Context context) {
        this.context = context;
    }

    /**
     * The connected network's type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), or
     * NO_CONNECTION.
     */
    public int getConnnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the result is NO_CONNECTION.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as NO_CONNECTION.
        return info != null && info.isConnected() ? info.getType() : NO_CONNECTION;
    }
}
