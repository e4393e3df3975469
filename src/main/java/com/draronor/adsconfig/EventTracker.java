package com.draronor.adsconfig;

import android.content.Context;
import android.util.Log;

/**
 * Lazily created singleton that records the app's events in its log.
 */
public class EventTracker {
    private static final String logTag = "EventTracker";
    private static EventTracker instance;

    private EventTracker() {
    }

    public static EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void logEvent(String event) {
        Log.i(logTag, event);
    }
}
