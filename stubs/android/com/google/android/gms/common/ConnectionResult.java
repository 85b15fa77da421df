// Small stand-in for Google Play services, written from this app's calls (services/GcmService).
// Stands for com.google.android.gms.common.ConnectionResult: the status codes of Play services.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
