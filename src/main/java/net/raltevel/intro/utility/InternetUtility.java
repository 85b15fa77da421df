package net.raltevel.intro.utility;

import android.content.Intent;
import android.net.Uri;

import net.raltevel.intro.IntroApplication;

public class InternetUtility {

    /**
     * Opens the support page, whose address is the "support" key of System.properties, in the
     * browser.
     */
    public static void goToSupport() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SystemProperties.read("support")));
        // A new-task flag is needed because the intent is started from the application context,
        // not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntroApplication.getAppContext().startActivity(intent);
    }
}
