/*
 * Static accessors for the app's settings, all kept in one private SharedPreferences file. Every
 * accessor first calls getPref, which fetches that file once and caches it with its Context in
 * static fields, then reads a value with a fixed default or writes one through an editor. Keys are
 * mostly string constants, but the two update-timestamp keys come from string resources and are
 * loaded during that first getPref call. Most writers use apply; a few use commit, which writes to
 * disk before returning.
 */
package com.dalvevan.watchcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevan.watchcore.R;

public class PreferencesManager {

    public static final String TAG = PreferencesManager.class.getSimpleName();

    /**
     * Name of the single preferences file; changing it orphans every stored value.
     */
    public static String PREFS_NAME = "com.dalvevan.template.utils.PREFS_NAME";
    public static String IS_VOTED = "IS_VOTED";
    public static String RUN_COUNT;
    public static String ENABLE_ANALYTICS = "ENABLE_ANALYTICS";
    public static String SHOW_CIRCLE_ICONS = "SHOW_CIRCLE_ICONS";
    private static final String SELECTED_TAB_KEY = "SELECTED_TAB_KEY";

    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String KEY_IS_TOKEN = "KEY_IS_TOKEN";
    private static final String KEY_PROVIDER = "KEY_PROVIDER";
    /**
     * This and END_LAST_UPDATE_TIMESTAMP are null until the first getPref call fills them from
     * resources in initPrefKeys.
     */
    public static String START_LAST_UPDATE_TIMESTAMP;
    public static String END_LAST_UPDATE_TIMESTAMP;
    public static final String KEY_IS_CLEARED_AFTER_UPDATE = "KEY_IS_CLEARED_AFTER_UPDATE";

    public static final String KEY_SIGNUP_REMINDER_COUNTER = "KEY_SIGNUP_REMINDER_COUNTER";
    public static final String KEY_SHOW_INTRO = "KEY_SHOW_INTRO";
    private static final String KEY_AB_TEST_KEY = "KEY_AB_TEST_KEY";

    public static String KEY_NOTIFICATION_ON = "KEY_NOTIFICATION_ON";

    public static String KEY_INTERACTIVE = "KEY_INTERACTIVE";
    public static String KEY_INTERACTIVE_SHOULD_SHOW = "KEY_INTERACTIVE_SHOULD_SHOW";
    public static String KEY_SHOW_INTERACTIVE_ICON = "KEY_SHOW_INTERACTIVE_ICON";
    public static String KEY_SHOW_FULL_INT_ANIM = "KEY_SHOW_FULL_INT_ANIM";

    public static String KEY_INTRO_DIALOG = "KEY_INTRO_DIALOG";
    public static String KEY_JSON_MESSAGE_TIMESTAMP = "KEY_JSON_MESSAGE_TIMESTAMP";
    public static final String KEY_JSON_MESSAGE_COUNTER = "KEY_JSON_MESSAGE_COUNTER";
    /**
     * Set to the context passed on the first getPref call and kept afterward; later contexts are
     * ignored.
     */
    private static Context mContext = null;
    private static SharedPreferences mSharedPreferences;

    public static String KEY_RESOURCE_POS = "KEY_RESOURCE_POS";
    public static String KEY_FRAGMENT_DESTROYED = "KEY_FRAGMENT_DESTROYED";

    /**
     * Lazy cache: the first call stores the context, resolves the resource-backed keys and opens
     * the file; every later call returns the cached instance, whatever context it gets. The first
     * context stays referenced by a static field, so an application context avoids holding a
     * shorter-lived one.
     */
    private static SharedPreferences getPref(Context _context) {
        if (mSharedPreferences != null) {
            return mSharedPreferences;
        } else {
            mContext = _context;
            // Needs mContext set just above; loads the resource-backed timestamp keys before any
            // accessor can use them.
            initPrefKeys();
            // MODE_PRIVATE keeps the file readable only by this app's uid.
            mSharedPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return mSharedPreferences;
        }
    }

    private static void initPrefKeys() {
        START_LAST_UPDATE_TIMESTAMP = mContext.getResources().getString(R.string.start_last_update_timestamp);
        END_LAST_UPDATE_TIMESTAMP = mContext.getResources().getString(R.string.end_last_update_timestamp);
    }

    /**
     * Key comes from the caller; returns -1 when nothing has been stored under it.
     */
    public static Long getLastSuccessDownload(Context context, String key) {
        mSharedPreferences = getPref(context);
        return mSharedPreferences.getLong(key, -1);
    }

    public static void setLastSuccessDownload(Context context, String key, Long timestamp) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // A null timestamp throws NullPointerException when unboxed by putLong.
        editor.putLong(key, timestamp);
        // apply updates the in-memory map at once and writes to disk in the background.
        editor.apply();
    }

    public static long getLastJSONTimestamp(Context context) {
        mSharedPreferences = getPref(context);
        // -1 signals that no JSON message timestamp has been saved yet.
        return mSharedPreferences.getLong(KEY_JSON_MESSAGE_TIMESTAMP, -1);
    }

    public static void setLastJSONTimestamp(Context context, long timestamp) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(KEY_JSON_MESSAGE_TIMESTAMP, timestamp);
        editor.apply();
    }

    public static int getRunCount(Context context) {
        mSharedPreferences = getPref(context);
        // Defaults to 1 when no count has been stored.
        return mSharedPreferences.getInt(RUN_COUNT, 1);
    }

    public static void setRunCount(Context context, int count) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(RUN_COUNT, count);
        editor.apply();
    }

    public static int getSignupReminderCounter(Context context) {
        mSharedPreferences = getPref(context);
        // Starts at 1 when never set, like the run and JSON counters.
        return mSharedPreferences.getInt(KEY_SIGNUP_REMINDER_COUNTER, 1);
    }

    public static void setSignupReminderCounter(Context context, int count) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_SIGNUP_REMINDER_COUNTER, count);
        editor.apply();
    }

    public static void setVoted(Context context) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only ever sets true; within this class the flag is removed only by
        // clearSharedPrefAfterUpdate.
        editor.putBoolean(IS_VOTED, true);
        editor.apply();
    }

    public static boolean isVoted(Context context) {
        mSharedPreferences = getPref(context);
        return mSharedPreferences.getBoolean(IS_VOTED, false);
    }

    public static void setShowCircleIcons(Context context, boolean showCircleIcons) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SHOW_CIRCLE_ICONS, showCircleIcons);
        editor.apply();
    }

    public static boolean getShowCircleIcons(Context context) {
        mSharedPreferences = getPref(context);
        // Defaults to circle icons when unset.
        return mSharedPreferences.getBoolean(SHOW_CIRCLE_ICONS, true);
    }

    public static void setSelectedTab(Context context, int selectedTab) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(SELECTED_TAB_KEY, selectedTab);
        // commit writes synchronously and returns whether it succeeded; the result is ignored
        // here.
        editor.commit();
    }

    public static int getSelectedTab(Context context) {
        mSharedPreferences = getPref(context);
        // Tab 0 is used when no selection was saved.
        return mSharedPreferences.getInt(SELECTED_TAB_KEY, 0);
    }

    public static void setProvider(Context context, String provider) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_PROVIDER, provider);
        editor.apply();
    }

    public static String getProvider(Context context) {
        mSharedPreferences = getPref(context);
        return mSharedPreferences.getString(KEY_PROVIDER, "");
    }

    public static void writtenTokenToDb(Context context, Boolean written) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Records whether the token was written; a null Boolean fails when unboxed.
        editor.putBoolean(KEY_IS_TOKEN, written);
        editor.apply();
    }

    public static Boolean isWrittenTokenToDb(Context context) {
        mSharedPreferences = getPref(context);
        return mSharedPreferences.getBoolean(KEY_IS_TOKEN, false);
    }

    public static void setEnableAnalytics(Context context, boolean enable) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(ENABLE_ANALYTICS, enable);
        editor.apply();
    }

    public static boolean isEnableAnalytics(Context context) {
        mSharedPreferences = getPref(context);
        // Analytics is on by default until set to false.
        return mSharedPreferences.getBoolean(ENABLE_ANALYTICS, true);
    }

    public static void setEnableNotifications(Context context, boolean enable) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_NOTIFICATION_ON, enable);
        editor.apply();
    }

    public static boolean isEnableNotifications(Context context) {
        mSharedPreferences = getPref(context);
        return mSharedPreferences.getBoolean(KEY_NOTIFICATION_ON, true);
    }

    public static void setShowIntroDialog(Context context, boolean showDialog) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_INTRO_DIALOG, showDialog);
        editor.apply();
    }

    public static boolean showIntroDialog(Context context) {
        mSharedPreferences = getPref(context);
        // The intro dialog shows by default until turned off.
        return mSharedPreferences.getBoolean(KEY_INTRO_DIALOG, true);
    }

    public static void disableShowInteractiveDialog(Context context) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Writes the key read by getShowInteractiveDialog, which otherwise defaults to true.
        editor.putBoolean(PreferencesManager.KEY_INTERACTIVE_SHOULD_SHOW, false);
        editor.apply();
    }

    public static boolean getShowInteractiveIcon(Context context) {
        mSharedPreferences = getPref(context);
        // Unlike most flags here, this one defaults to false.
        return mSharedPreferences.getBoolean(PreferencesManager.KEY_SHOW_INTERACTIVE_ICON, false);
    }

    public static void setShowInteractiveIcon(Context context, boolean isShowInteractiveIcon) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PreferencesManager.KEY_SHOW_INTERACTIVE_ICON, isShowInteractiveIcon);
        editor.apply();
    }

    public static boolean getShowInteractiveDialog(Context context) {
        mSharedPreferences = getPref(context);
        // Shows by default; in this class only disableShowInteractiveDialog writes false to this
        // key.
        return mSharedPreferences.getBoolean(PreferencesManager.KEY_INTERACTIVE_SHOULD_SHOW, true);
    }

    public static void setShowInteractiveAnim(Context context, boolean isShowFullInteractiveAnim) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PreferencesManager.KEY_SHOW_FULL_INT_ANIM, isShowFullInteractiveAnim);
        editor.apply();
    }

    public static boolean getShowFullInteractiveAnim(Context context) {
        mSharedPreferences = getPref(context);
        // The full animation is on by default until setShowInteractiveAnim stores false.
        return mSharedPreferences.getBoolean(PreferencesManager.KEY_SHOW_FULL_INT_ANIM, true);
    }

    public static void setResourcePos(Context context, int position) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored under KEY_RESOURCE_POS; getResourcePos returns 0 when none is saved.
        editor.putInt(PreferencesManager.KEY_RESOURCE_POS, position);
        editor.apply();
    }

    public static int getResourcePos(Context context) {
        mSharedPreferences = getPref(context);
        return mSharedPreferences.getInt(PreferencesManager.KEY_RESOURCE_POS, 0);
    }

    public static boolean showInteractiveDialog(Context context, String watchFaceClassName) {
        mSharedPreferences = getPref(context);
        // Per-watch-face key: the class name with KEY_INTERACTIVE appended, e.g. com.example.Face
        // gives com.example.FaceKEY_INTERACTIVE; an absent key returns true, and a null name
        // throws NullPointerException.
        return mSharedPreferences.getBoolean(watchFaceClassName.concat(KEY_INTERACTIVE), true);
    }

    public static void setABTestUserValue(Context context, String value) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_AB_TEST_KEY, value);
        editor.apply();
    }

    public static String getABTestUserValue(Context context) {
        mSharedPreferences = getPref(context);
        // Empty string when no A/B value has been stored.
        return mSharedPreferences.getString(KEY_AB_TEST_KEY, "");
    }

    public static void setIsFragmentDestroyed(Context context, boolean isAvailable) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored under KEY_FRAGMENT_DESTROYED and read back by isSharedViewAvailable, which
        // defaults to true.
        editor.putBoolean(KEY_FRAGMENT_DESTROYED, isAvailable);
        editor.commit();
    }

    public static boolean isSharedViewAvailable(Context context) {
        mSharedPreferences = getPref(context);
        return mSharedPreferences.getBoolean(KEY_FRAGMENT_DESTROYED, true);
    }

    public static boolean isClearedAfterUpdate(Context context) {
        mSharedPreferences = getPref(context);
        // False until clearSharedPrefAfterUpdate has run, so the first call performs the clear.
        return mSharedPreferences.getBoolean(KEY_IS_CLEARED_AFTER_UPDATE, false);
    }

    public static void setIsClearedAfterUpdate(Context context, boolean isClearedAfterUpdate) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_IS_CLEARED_AFTER_UPDATE, isClearedAfterUpdate);
        // Uses commit so the flag is on disk before clearSharedPrefAfterUpdate returns.
        editor.commit();
    }

    public static void clearSharedPrefAfterUpdate(Context context){
        mSharedPreferences = getPref(context);
        // Runs the clear at most once while the flag stays stored: after the first clear the flag
        // is true and later calls do nothing.
        if(!PreferencesManager.isClearedAfterUpdate(context)){
            // clear removes every key in the file, including this flag and the intro, token and
            // A/B values, and commit finishes before the flag is written.
            mSharedPreferences.edit().clear().commit();
            // The flag must be set after the clear; if it were written before, the clear would
            // erase it and the wipe would repeat on the next call.
            PreferencesManager.setIsClearedAfterUpdate(context, true);
        }
    }

    public static void setShowIntro(Context context, boolean showIntro) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_SHOW_INTRO, showIntro);
        // Written with commit, so the value is on disk before the method returns.
        editor.commit();
    }

    public static boolean isShowIntro(Context context) {
        mSharedPreferences = getPref(context);
        // The intro shows by default.
        return mSharedPreferences.getBoolean(KEY_SHOW_INTRO, true);
    }

    public static int getJSONRunCount(Context context) {
        mSharedPreferences = getPref(context);
        // Counter for JSON messages, starting at 1 when unset.
        return mSharedPreferences.getInt(KEY_JSON_MESSAGE_COUNTER, 1);
    }

    public static void setJSONRunCount(Context context, int count) {
        mSharedPreferences = getPref(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_JSON_MESSAGE_COUNTER, count);
        editor.apply();
    }
}
