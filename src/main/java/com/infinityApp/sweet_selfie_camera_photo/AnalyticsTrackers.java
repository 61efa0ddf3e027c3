package com.infinityApp.sweet_selfie_camera_photo;

import android.util.Log;

/**
 * The app's analytics events. The analytics service can't be had here, so each event is written
 * to the log under this tag.
 */
public class AnalyticsTrackers {
    public static final String TAG = "AnalyticsTrackers";

    public static void sendEvent(String category, String action, String label) {
        // One log line per event, fields joined by " | "; a null field prints as "null".
        Log.i(TAG, category + " | " + action + " | " + label);
    }
}
