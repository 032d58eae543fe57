package com.garderix.m5f.SymphonyMobile;

import android.app.Application;

import com.dorrotro.android.data.DatabaseManager;
import com.dorrotro.android.data.account.AccountManager;

/**
 * The app's start: opens the database and connects the stored XMPP accounts.
 */
public class SymphonyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.init(this);
        AccountManager.onLoad();
    }
}
