/*
 * Stores per-user settings as key-value pairs in one private SharedPreferences file, which is
 * looked up through the application context on every call. Each getter and setter pair shares one
 * string key. Getters return null, false or 0 when nothing has been stored. Setters write with
 * commit, which finishes the write before the call returns. getUuid falls back to the device's
 * ANDROID_ID when no uuid has been stored, but it does not save that fallback.
 */
package net.raltevel.intro.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.models.Log;

public class UserState {
    /**
     * Every key in this class lives in this file, so renaming it means values already stored under
     * the old name are no longer read.
     */
    private static final String FILE_NAME = "userState";


    /**
     * The preferences are fetched again on each call rather than cached.
     * IntroApplication.getAppContext must already return a context before any method here is used.
     */
    private static SharedPreferences userState() {
        Context context;
        SharedPreferences state;

        context = IntroApplication.getAppContext();
        state = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        return state;
    }

    public static long getLastUploadTime() {
        SharedPreferences settings = userState();
        long lastDate = 0;

        // getLong throws ClassCastException when the key holds a value that is not a long; that
        // case is logged and treated as 0, meaning no upload has been recorded.
        try {
            lastDate = settings.getLong("lastUploadDate", 0);
        } catch (Exception ex) {
            Logging.log("Error getting last upload date ex:" + ex.toString(), Log.LogType.LOG_TYPE_ERROR);
            lastDate = 0;
        }

        return lastDate;
    }

    /**
     * Overwrites any earlier time.
     */
    public static void setLastUploadTime(long absoluteTimeInMilliOfUpdate) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putLong("lastUploadDate", absoluteTimeInMilliOfUpdate);
        prefEditor.commit();
    }

    /**
     * Returns null until setUsername has stored a value.
     */
    public static String getUsername() {
        SharedPreferences settings = userState();

        return settings.getString("username", null);
    }

    public static void setUsername(String username) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putString("username", username);
        prefEditor.commit();
    }

    public static String getUserFirstName() {
        SharedPreferences settings = userState();

        return settings.getString("firstName", null);
    }

    public static void setUserFirstName(String firstName) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putString("firstName", firstName);
        prefEditor.commit();
    }

    public static String getAuthToken() {
        SharedPreferences settings = userState();

        return settings.getString("authToken", null);
    }

    public static void setAuthToken(String authToken) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        // A null token removes the key, so getAuthToken returns null afterwards.
        if (authToken == null) {
            prefEditor.remove("authToken");
        }else {
            prefEditor.putString("authToken", authToken);
        }
        prefEditor.commit();
    }

    /**
     * Defaults to false, so a fresh install reports the app as not yet seen.
     */
    public static boolean hasSeenApp() {
        SharedPreferences settings = userState();

        return settings.getBoolean("hasSeenApp", false);
    }

    public static void setSeenApp(boolean hasSeenApp) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putBoolean("hasSeenApp", hasSeenApp);
        prefEditor.commit();
    }

    public static boolean hasSeenVideo() {
        SharedPreferences settings = userState();

        return settings.getBoolean("hasSeenVideo", false);
    }

    public static void setSeenVideo(boolean seenVideo) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putBoolean("hasSeenVideo", seenVideo);
        prefEditor.commit();
    }

    public static boolean hasSynced() {
        SharedPreferences settings = userState();

        return settings.getBoolean("hasSynced", false);
    }

    public static void setHasSynced(boolean hasSynced) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putBoolean("hasSynced", hasSynced);
        prefEditor.commit();
    }

    /**
     * Like the synced flag above, this flag and the contacts flag below each have their own key
     * and read false until they are set.
     */
    public static boolean hasCoworkers() {
        SharedPreferences settings = userState();

        return settings.getBoolean("hasCoworkers", false);
    }

    public static void setHasCoworkers(boolean hasCoworkers) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putBoolean("hasCoworkers", hasCoworkers);
        prefEditor.commit();
    }

    public static boolean hasContacts() {
        SharedPreferences settings = userState();

        return settings.getBoolean("hasContacts", false);
    }

    public static void setHasContacts(boolean hasContacts) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putBoolean("hasContacts", hasContacts);
        prefEditor.commit();
    }

    public static String getUuid() {
        SharedPreferences settings;
        String uuid;

        settings = userState();
        uuid = settings.getString("uuid", null);
        // With no stored uuid, ANDROID_ID is read from secure settings. It is returned but not
        // saved, so it is read again on every call until setUuid stores a value.
        if (uuid == null) {
            Context context = IntroApplication.getAppContext();
            uuid = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        }

        return uuid;
    }

    /**
     * From now on getUuid returns this value instead of ANDROID_ID; storing null removes the key,
     * so getUuid falls back to ANDROID_ID again.
     */
    public static void setUuid(String uuid) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putString("uuid", uuid);
        prefEditor.commit();
    }

    /**
     * Returns null when no push token has been stored.
     */
    public static String getPushToken() {
        SharedPreferences settings = userState();

        return settings.getString("pushToken", null);
    }

    public static void setPushToken(String token) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putString("pushToken", token);
        prefEditor.commit();
    }

    /**
     * This app version is kept under its own key, separate from the push token, so updating one
     * leaves the other unchanged.
     */
    public static String getPushTokenAppVersion() {
        SharedPreferences settings = userState();

        return settings.getString("pushTokenAppVersion", null);
    }

    /**
     * Stored as a string even if the caller's version code is numeric.
     */
    public static void setPushTokenAppVersion(String versionCode) {
        SharedPreferences settings = userState();
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putString("pushTokenAppVersion", versionCode);
        prefEditor.commit();
    }
}
