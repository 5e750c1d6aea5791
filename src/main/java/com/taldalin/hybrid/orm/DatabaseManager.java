/*
 * Counts open calls: the first openDatabase gets the writable database, each closeDatabase lowers
 * the count and the one that reaches zero closes it. initializeInstance must run before
 * getInstance, and calling it again swaps in a new instance with a count of zero.
 */
package com.taldalin.hybrid.orm;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared database connection for the whole app, opened and closed by count.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCounter;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        instance = new DatabaseManager(helper);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialized");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Opens and closes must pair: after two opens, only the second close shuts the database.
        if (--openCounter == 0) {
            database.close();
        }
    }
}
