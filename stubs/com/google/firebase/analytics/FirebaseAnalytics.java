// Stand-in for Firebase Analytics' FirebaseAnalytics: events are written to the log (tag
// "FirebaseAnalytics") instead of being sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, so any value, null included, gives the one instance; the real
     * getInstance uses the context it is given.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Logs "logEvent: name key=value ..." with the parameters in key order. */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("logEvent: ").append(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, line.toString());
    }
}
