package com.torrotra.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Opens the app's settings database (MCMDB, seeded from the asset import.sql). It is made while
 * its activity is being constructed, before the activity has a context to open files with, so
 * the database opens once the main thread is free.
 */
public class DBManager {

    private static final String DB_NAME = "mcmv1";
    private static final int DB_VERSION = 1;

    private final MCMDB db;

    public DBManager(Context context) {
        db = new MCMDB(context, DB_NAME, null, DB_VERSION);
        // Posting delays the open until the main thread is free, so the constructor never touches
        // the file.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This is called only to force the open. The returned database is not kept.
                db.getWritableDatabase();
            }
        });
    }
}
