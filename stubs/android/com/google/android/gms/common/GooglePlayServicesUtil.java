// Small stand-in for Google Play services, written from this app's calls (services/GcmService).
// Stands for com.google.android.gms.common.GooglePlayServicesUtil: on this host the push service
// stand-in (GoogleCloudMessaging) is always there, so Play services count as available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
