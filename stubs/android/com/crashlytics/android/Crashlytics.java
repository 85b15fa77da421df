// Small stand-in for Crashlytics, written from this app's calls (IntroApplication,
// services/ContactService). Stands for com.crashlytics.android.Crashlytics, the crash reporting
// kit: it reports nothing; keys set for crash reports are written to the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private Crashlytics() {
    }

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + " = " + value);
    }

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
