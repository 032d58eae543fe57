/*
 * Stores the accounts added through AccountManager, one row each with the JID's local part, its
 * server, the kept password and the SIP user name. It hands them back as a cursor so they can
 * reconnect at start. Every read and write goes through DatabaseManager's instance, so
 * DatabaseManager must be initialised first.
 */
package com.dorrotro.android.data.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dorrotro.android.data.AbstractTable;
import com.dorrotro.android.data.DatabaseManager;

/**
 * The table "accounts": one row per XMPP account, keyed by the local part of its JID.
 */
public class AccountTable extends AbstractTable {

    public static final class Fields implements BaseColumns {
        public static final String USER_NAME = "USER_NAME";
        public static final String SERVER_NAME = "server_name";
        public static final String PASSWORD = "password";
        public static final String SIP_ID = "sip_id";
    }

    private static final String NAME = "accounts";
    private static final String[] PROJECTION = {Fields._ID, Fields.USER_NAME, Fields.SERVER_NAME,
            Fields.PASSWORD, Fields.SIP_ID};
    /**
     * Created eagerly, so DatabaseManager can register it in its own constructor.
     */
    private static final AccountTable instance = new AccountTable();

    public static AccountTable getInstance() {
        return instance;
    }

    @Override
    public void create(SQLiteDatabase db) {
        DatabaseManager.execSQL(db, "CREATE TABLE " + NAME + " (" + Fields._ID + " INTEGER PRIMARY KEY,"
                + Fields.USER_NAME + " TEXT," + Fields.SERVER_NAME + " TEXT,"
                + Fields.PASSWORD + " TEXT," + Fields.SIP_ID + " TEXT);");
    }

    /**
     * Called by AccountManager.addAccount after a successful login; the password arrives as an
     * empty string when it is not to be kept.
     */
    void add(String userName, String serverName, String password, String sipId) {
        ContentValues values = new ContentValues();
        values.put(Fields.USER_NAME, userName);
        values.put(Fields.SERVER_NAME, serverName);
        values.put(Fields.PASSWORD, password);
        values.put(Fields.SIP_ID, sipId);
        DatabaseManager.getInstance().getWritableDatabase().insert(NAME, null, values);
    }

    /**
     * Rows come oldest first, sorted by _ID, so stored accounts start connecting in the order they
     * were added; the caller must close the cursor.
     */
    Cursor list() {
        return DatabaseManager.getInstance().getReadableDatabase()
                .query(NAME, PROJECTION, null, null, null, null, Fields._ID);
    }

    @Override
    protected String getTableName() {
        return NAME;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }
}
