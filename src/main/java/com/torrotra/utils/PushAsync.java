package com.torrotra.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.garderix.m5f.SymphonyMobile.ServerUtilities;

/**
 * Registers the device's push token with the push and portal servers, off the main thread.
 */
public class PushAsync extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String token;
    private final boolean forIOS;

    public PushAsync(Context context, String token, boolean forIOS) {
        this.context = context;
        this.token = token;
        this.forIOS = forIOS;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // This runs on the AsyncTask worker thread, not the main thread. The result is always
        // null.
        ServerUtilities.register(context, token, forIOS);
        return null;
    }
}
