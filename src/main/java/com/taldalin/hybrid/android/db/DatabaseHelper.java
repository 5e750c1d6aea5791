/*
 * Opens the app's SQLite file at version 1; its onCreate and onUpgrade do nothing, so this helper
 * creates no tables and a later version bump would keep the old tables as they are.
 */
package com.taldalin.hybrid.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Its tables come from the server's entity meta (SyncDBAndPagesTask).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "hybrid.db";
    public static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
