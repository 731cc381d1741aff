/*
 * Application entry point that sets up Firebase and lets the rest of the app send analytics.
 * onCreate clears stored preferences after an update, enables the local Firebase Database cache,
 * and creates the FirebaseAnalytics and FirebaseRemoteConfig instances before any screen runs.
 * trackScreen sends screen views through a lazily built Google Analytics tracker. trackEvent sends
 * Firebase events. Both check the analytics preference first. The two notification methods log to
 * Firebase without that check.
 */
package com.dalvevan.watchcore.global;

import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class AppMain extends MultiDexApplication {

    public static final String FB_ANALYTICS_CATEGORY = "fb_analytics_category";
    public static final String FB_ANALYTICS_ACTION = "fb_analytics_action";
    public static final String FB_ANALYTICS_LABEL = "fb_analytics_label";
    public static final String FB_ANALYTICS_CUSTOM_EVENT = "custom_event";

    private static final String TAG = AppMain.class.getSimpleName();

    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;

    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * MultiDex.install has to run here, before onCreate, so that classes stored in secondary dex
     * files can be found when the app first uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before any Firebase setup, so anything created below reads preferences that have
        // already been cleared.
        clearSharedPrefIfNeeded();
        // Firebase requires setPersistenceEnabled before any other use of the database instance,
        // which is why it sits in Application.onCreate; a later call throws.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseRemoteConfig.getInstance();

    }

    private void clearSharedPrefIfNeeded() {
        PreferencesManager.clearSharedPrefAfterUpdate(this);
    }

    /**
     * Builds the tracker on first use and reuses it afterwards. The tracking id comes from a
     * string resource.
     */
    private Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Queued hits are dispatched every 10 seconds.
            analytics.setLocalDispatchPeriod(10);
            mTracker = analytics.newTracker(getString(R.string.analytics_tracking_id));
            mTracker.enableExceptionReporting(true);
            // Automatic activity tracking is off, so screen views are recorded only through
            // trackScreen.
            mTracker.enableAutoActivityTracking(false);
        }
        return mTracker;
    }


    /**
     * When watchFace is non-empty it is appended to the screen name with a dot, so "Settings" and
     * "Classic" become "Settings.Classic". A null or empty watchFace leaves the plain name.
     */
    public void trackScreen(String screenName, String watchFace) {
        Log.d(LOG_TAG, "trackScreen screen: " + screenName + " wf: " + watchFace + " isDebug: false");
        if (PreferencesManager.isEnableAnalytics(this)) {
            Tracker t = getTracker();

            if (TextUtils.isEmpty(watchFace)) {
                t.setScreenName(screenName);
            } else t.setScreenName(screenName.concat(".").concat(watchFace));

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            t.send(builder.build());
        }
    }

    /**
     * Each call logs two Firebase events: the standard SELECT_CONTENT, which puts action, category
     * and label into content type, item category and item name, and a custom event with the same
     * three values under this class's own keys.
     */
    public void trackEvent(String category, String action, String label) {
        Log.d(LOG_TAG, "trackEvent category: " + category + " action: " + action + " label: " + label);
        if (PreferencesManager.isEnableAnalytics(this)) {
            Bundle customEventBundle = new Bundle();
            customEventBundle.putString(AppMain.FB_ANALYTICS_ACTION, action);
            customEventBundle.putString(AppMain.FB_ANALYTICS_CATEGORY, category);
            customEventBundle.putString(AppMain.FB_ANALYTICS_LABEL, label);

            Bundle selectContentBundle = new Bundle();
            selectContentBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, action);
            selectContentBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            selectContentBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label);

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectContentBundle);
            mFirebaseAnalytics.logEvent(FB_ANALYTICS_CUSTOM_EVENT, customEventBundle);

            Log.d("FIREBASE", "Firebase event sent. Action: " + action +
                    " Category: " + category + " Label: " + label);
        }
    }

    /**
     * Depends on mFirebaseAnalytics, which is set in onCreate, and ignores the analytics
     * preference.
     */
    public void trackNotificationReceived() {
        Bundle bundle = new Bundle();
        bundle.putString("description", "notification received, but not yet displayed!");
        mFirebaseAnalytics.logEvent("notification_received", bundle);
        Log.d(TAG, "trackNotificationReceived: ");
    }

    public void trackNotificationDisplayed(String title, String body, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("body", body);
        bundle.putString("type", type);
        mFirebaseAnalytics.logEvent("notification_displayed", bundle);
        Log.d(TAG, "trackNotificationDisplayed: ");
    }

}
