/*
 * Creates and upgrades a local SQLite database with settings and url tables, seeding them from a
 * bundled script. SQLiteOpenHelper calls onCreate on first open, which creates the tables and then
 * runs import.sql from the app assets line by line inside a transaction. onUpgrade drops the
 * tables and reruns onCreate.
 */
package com.torrotra.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MCMDB extends SQLiteOpenHelper {
    private static String DB_NAME = "mcmv1";
    private final String CREATE_META = "CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT)";
    private final String CREATE_SETTINGS = "CREATE TABLE IF NOT EXISTS settings (forcesendrecv TEXT, g729codecvad TEXT, packetdata TEXT, wifi TEXT, authusername TEXT, local_sip_rend TEXT, local_sip_rstart TEXT, reg_delay_before TEXT, vm_nbr TEXT, data TEXT, username TEXT, realm TEXT, proxies TEXT, transport TEXT, reg_timeout TEXT, reg_uri TEXT, acc_id TEXT, _ids INTEGER PRIMARY KEY, display_name TEXT)";
    private final String CREATE_URL = "CREATE TABLE IF NOT EXISTS url (broads TEXT, _id INTEGER PRIMARY KEY, url_base TEXT, trans TEXT, udid TEXT, model TEXT, country TEXT, phoneno TEXT, username TEXT, pass TEXT, urlser TEXT, urlpas TEXT, passcode TEXT)";
    /**
     * Kept so onCreate can open the assets bundle.
     */
    private Context mContext;

    public MCMDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT)");
        db.execSQL(CREATE_SETTINGS);
        db.execSQL(CREATE_URL);
        InputStream myInput = null;
        try {
            // A missing asset makes open throw; the catch then leaves myInput null, so no
            // transaction is begun or ended.
            myInput = mContext.getAssets().open("import.sql");
            if (myInput != null) {
                db.beginTransaction();
                BufferedReader br = new BufferedReader(new InputStreamReader(myInput));
                // Each line must be one complete SQL statement. readLine returns null at end of
                // stream, which TextUtils.isEmpty treats as empty; a blank line also stops the
                // loop, so lines after it never run.
                for (String line = br.readLine(); !TextUtils.isEmpty(line); line = br.readLine()) {
                    db.execSQL(line);
                }
            }
        } catch (Exception e) {
            // errors while importing the seed data are ignored
        } finally {
            if (myInput != null) {
                // The seed transaction is nested in the one that creates the tables: ended
                // unmarked, it would roll back the tables too. A failed line only skips the
                // lines after it.
                db.setTransactionSuccessful();
                db.endTransaction();
                try {
                    myInput.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all stored rows: the tables are rebuilt empty and refilled only
        // from import.sql.
        db.execSQL("DROP TABLE IF EXISTS android_metadata");
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS url");
        onCreate(db);
    }
}
