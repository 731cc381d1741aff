/*
 * Stores and reads long values by key in one private preferences file. The file is opened on the
 * first call to either method and cached in static fields, so every later call reuses it.
 */
package com.dalvevan.template.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceWatch {

    public static final String PREFS_NAME = "com.dalvevan.template";

    private static Context mContext;
    private static SharedPreferences settings;


    /**
     * Only the first caller's context is kept; once settings is set, later contexts are ignored.
     */
    private static void initSharedPreferences(Context context) {
        if (settings == null) {
            mContext = context;
            settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public static void setTimerTime(Context context, String key, long time) {
        initSharedPreferences(context);
        settings.edit().putLong(key, time).apply();
    }

    public static long getTimerTime(Context context, String key) {
        initSharedPreferences(context);
        // A key that was never stored reads as -1.
        return settings.getLong(key, -1);
    }

}
