// Small stand-in for Couchbase Lite, written from this app's calls (DatabaseUtility, models.Log).
// Stands for com.couchbase.lite.Document: a handle on one document of a Database; every read sees
// the database's current revision.
package com.couchbase.lite;

import java.util.Map;

public class Document {

    private final Database mDatabase;
    private final String mId;

    Document(Database database, String id) {
        mDatabase = database;
        mId = id;
    }

    /** The current revision id, or null when the document has never been saved. */
    public String getCurrentRevision() {
        return mDatabase.revision(mId);
    }

    /** A copy of the saved properties, "_id" and "_rev" included; null when not saved. */
    public Map<String, Object> getProperties() {
        return mDatabase.read(mId);
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = mDatabase.read(mId);
        return properties == null ? null : properties.get(key);
    }

    /**
     * Saves these properties as the new revision. They must hold the current "_rev" (none for a
     * new document); otherwise the update fails as a conflict.
     */
    public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        mDatabase.write(mId, properties);
    }
}
