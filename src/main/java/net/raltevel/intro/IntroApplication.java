package net.raltevel.intro;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import io.fabric.sdk.android.Fabric;

import net.raltevel.intro.api.Api;
import net.raltevel.intro.database.DatabaseUtility;
import net.raltevel.intro.utility.SystemProperties;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.views.activity.RootActivity;

/**
 * Top-level application class.  Used to configure application parameters, such as
 * Google Analytics, along with saving any application context that may be required
 * to invoke general components (such as toast messages.)
 */
public class IntroApplication extends Application {

    /**
     * Created in onCreate, so it is null until the application has been created.
     */
    public static EasyTracker tracker;

    /**
     * Set in onCreate before the database and request queue are set up, so getAppContext returns
     * null only before onCreate runs.
     */
    private static Context sContext;
    private static RootActivity sRootActivity;

    /**
     * Get the static application context.
     * @return  The application context.
     */
    public static Context getAppContext() {
        return sContext;
    }

    /**
     * Gets the current activity of the user.
     * @return  The current activity.
     */
    public static RootActivity getRootActivity() {
        return sRootActivity;
    }

    /**
     * Sets the current activity of the user.
     * @param currentActivity  The current activity.
     */
    public static void setRootActivity(RootActivity currentActivity) {
        sRootActivity = currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up first so that failures in the setup steps below are reported.
        Crashlytics crashlytics = new Crashlytics.Builder().disabled(false).build();
        Fabric.with(this, crashlytics);

        Context appContext = getApplicationContext();
        sContext = appContext;
        tracker = EasyTracker.getInstance(appContext);

        // Initialize database
        DatabaseUtility.setup(appContext);

        // Initialize volley queue
        Api.initQueue(appContext);

        String authToken = UserState.getAuthToken();
        if (authToken != null && !authToken.isEmpty()) {
            Api.setApiToken(authToken);
        }

        // Attached only when present, so crash reports carry these keys only if the values exist.
        String env = SystemProperties.read("env");
        if (env != null) {
            Crashlytics.setString("env", env);
        }

        String username = UserState.getUsername();
        if (username != null) {
            Crashlytics.setString("username", username);
        }
    }
}
