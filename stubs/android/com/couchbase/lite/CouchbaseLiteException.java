// Small stand-in for Couchbase Lite, written from this app's calls (DatabaseUtility, models.Log).
// Stands for com.couchbase.lite.CouchbaseLiteException: a failed database operation, such as an
// invalid database name, a document update from a stale revision (a conflict) or data that is not
// JSON.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {

    public CouchbaseLiteException(String message) {
        super(message);
    }

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
