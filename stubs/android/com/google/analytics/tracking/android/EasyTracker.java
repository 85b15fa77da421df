// Small stand-in for Google Analytics v3, written from this app's calls (IntroApplication,
// utility/Logging). Stands for com.google.analytics.tracking.android.EasyTracker, the app's one
// tracker: fields set on it go with every hit; a hit is written to the Android log, sent nowhere.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker sInstance;

    private final Map<String, String> mFields = new HashMap<>();

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<>(mFields);
        fields.putAll(hit);
        Log.d("EasyTracker", "hit " + fields);
    }
}
