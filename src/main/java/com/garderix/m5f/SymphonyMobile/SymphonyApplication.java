package com.garderix.m5f.SymphonyMobile;

import android.app.Application;

import com.dorrotro.android.data.DatabaseManager;
import com.dorrotro.android.data.account.AccountManager;
import com.google.firebase.FirebaseApp;

/**
 * The app's start: sets up Firebase (its settings are in the resources), opens the database and
 * connects the stored XMPP accounts.
 */
public class SymphonyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Keep this order. The accounts are loaded only after the database is open.
        FirebaseApp.initializeApp(this);
        DatabaseManager.init(this);
        AccountManager.onLoad();
    }
}
