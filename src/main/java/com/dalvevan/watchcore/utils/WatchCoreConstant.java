/*
 * Holds shared compile-time constants and has no state or methods. The constants cover a debug
 * flag, keys for notification extras, the database root URLs and child paths, stored property
 * names, sign-in provider names, A/B test keys, watch face category and tag labels, and preference
 * widget type tags. Java inlines static final primitive and String constants into the classes that
 * read them.
 */
package com.dalvevan.watchcore.utils;

@SuppressWarnings("ALL")
public class WatchCoreConstant {
    /**
     * Because this is a compile-time constant, code guarded by if (DEBUG) can be dropped when it
     * is false. Changing it only takes effect in classes that are recompiled, since they hold a
     * copy of the value.
     */
    public final static boolean DEBUG = true;

    // key for the notification
    public static final String KEY_PLAY_NOTIFICATION = "KEY_PLAY_NOTIFICATION";
    public static final String KEY_PREVIEW_NOTIFICATION = "KEY_PREVIEW_NOTIFICATION";
    public static final String KEY_URL_NOTIFICATION = "KEY_URL_NOTIFICATION";

    public static final String FIREBASE_URL_REAL = "https://main-db.example/";
    public static final String FIREBASE_URL_TEST = "https://staging-db.example/";
    /**
     * Only the real root is selected here, so the test root is not referenced anywhere else in
     * this class; pointing this at FIREBASE_URL_TEST switches just this constant.
     */
    public static final String FIREBASE_URL = FIREBASE_URL_REAL;
    /**
     * This path concatenates FIREBASE_URL_REAL directly rather than FIREBASE_URL, so it stays on
     * the real root even if FIREBASE_URL is switched to the test root.
     */
    public static final String FIREBASE_URL_WATCHES_LIST = FIREBASE_URL_REAL + "/watches";

    // firebase locations
    public static final String FIREBASE_LOCATION_WATCHES = "watches";
    public static final String FIREBASE_LOCATION_TOKENS = "tokens";

    public final static String FIREBASE_VERSION_2_7 = "version_2_7";
    /**
     * These three paths sit under the version prefix, so changing FIREBASE_VERSION_2_7 moves all
     * of them together. Watches, tokens and categories stay at the root and do not move.
     */
    public static final String FIREBASE_LOCATION_JSON_MESSAGE = FIREBASE_VERSION_2_7 + "/jsonMessage";
    public static final String FIREBASE_LOCATION_POSTS = FIREBASE_VERSION_2_7 + "/posts";
    public static final String FIREBASE_LOCATION_BANNERS = FIREBASE_VERSION_2_7 + "/banners";
    public static final String FIREBASE_LOCATION_CATEGORIES = "watchesCategories";

    // Property Value (use in Firebase)
    public static final String FIREBASE_PROPERTY_EMAIL = "email";
    public static final String FIREBASE_PROPERTY_CLASS_NAME = "className";
    public static final String FIREBASE_PROPERTY_LAST_VISIT_TIME = "lastVisitTime";
    public static final String FIREBASE_PROPERTY_MARKS = "marks";

    public static final String KEY_CITY = "city";
    public static final String KEY_ERROR = "error";

    public static final String ANONYMOUS_PROVIDER = "anonymous";
    public static final String GOOGLE_PROVIDER = "google";

    public static final String AB_TEST_DESIGN = "AB_TEST_DESIGN";
    public static final String AB_TEST_DEVELOPERS = "AB_TEST_DEVELOPERS";

    // watch face categories
    public static final String WATCH_FACE_CATEGORY_ALL = "All";
    public static final String WATCH_FACE_CATEGORY_COMING_SOON = "Coming soon";

    // watch face tags
    public static final String WATCH_FACE_TAG_NONE = "None";
    public static final String WATCH_FACE_TAG_NEW = "New";
    public static final String WATCH_FACE_TAG_POPULAR = "Popular";
    public static final String WATCH_FACE_TAG_UPDATED = "Updated";

    //Preferences tags
    public static final String CHECK_BOX = "CHECK_BOX";
    public static final String BUTTON_UPDATE = "BUTTON_UPDATE";
    public static final String CUSTOM_COLOR_PICKER = "CUSTOM_COLOR_PICKER";
    public static final String SUB_SETTING = "SUB_SETTING";
    public static final String COLOR_PICKER = "COLOR_PICKER";

}
