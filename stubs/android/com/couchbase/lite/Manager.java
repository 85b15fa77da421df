// Small stand-in for Couchbase Lite, written from this app's calls (DatabaseUtility).
// Stands for com.couchbase.lite.Manager: opens databases by name. The databases live in memory for
// the life of the process; the app deletes and recreates its one database on every start, so
// nothing needs to be kept on disk.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final Map<String, Database> mDatabases = new HashMap<>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        if (context == null || context.getContext() == null) {
            throw new IOException("No Android context");
        }
    }

    /** A name starts with a lowercase letter and holds only lowercase letters, digits and _$()+-/. */
    public static boolean isValidDatabaseName(String name) {
        return name != null && name.matches("[a-z][a-z0-9_$()+\\-/]*");
    }

    /** Opens the named database, creating it empty when it does not exist. */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        if (!isValidDatabaseName(name)) {
            throw new CouchbaseLiteException("Invalid database name: " + name);
        }
        Database database = mDatabases.get(name);
        if (database == null) {
            database = new Database(this, name);
            mDatabases.put(name, database);
        }
        return database;
    }

    synchronized void forget(Database database) {
        mDatabases.remove(database.getName());
    }
}
