/*
 * Shared string keys, broadcast action and data layer path names, watch core package and preview
 * activity names, and the minimum watch core version used by the companion screens. INTENT_ACTION
 * is appended to an app's package name to form the settings reply broadcast action.
 */
package com.dalvevan.template.utils;

public class Constant {
    public static final String INTENT_ACTION = ".CONFIG_BRIDGE";
    public static final String ACTION_UPDATE_WEATHER = "/ACTION_UPDATE_WEATHER";
    public static final String ACTION_START_SETTINGS = "/ACTION_START_SETTINGS";
    public static final String ACTION_UPDATE_SETTINGS = "/ACTION_UPDATE_SETTINGS";
    public static final String ACTION_MORE_WF = "/ACTION_MORE_WF";

    public static final String KEY_TEMPERATURE = "KEY_TEMPERATURE";
    public static final String KEY_WEATHER_TYPE = "KEY_WEATHER_TYPE";
    public static final String KEY_NEW_CUSTOM_COLOR= "KEY_NEW_CUSTOM_COLOR";
    public static final String KEY_CUSTOM_COLOR = "KEY_CUSTOM_COLOR";

    /**
     * Referrer suffix with a trailing campaign parameter left open for a value to be appended.
     */
    public static final String WATCH_FACE_UTM_TAG = "&referrer=utm_source%3Dwatchface%26utm_medium%3Dreferral%26utm_campaign%3D";
    public static final String WATCH_CORE_PACKAGE = "com.dalvevan.watchcore";
    public static final String WATCH_CORE_DEBUG_PACKAGE = "com.dalvevan.watchcore.debug";
    public static final String PREVIEW_ACTIVITY_CLASS_PATH = "com.dalvevan.watchcore.ui.activity.PreviewActivity";

    /**
     * isWatchCoreLatestVersion treats any installed versionCode below this as outdated, for
     * example 21.
     */
    public static final int WATCHCORE_VERSION_CODE = 22;
}
