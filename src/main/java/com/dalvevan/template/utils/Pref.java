/*
 * Static helpers that read and write one private SharedPreferences file holding an analytics
 * switch, a saved city and a custom color JSON string. Every method obtains the file through
 * getPref, which also stores the given context in a static field. Each method then keeps the
 * returned preferences in the static settings field before using it.
 */
package com.dalvevan.template.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
	private static SharedPreferences settings;
	public static String PREFS_NAME = "com.dalvevan.template.utils.PREFS_NAME";
	public static String ENABLE_ANALYTICS = "ENABLE_ANALYTICS";
	public static String LOCATION = "LOCATION";
	private static Context context = null;

	public static SharedPreferences getPref(Context _context) {
		context = _context;
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setEnableAnalytics(Context context, boolean enableAnalytics) {
		settings = getPref(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(ENABLE_ANALYTICS, enableAnalytics);
		editor.apply();
	}

	public static boolean isEnableAnalytics(Context context) {
		settings = getPref(context);
		// Analytics counts as enabled until it is explicitly turned off.
		return settings.getBoolean(ENABLE_ANALYTICS, true);
	}

	public static void setCity(Context context, String city) {
		settings = getPref(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(LOCATION, city);
		// commit writes synchronously and blocks the caller, unlike the apply used by the other
		// setters.
		editor.commit();
	}

	public static void setCustomColor(Context context, String customColorsJSON) {
		settings = getPref(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PREF_CUSTOM_COLOR", customColorsJSON);
		editor.apply();
	}

	public static String getCustomColors(Context context) {
		settings = getPref(context);
		// Returns an empty string when no colors have been saved; getCity uses the same default.
		return settings.getString("PREF_CUSTOM_COLOR", "");
	}

	public static String getCity(Context context) {
		settings = getPref(context);
		return settings.getString(LOCATION, "");
	}

}
