/*
 * Stores one log entry's text, age and type string in the inherited mData map and caches the
 * parsed type in mLogType. getLogType and setLogType convert between the stored strings and
 * LogType, and setLogType is the only path that updates both the cache and the map together. The
 * static getLogs and appendLog share one database document, identified by LOG_DOCUMENT_ID, whose
 * LOGS_DATA_ID entry is a list of log maps kept newest first. appendLog writes each entry through
 * toMap, and getLogs turns the stored maps back into Log objects through ModelFactory.
 */
package net.raltevel.intro.models;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.raltevel.intro.database.DatabaseUtility;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.MappingUtility;

/**
 *	Class definition for Log model
 */
public class Log extends AbstractModel {

    // Logs Data ID Constant
    public static final String LOGS_DATA_ID = "logs_data";

    // Logs Document ID
    public static final String LOG_DOCUMENT_ID = "net_raltevel_intro_logs";

    /**
     * Null until getLogType or setLogType runs; once set, getLogType returns it without rereading
     * mData, so a "type" written straight into mData is not seen.
     */
    private LogType mLogType;

    //----------------------------------------------------------------------------------------------
    // Label
    //----------------------------------------------------------------------------------------------

    /**
     * Overridden method to get the label of this object
     * @return The label of this object
     */
    @Override
    public String getLabel() {
        // The label is the log text itself, so label and log share the "log" key.
        return getLog();
    }

    /**
     * Overridden method to set the label of this object
     * @param label The label of this object
     */
    @Override
    public void setLabel(String label) {
        setLog(label);
    }

    //----------------------------------------------------------------------------------------------
    // Properties
    //----------------------------------------------------------------------------------------------

    public String getLog() {
        // Passes "" as the default for a missing "log" key.
        return MappingUtility.getValue(mData, "log", "");
    }

    public void setLog(String log) {
        mData.put("log", log);
    }

    public double getLogAge() {
        // Passes 0.0 as the default for a missing "age" key.
        return MappingUtility.getValue(mData, "age", 0.0d);
    }

    public void setLogAge(double logAge) {
        mData.put("age", logAge);
    }

    public String getLogTypeAsString() {
        // Returns the raw stored string with no parsing and without touching the cache.
        return MappingUtility.getValue(mData, "type", "unknown");
    }

    /**
     * Parses String type from data into LogType enum type
     * @return The log type
     */
    public LogType getLogType() {
        // A cached value wins over whatever mData now holds.
        if (mLogType != null) {
            return mLogType;
        }
        // Matching is exact and case-sensitive: "post" goes through
        // setLogType(LOG_TYPE_POST_REQUEST), which caches the enum and writes "post" back. "Error"
        // or "warning" match nothing, become LOG_TYPE_UNKNOWN, and the stored type is replaced by
        // "unknown".
        String type = MappingUtility.getValue(mData, "type", "unknown");
        if (type.equals("error")) {
            // This branch sets only the cache; mData keeps its existing "error" string.
            mLogType = LogType.LOG_TYPE_ERROR;
        }
        else if (type.equals("crash")) {
            setLogType(LogType.LOG_TYPE_CRASH);
        }
        else if (type.equals("event")) {
            setLogType(LogType.LOG_TYPE_EVENT);
        }
        else if (type.equals("get")) {
            setLogType(LogType.LOG_TYPE_GET_REQUEST);
        }
        else if (type.equals("post")) {
            setLogType(LogType.LOG_TYPE_POST_REQUEST);
        }
        else if (type.equals("push_notification")) {
            setLogType(LogType.LOG_TYPE_PUSH_NOTIFICATION);
        }
        else if (type.equals("response")) {
            setLogType(LogType.LOG_TYPE_RESPONSE);
        }
        else if (type.equals("view")) {
            setLogType(LogType.LOG_TYPE_VIEW);
        }
        else if (type.equals("database_error")) {
            setLogType(LogType.LOG_TYPE_DATABASE_ERROR);
        }
        else {
            setLogType(LogType.LOG_TYPE_UNKNOWN);
        }
        return mLogType;
    }

    /**
     * Sets LogType using an enum type
     * @param logType The log type
     */
    public void setLogType(LogType logType) {
        mLogType = logType;
        // Each constant maps to exactly the string getLogType recognises, so a set-then-get round
        // trip returns the same enum. A null argument makes the switch throw NullPointerException.
        switch (mLogType) {
            case LOG_TYPE_ERROR:
                mData.put("type", "error");
                break;
            case LOG_TYPE_CRASH:
                mData.put("type", "crash");
                break;
            case LOG_TYPE_EVENT:
                mData.put("type", "event");
                break;
            case LOG_TYPE_GET_REQUEST:
                mData.put("type", "get");
                break;
            case LOG_TYPE_POST_REQUEST:
                mData.put("type", "post");
                break;
            case LOG_TYPE_PUSH_NOTIFICATION:
                mData.put("type", "push_notification");
                break;
            case LOG_TYPE_RESPONSE:
                mData.put("type", "response");
                break;
            case LOG_TYPE_VIEW:
                mData.put("type", "view");
                break;
            case LOG_TYPE_DATABASE_ERROR:
                mData.put("type", "database_error");
                break;
            default:
                // Reached only by LOG_TYPE_UNKNOWN, since every other constant has its own case.
                mData.put("type", "unknown");
        }
    }

    //----------------------------------------------------------------------------------------------
    // Mapping
    //----------------------------------------------------------------------------------------------

    /**
     * Maps the log data to a map
     * @return A map with mapped log data
     */
    @Override
    public LinkedHashMap<String, Object> toMap() {
        // Entries from mData are put last, so they overwrite any equal keys produced by the
        // superclass.
        LinkedHashMap<String, Object> map = super.toMap();
        map.putAll(mData);
        return map;
    }

    //----------------------------------------------------------------------------------------------
    // Write
    //----------------------------------------------------------------------------------------------

    /**
     * Fetches the stored logs
     *
     * @return The logs, or null if none are stored or they cannot be read
     */
    @SuppressWarnings("unchecked")
    public static List<Log> getLogs() {

        Map<String, Object> docContent = new HashMap<>();
        List logs = null;
        try {
            Document document = DatabaseUtility.getDatabase().getDocument(Log.LOG_DOCUMENT_ID);
            // With no current revision the document has never been saved, and null is returned.
            if (document.getCurrentRevision() != null) {
                docContent.putAll(document.getProperties());
                // If the entry is not a List, the ClassCastException is caught below and null is
                // returned.
                logs = (List) docContent.get(LOGS_DATA_ID);
            }
        }
        catch (Exception e) {
            // Any failure reading the document is logged with the database-error type instead of
            // being thrown.
            Logging.log("Unable to get logs" + "\nexception:" + e.getCause(), LogType.LOG_TYPE_DATABASE_ERROR);
        }

        if (logs != null) {
            try {
                // Converts the list of maps into Log models. If any element fails mapping, the
                // result is null rather than a partial list.
                logs = ModelFactory.models(logs, Log.class);
            }
            catch (InvalidMappingException ex) {
                Logging.log(ex);
                logs = null;
            }
        }
        return logs;
    }

    /**
     * Appends a log to document
     *
     * @param log The log to append
     */
    public static void appendLog(Log log) {
        Map<String, Object> docContent = new HashMap<>();
        try {
            Document document = DatabaseUtility.getDatabase().getDocument(Log.LOG_DOCUMENT_ID);
            List<LinkedHashMap<String, Object>> logs = null;
            if (document.getCurrentRevision() != null) {
                docContent.putAll(document.getProperties());
                // Reuses the stored list so that earlier entries are kept.
                logs = (List<LinkedHashMap<String, Object>>) docContent.get(LOGS_DATA_ID);
            }

            if (logs == null) {
                logs = new ArrayList<>();
            }
            // Inserting at index 0 keeps the newest entry first, the order getLogs returns.
            logs.add(0, log.toMap());
            // All existing properties were copied into docContent, so the rewrite keeps the
            // document's other entries.
            docContent.put(LOGS_DATA_ID, logs);
            document.putProperties(docContent);
        }
        catch (CouchbaseLiteException e) {
            // Only CouchbaseLiteException is caught here; a ClassCastException from a malformed
            // list reaches the caller.
            Logging.log("Unable to append log:" + log.toMap().toString() + "\nexception:" + e.getCause(), LogType.LOG_TYPE_DATABASE_ERROR);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Model Type Enum
    //----------------------------------------------------------------------------------------------

    /**
     * Type enums for log
     */
    public enum LogType {
        LOG_TYPE_UNKNOWN,
        LOG_TYPE_GET_REQUEST,
        LOG_TYPE_POST_REQUEST,
        LOG_TYPE_RESPONSE,
        LOG_TYPE_ERROR,
        LOG_TYPE_DATABASE_ERROR,
        LOG_TYPE_CRASH,
        LOG_TYPE_EVENT,
        LOG_TYPE_VIEW,
        LOG_TYPE_PUSH_NOTIFICATION
    }
}
