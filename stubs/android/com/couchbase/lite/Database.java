// Small stand-in for Couchbase Lite, written from this app's calls (DatabaseUtility, models.Log).
// Stands for com.couchbase.lite.Database: a set of JSON documents by id. Each document is kept as
// its JSON text with "_id" and "_rev" (a revision id "generation-hash"); an update must carry the
// current "_rev", or it fails as a conflict.
package com.couchbase.lite;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Database {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Manager mManager;
    private final String mName;
    private final Map<String, String> mDocuments = new HashMap<>();

    Database(Manager manager, String name) {
        mManager = manager;
        mName = name;
    }

    String getName() {
        return mName;
    }

    /** A handle on the document with this id, saved or not yet saved. */
    public Document getDocument(String id) {
        return new Document(this, id);
    }

    /** The document with this id, or null when it has never been saved. */
    public Document getExistingDocument(String id) {
        return revision(id) == null ? null : new Document(this, id);
    }

    /** Drops every document; the manager then opens this name as a new, empty database. */
    public void delete() throws CouchbaseLiteException {
        synchronized (this) {
            mDocuments.clear();
        }
        mManager.forget(this);
    }

    /** A fresh copy of the document's properties, or null when it is not saved. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> read(String id) {
        String json = mDocuments.get(id);
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, LinkedHashMap.class);
        } catch (IOException ex) {
            throw new IllegalStateException("Unreadable document " + id, ex);
        }
    }

    synchronized String revision(String id) {
        Map<String, Object> properties = read(id);
        return properties == null ? null : (String) properties.get("_rev");
    }

    synchronized void write(String id, Map<String, Object> properties) throws CouchbaseLiteException {
        String current = revision(id);
        Object given = properties.get("_rev");
        if (current == null ? given != null : !current.equals(given)) {
            throw new CouchbaseLiteException("Conflict: document " + id + " is at revision " + current
                    + ", the update is based on " + given);
        }
        Map<String, Object> body = new LinkedHashMap<>(properties);
        body.put("_id", id);
        body.remove("_rev");
        try {
            String content = MAPPER.writeValueAsString(body);
            int generation = current == null ? 1 : Integer.parseInt(current.substring(0, current.indexOf('-'))) + 1;
            body.put("_rev", generation + "-" + Integer.toHexString((current + content).hashCode()));
            mDocuments.put(id, MAPPER.writeValueAsString(body));
        } catch (IOException ex) {
            throw new CouchbaseLiteException("Document " + id + " is not JSON", ex);
        }
    }
}
