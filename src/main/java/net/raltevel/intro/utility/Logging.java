/*
 * Records messages in two places: the in-app Log store through Log.appendLog, and the analytics
 * tracker held in IntroApplication.tracker. Every entry is stamped with the current time in
 * milliseconds. log maps the entry type to an analytics hit. Errors and database errors become
 * non-fatal exceptions, crashes become fatal ones, events go under the app_event category, and
 * views become screen views.
 */
package net.raltevel.intro.utility;

import com.google.analytics.tracking.android.MapBuilder;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Log;

public class Logging {

    /**
     * Analytics event category used for LOG_TYPE_EVENT entries.
     */
    private static final String APP_EVENT = "app_event";
    private static final String API_EVENT = "api_action";
    private static final String API_CACHED_EVENT = "api_action_with_cache";

    public static void log(String input, Log.LogType type) {
        Log log = new Log();
        MapBuilder toSend = null;

        log.setLog(input);
        log.setLogType(type);
        log.setLogAge(System.currentTimeMillis());
        // Types not listed here leave toSend null, so nothing is sent to analytics, but the entry
        // is still appended below.
        switch (type) {
            case LOG_TYPE_ERROR:
            case LOG_TYPE_DATABASE_ERROR:
                toSend = MapBuilder.createException(input, false);
                break;
            case LOG_TYPE_CRASH:
                toSend = MapBuilder.createException(input, true);
                break;
            case LOG_TYPE_EVENT:
                // The input text serves as both the action and the label.
                toSend = MapBuilder.createEvent(APP_EVENT, input, input, null);
                break;
            case LOG_TYPE_VIEW:
                toSend = MapBuilder.createAppView();
                // The screen name is set on the tracker itself, so it stays attached to later hits
                // as well as this view.
                IntroApplication.tracker.set("&cd", log.getLog());
                break;
        }

        if (toSend != null)
            IntroApplication.tracker.send(toSend.build());

        // Database errors are sent to analytics but kept out of the local Log store.
        if (type != Log.LogType.LOG_TYPE_DATABASE_ERROR)
            Log.appendLog(log);

    }

    /**
     * Sends an analytics event, then stores the three parts joined by single spaces; for example
     * "sync", "start", "full" is stored as "sync start full".
     */
    public static void logEvent(String category, String action, String label){
        MapBuilder toSend;
        toSend = MapBuilder.createEvent(category, action, label, null);
        IntroApplication.tracker.send(toSend.build());
        Log log = new Log();
        log.setLog(category + " " + action + " " + label);
        log.setLogType(Log.LogType.LOG_TYPE_EVENT);
        log.setLogAge(System.currentTimeMillis());
        Log.appendLog(log);
    }

    /**
     * Stores ex.toString() as an error entry, then reports the same text as a non-fatal analytics
     * exception.
     */
    public static void log(RalteVelException ex)
    {
        Log log = new Log();

        log.setLog(ex.toString());
        log.setLogType(Log.LogType.LOG_TYPE_ERROR);
        log.setLogAge(System.currentTimeMillis());
        Log.appendLog(log);
        IntroApplication.tracker.send(MapBuilder.createException(ex.toString(), false).build());
    }
}
