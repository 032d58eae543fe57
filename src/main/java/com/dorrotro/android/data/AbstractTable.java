package com.dorrotro.android.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the tables kept in the database of {@link DatabaseManager}.
 */
public abstract class AbstractTable {

    /**
     * Creates the table in a new database.
     */
    public abstract void create(SQLiteDatabase db);

    /**
     * Removes every row of the table.
     */
    public void clear() {
        // Deletes with no where clause, so every row goes; the table and its columns stay.
        DatabaseManager.getInstance().getWritableDatabase().delete(getTableName(), null, null);
    }

    protected abstract String getTableName();

    protected abstract String[] getProjection();
}
