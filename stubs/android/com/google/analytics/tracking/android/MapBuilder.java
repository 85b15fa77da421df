// Small stand-in for Google Analytics v3, written from this app's calls (utility/Logging).
// Stands for com.google.analytics.tracking.android.MapBuilder: builds the field map of one hit
// (event, exception or app view) for EasyTracker.send.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mFields = new HashMap<>();

    private MapBuilder(String hitType) {
        mFields.put("&t", hitType);
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder("event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createException(String description, boolean fatal) {
        return new MapBuilder("exception").set("&exd", description).set("&exf", fatal ? "1" : "0");
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public Map<String, String> build() {
        return new HashMap<>(mFields);
    }

    private MapBuilder set(String key, String value) {
        if (value != null) {
            mFields.put(key, value);
        }
        return this;
    }
}
