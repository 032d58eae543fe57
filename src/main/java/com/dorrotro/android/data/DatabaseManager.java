/*
 * Opens the app's single SQLite file through SQLiteOpenHelper and creates each table registered in
 * the constructor when the file is first made. init must run before getInstance is used, because
 * getInstance returns null until then and every table reaches the database through it.
 */
package com.dorrotro.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrotro.android.data.account.AccountTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database. Each registered table is created with the database.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "symphony.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseManager instance;

    private final List<AbstractTable> tables = new ArrayList<>();

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Registration order is the order in which onCreate creates the tables.
        tables.add(AccountTable.getInstance());
    }

    /**
     * Called by the application's start code with the application context.
     */
    public static synchronized void init(Context context) {
        instance = new DatabaseManager(context.getApplicationContext());
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (AbstractTable table : tables) {
            table.create(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (AbstractTable table : tables) {
            // An upgrade keeps no rows: every registered table is dropped and then made again,
            // empty, by onCreate.
            execSQL(db, "DROP TABLE IF EXISTS " + table.getTableName());
        }
        onCreate(db);
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }
}
