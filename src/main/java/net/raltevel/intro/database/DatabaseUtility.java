/*
 * Keeps a Couchbase Lite database of responses, one document per URL, in static state shared by
 * all callers. setup builds the Manager, then deletes and reopens the named database, so every
 * cached entry is dropped each time setup runs. cacheResponse hashes a response's toString text
 * with MD5 and hands it to toDisk, which stores the data, a write time in milliseconds and the
 * hash in that URL's document. getCachedResponse reads the stored data back, and
 * responseHasChanged compares a new response's hash with the stored one. setup must run first,
 * because the other methods use mManager or mDatabase, which stay null until then.
 */
package net.raltevel.intro.database;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.StringUtility;

public class DatabaseUtility
{

    /**
     * The opened database used by every lookup and write; both deleteDatabase and createDatabase
     * reassign it.
     */
    private static Database mDatabase;

    /**
     * Set only in setup; if the Manager constructor throws IOException it keeps its earlier value.
     */
    private static Manager mManager;

    private static final String DATABASE_NAME = "net_raltevel_data_database";

    public static Database getDatabase() {
        return mDatabase;
    }

    public static Manager getManager() {
        return mManager;
    }


    /**
     * Property keys inside each URL document: the response data, its write time from
     * System.currentTimeMillis, and its MD5 hash.
     */
    public static final String DATA_ID = "net_raltevel_data.DATA_ID";
    public static final String AGE_ID = "net_raltevel_data.AGE_ID";
    public static final String HASH_ID = "net_raltevel_data.HASH_ID";


    /**
     * Order matters here: the Manager must exist before deleteDatabase and createDatabase ask it
     * for the database.
     */
    public static void setup(Context context){

        //try to get a database manager
        try {
            mManager = new Manager(new AndroidContext(context), Manager.DEFAULT_OPTIONS);
        } catch (IOException ex) {
            Logging.log("Unable to create database:" + ex.toString(), Log.LogType.LOG_TYPE_DATABASE_ERROR);
        }


        // The database is wiped and reopened only for a valid name; otherwise the error is logged
        // and mDatabase is left unset.
        if(!Manager.isValidDatabaseName(DATABASE_NAME)) {
            Logging.log("Bad database name", Log.LogType.LOG_TYPE_DATABASE_ERROR);
        } else {
            // Deleting and then reopening yields an empty database after every setup, so no
            // response cached before it survives.
            deleteDatabase();
            createDatabase();
        }

    }

    /**
     * Fetches the named database from the manager so delete has an instance to act on; a
     * CouchbaseLiteException is logged, not rethrown.
     */
    public static void deleteDatabase(){
        try {
            mDatabase = mManager.getDatabase(DATABASE_NAME); //my local copy
            mDatabase.delete();
        }catch (CouchbaseLiteException ex){
            Logging.log("Couldn't delete database:" + ex.toString(), Log.LogType.LOG_TYPE_DATABASE_ERROR);
        }
    }

    /**
     * Fetches the named database again after deleteDatabase; a failure is logged and leaves
     * mDatabase as it was.
     */
    public static void createDatabase(){
        try {
            mDatabase = mManager.getDatabase(DATABASE_NAME); //my local copy
        }catch (CouchbaseLiteException ex){
            Logging.log("Couldn't create database:" + ex.toString(), Log.LogType.LOG_TYPE_DATABASE_ERROR);
        }
    }

    /**
     * Returns the DATA_ID property of the document whose ID is the URL, or null when no such
     * document exists.
     */
    public static Object getCachedResponse(String url){
        Object ret;
        // getExistingDocument is used so that a read never creates an empty document for an
        // uncached URL.
        Document existingDocument = mDatabase.getExistingDocument(url);
        if(existingDocument != null)
        {
            ret = existingDocument.getProperties().get(DATA_ID);
        }
        else
        {
            ret = null;
        }
        return ret;
    }

    /**
     * The hash is taken of responseData.toString(), so two responses with the same text get the
     * same hash whatever their type.
     */
    public static void cacheResponse(String url, Object responseData ) {
        String hash = StringUtility.md5( responseData.toString() );
        toDisk( responseData, hash, url);
    }

    /**
     * Writes data, time and hash into the URL's document and keeps any other properties it already
     * had.
     */
    public static void toDisk( Object responseData, String hash, String url ) {
        Map<String, Object> docContent = new HashMap<String, Object>();
        // Unlike getExistingDocument, getDocument hands back a document even for a new URL, so the
        // first write for a URL creates it.
        Document document = mDatabase.getDocument(url);

        // A document that already has a revision carries over every stored property, so only the
        // three keys below are replaced; a new one starts empty.
        if (document.getCurrentRevision() != null)
        {
            docContent.putAll(document.getProperties());
        }

        docContent.put(DATA_ID, responseData);
        docContent.put(AGE_ID, System.currentTimeMillis());
        docContent.put(HASH_ID, hash);

        try
        {
            document.putProperties(docContent);
        }
        catch (CouchbaseLiteException ex)
        {
            // A failed write is only logged; the caller gets no sign that nothing was cached.
            Logging.log("Unable to write " + responseData.getClass().toString() + " to disk with exception:" + ex.getCause(), Log.LogType.LOG_TYPE_DATABASE_ERROR );
        }
    }

    /**
     * Returns true when no document exists for the URL or its stored hash differs from the MD5 of
     * responseData.toString(), and false only when they match. For example, a URL never cached
     * gives true without any hashing.
     */
    public static boolean responseHasChanged(String url, Object responseData)
    {
        boolean ret = true;
        Document document = mDatabase.getExistingDocument(url);
        if (document != null)
        {
            String hash = StringUtility.md5(responseData.toString());
            String existingHash = (String) document.getProperty(HASH_ID);
            // Equal hashes mean the text matches what toDisk last stored for this URL.
            if (existingHash.equals(hash) )
            {
                ret = false;
            }
            else
            {
                ret = true;
            }
        }
        return ret;
    }

}
