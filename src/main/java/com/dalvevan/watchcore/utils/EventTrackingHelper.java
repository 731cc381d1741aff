/*
 * Turns app actions into analytics calls on AppMain: each event method builds a category, action
 * and value, mostly from string resources, and passes them to trackEvent, while the screen methods
 * forward to trackScreen. The methods are stateless and need only an AppMain instance plus the
 * menu item, adapter or names that supply the value.
 */
package com.dalvevan.watchcore.utils;

import android.support.annotation.Keep;
import android.view.MenuItem;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.global.AppMain;
import com.dalvevan.watchcore.ui.adapters.FragmentListAdapter;

/**
 * Shortcuts for calling {@link AppMain#trackEvent(String, String, String)} or {@link AppMain#trackScreen(String, String)}.
 */
@Keep
public class EventTrackingHelper {
    public static void trackShapeChangeEvent(AppMain application, boolean watchIconCircle) {
        String categoryId = application.getString(R.string.analytics_category_watch_icon_mode);
        String actionId = application.getString(R.string.analytics_action_select);
        // The boolean maps to Circle or Square; this method and trackIconShapeChangeEvent send
        // identical events.
        String actionValue = watchIconCircle ? "Circle" : "Square";
        application.trackEvent(categoryId, actionId, actionValue);
    }

    public static void trackScreenEvent(AppMain application, String classSimpleName) {
        // Passes null as the component package, unlike trackScreen, which forwards one from the
        // caller.
        application.trackScreen(classSimpleName, null);
    }

    public static void trackMenuEvent(AppMain application, MenuItem menuItem) {
        String categoryId = application.getString(R.string.analytics_category_drawer_menu);
        String actionId = application.getString(R.string.analytics_action_click);
        // The value is the item's displayed title, so renaming the menu item changes the reported
        // value.
        String actionValue = menuItem.getTitle().toString();
        application.trackEvent(categoryId, actionId, actionValue);
    }

    public static void trackPageChangeEvent(AppMain application, FragmentListAdapter fragmentListAdapter, int position) {
        String categoryId = application.getString(R.string.analytics_category_tabs);
        String actionId = application.getString(R.string.analytics_action_select);
        // Uses the adapter's page title at position as the value.
        String actionValue = fragmentListAdapter.getPageTitle(position).toString();
        application.trackEvent(categoryId, actionId, actionValue);
    }

    public static void trackSettingsChangeEvent(AppMain application, String watchFaceName, String key, String valueType) {
        // Category is built from the watch face name, e.g. Classic gives Setting_Classic; the
        // preference key becomes the action and the value type the label.
        String categoryId = "Setting_" + watchFaceName;
        String actionId = key;
        String actionValue = valueType;
        application.trackEvent(categoryId, actionId, actionValue);
    }

    public static void trackScreen(AppMain application, String classSimpleName, String componentPackageName) {
        application.trackScreen(classSimpleName, componentPackageName);
    }

    public static void trackButtonClickEvent(AppMain application, String buttonText, String watchFacePackageName) {
        String categoryId = application.getString(R.string.analytics_category_watch_face_preview);
        // Here the button's text, not a resource string, is the action, and the watch face package
        // is the value.
        String actionId = buttonText;
        String actionValue = watchFacePackageName;
        application.trackEvent(categoryId, actionId, actionValue);
    }

    public static void trackIconShapeChangeEvent(AppMain application, boolean isIconCircle) {
        String categoryId = application.getString(R.string.analytics_category_watch_icon_mode);
        String actionId = application.getString(R.string.analytics_action_select);
        String actionValue = isIconCircle ? "Circle" : "Square";
        application.trackEvent(categoryId, actionId, actionValue);
    }

    public static void trackSetWFEvent(AppMain application, String watchFacePackageName) {
        // Category is a literal here rather than a string resource like the others.
        String categoryId = "Preview";
        String actionId = application.getString(R.string.analytics_action_create);
        String actionValue = watchFacePackageName;
        application.trackEvent(categoryId, actionId, actionValue);
    }
}
