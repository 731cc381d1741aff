/*
 * Exercises the calls a preview plug-in relies on: resource download and its one-time finished
 * report, touch mapping from view pixels to the inner watch canvas, setting updates, and the
 * models behind them (WatchSetting, WatchFace ordering, ColorWrapper, three WeatherModel variants
 * and stored preferences). Preview tests build a TestPreview on a freshly set-up activity and
 * watch its `shown` map, which the preview fills with the last values passed to it. Download tests
 * poll with `await` because resources arrive in the background, then draw, because the finished
 * report is only sent from a draw pass. Model tests call the classes directly with no view.
 */
package com.dalvevan.watchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevan.template.utils.Pref;
import com.dalvevan.template.utils.SharedPreferenceWatch;
import com.dalvevan.watchcore.global.AppMain;
import com.dalvevan.watchcore.model.WatchFace;
import com.dalvevan.watchcore.model.WatchSetting;
import com.dalvevan.watchcore.utils.ColorWrapper;
import com.dalvevan.watchcore.utils.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The public calls that preview plug-ins use. */
public class PlugInApiTest extends AppTestBase {

    /** A face of `watches`, read as the app reads it. */
    private static WatchFace face(String key) {
        // Reads the stored face under `watches/<key>`, so the tests see the same fields, such as
        // the time stamp, that the app reads.
        return readDatabase("watches/" + key, WatchFace.class);
    }

    /**
     * Builds an unsaved face whose package name joins "p", the tag and the time stamp, so faces
     * that share a tag still differ in package.
     */
    private static WatchFace face(String tag, long timeStamp) {
        WatchFace face = new WatchFace();
        face.setPackageName("p" + tag + timeStamp);
        face.setTag(tag);
        face.setTimeStamp(timeStamp);
        return face;
    }

    private static TestPreview preview() {
        // Each call sets up a new activity, so previews never share view state across tests.
        return new TestPreview(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static void draw(View view) {
        // A 10 x 10 bitmap is enough: only the draw pass matters, since drawing is what triggers
        // the finished report.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    private static String touch(TestPreview preview, float x, float y) {
        // Clearing `shown` first makes a touch that misses the watch return null instead of the
        // previous touch's value.
        preview.shown = null;
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return preview.shown == null ? null : (String) preview.shown.get("TOUCH");
    }

    // ---- BaseWatchFacePreview

    /** A preview of the face that downloads its resources and counts the finished reports. */
    private static TestPreview startDownload(String faceKey, final int[] finished) {
        TestPreview preview = preview();
        preview.setWatchFace(face(faceKey));
        // The counter sits in a one-element array because the lambda may only capture effectively
        // final locals.
        preview.setOnResourceDownloadFinishedListener(() -> finished[0]++);
        preview.setConfigIsRound(true);
        preview.startResourcesDownload();
        return preview;
    }

    @Test
    public void previewDownloadsItsResourcesAndReportsOnceOnDraw() throws Exception {
        int[] finished = {0};
        TestPreview preview = startDownload("heartbeat", finished);
        await("the background is downloaded", () -> preview.mImageResources.get("background") != null);
        assertTrue(new File(preview.mImageResources.get("background")).isFile());
        // Nothing is reported before the first draw, even though the file is already on disk.
        assertEquals(0, finished[0]);
        draw(preview);
        draw(preview);
        // Two draws still give a single report: the finished listener fires once per download.
        assertEquals(1, finished[0]);
        // A successful download records 3 for the package; the default, seen in the failing case,
        // is -1.
        assertEquals(3L, (long) PreferencesManager.getLastSuccessDownload(app, "com.dalvevan.watchcore"));
    }

    @Test
    public void missingResourceShowsTheErrorAndNeverFinishes() throws Exception {
        int[] finished = {0};
        TestPreview preview = startDownload("pizza", finished);
        // The missing resource only shows up as a toast, so the test polls for its text.
        await("the error toast", () -> "Error while downloading".equals(ShadowToast.getTextOfLatestToast()));
        draw(preview);
        // Drawing after the failure sends no report, and the last-success value keeps its default
        // of -1.
        assertEquals(0, finished[0]);
        assertEquals(-1L, (long) PreferencesManager.getLastSuccessDownload(app, "com.dalvevan.watchcore"));
    }

    @Test
    public void touchInsideTheWatchMapsToTheInnerCanvas() {
        TestPreview preview = preview();
        preview.setConfigIsRound(true);
        preview.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 1000, 1000);
        // round: the watch starts 130 px (y 128 px) in and is 740 px wide (744 px high)
        assertEquals("160,160", touch(preview, 500, 500));
        // Trace: x (500 - 130) / 740 * 320 = 160 and y (500 - 128) / 744 * 320 = 160; for (200,
        // 200), 70 / 740 * 320 = 30.27 gives 30 and 72 / 744 * 320 = 30.97 gives 31, so values
        // round to the nearest pixel of a 320 px canvas.
        assertEquals("30,31", touch(preview, 200, 200));
        // 100 is left of the 130 px edge, so the touch is dropped and nothing reaches `shown`.
        assertNull(touch(preview, 100, 100));
        // 880 is below the bottom edge at 128 + 744 = 872.
        assertNull(touch(preview, 500, 880));

        // square: 260 px in, 480 px wide
        preview.setConfigIsRound(false);
        // Trace: (500 - 260) / 480 * 320 = 160 and (380 - 260) / 480 * 320 = 80.
        assertEquals("160,80", touch(preview, 500, 380));
        assertNull(touch(preview, 200, 200));
    }

    @Test
    public void updateSettingReachesThePreview() {
        TestPreview preview = preview();
        // The int, boolean and String overloads all pass their value through to the preview under
        // the given key.
        preview.updateSetting("KEY_HANDS_COLOR", Color.BLUE);
        preview.updateSetting("KEY_SHOW_DATE", false);
        preview.updateSetting("KEY_CITY", "Oslo");
        assertEquals(Color.BLUE, preview.shown.get("KEY_HANDS_COLOR"));
        assertEquals(false, preview.shown.get("KEY_SHOW_DATE"));
        assertEquals("Oslo", preview.shown.get("KEY_CITY"));
    }

    @Test
    public void timeSubSettingsAreTheFourFormatsFirstChosen() {
        // Index 2 of the preview's settings is the hours setting; its sub-settings are the time
        // formats.
        WatchSetting hours = preview().getSettings().get(2);
        List<String> formats = new ArrayList<>();
        for (WatchSetting format : hours.getSub()) {
            formats.add(format.getKey() + " " + format.getTitle() + " " + format.getValue());
        }
        // Each sub-setting's key is its index as a string, and only the first starts selected.
        assertEquals(Arrays.asList("0 12(08:00) true", "1 12(8:00) false", "2 24(08:00) false",
                "3 24(8:00) false"), formats);
    }

    // ---- WatchSetting

    @Test
    public void childSettingSelectsItselfAlone() {
        WatchSetting hours = preview().getSettings().get(2);
        List<WatchSetting> formats = hours.getSub();
        // Selecting one option unselects every sibling.
        formats.get(2).setValue(true);
        assertEquals(Arrays.asList(false, false, true, false), values(formats));
        // Setting a selected option to false is ignored, so a group always keeps one choice.
        formats.get(2).setValue(false);
        assertEquals(Arrays.asList(false, false, true, false), values(formats));
        // The parent can also select by the option's key, here "3" for the fourth option.
        hours.setSelectedSub("3");
        assertEquals(Arrays.asList(false, false, false, true), values(formats));
    }

    private static List<Boolean> values(List<WatchSetting> settings) {
        List<Boolean> values = new ArrayList<>();
        for (WatchSetting setting : settings) {
            values.add(setting.getValue());
        }
        return values;
    }

    @Test
    public void dependentSettingsFollowTheValueAndEnablingCascades() {
        // Constructors used here are (key, title, boolean value, subs) and (key, title, int value,
        // subs, string).
        WatchSetting child = new WatchSetting("c", "Child", false, null);
        WatchSetting group = new WatchSetting("g", "Group", 0, new ArrayList<>(Arrays.asList(child)), "");
        WatchSetting other = new WatchSetting("o", "Other", false, null);
        WatchSetting master = new WatchSetting("m", "Master", false, null);
        // Registering the lists applies the master's current value at once: with it unchecked,
        // `group` and its `child` start disabled and `other` enabled.
        master.setListEnableWhenChecked(Arrays.asList(group));
        master.setListEnableWhenUnchecked(Arrays.asList(other));
        assertFalse(group.isEnable());
        assertFalse(child.isEnable());
        assertTrue(other.isEnable());

        // Checking the master enables `group`, which cascades to `child`, and disables `other`.
        master.setValue(true);
        assertTrue(master.getValue());
        assertTrue(child.isEnable());
        assertFalse(other.isEnable());
    }

    // ---- WatchFace.compareTo

    @Test
    public void facesSortByTagWeightThenTimeStamp() {
        // A face of tag "new" with a null time stamp, to see where a missing time stamp sorts.
        WatchFace noTimeStamp = face("new", 0);
        noTimeStamp.setTimeStamp(null);
        List<WatchFace> faces = new ArrayList<>(Arrays.asList(face("None", 5), face("updated", 2),
                face("New", 9), face("POPULAR", 4), face("New", 3), face("Sale", 1), face(null, 7), noTimeStamp));
        // Sorting uses WatchFace.compareTo: "new" (any case), then "popular", then "updated", each
        // ordered by time stamp ascending, and a missing time stamp sorts first within its tag.
        Collections.sort(faces);
        List<String> order = new ArrayList<>();
        for (WatchFace face : faces) {
            order.add(face.getTag() + face.getTimeStamp());
        }
        // no tag and other tags go last by time stamp, a face with no time stamp first of its tag
        assertEquals(Arrays.asList("newnull", "New3", "New9", "POPULAR4", "updated2", "Sale1", "None5", "null7"), order);
        // "Sale" and "None" carry no weight, so the time stamps decide: 1 against 0 returns
        // exactly 1, and the reverse exactly -1.
        assertEquals(1, face("Sale", 1).compareTo(face("None", 0)));
        assertEquals(-1, face("None", 0).compareTo(face("Sale", 1)));
        // Two reads of the same stored face compare equal.
        assertEquals(0, face("heartbeat").compareTo(face("heartbeat")));
    }

    // ---- ColorWrapper

    @Test
    public void customColoursRoundTripThroughJsonAndKeepTheNewestFive() {
        ColorWrapper colors = new ColorWrapper();
        // Six colours go into a store that keeps five, so the oldest is dropped.
        for (int color = 1; color <= 6; color++) {
            colors.addNewColor(color, app);
        }
        // The active colour is an index into the kept list, and it survives the JSON round trip.
        colors.setActiveColor(3);
        ColorWrapper read = ColorWrapper.getInstanceFromString(colors.toJson());
        assertEquals(3, read.getActiveColor());
        assertEquals(describe(colors), describe(read));
        // Colours stay in the order they were added, 2 to 6, after colour 1 is dropped.
        assertEquals(Arrays.asList("2", "3", "4", "5", "6"), describe(read).subList(0, 5));
        // The five names are generated by `addNewColor` and are distinct.
        assertEquals(5, new HashSet<>(describe(read).subList(5, 10)).size());

        // Text that is not JSON, JSON without the colour list, and empty text all give null
        // instead of throwing.
        assertNull(ColorWrapper.getInstanceFromString("not json"));
        assertNull(ColorWrapper.getInstanceFromString("{\"KEY_ACTIVE_COLOR\":1}"));
        assertNull(ColorWrapper.getInstanceFromString(""));
    }

    /** The colours, then their names. */
    private static List<String> describe(ColorWrapper wrapper) {
        List<String> colors = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ColorWrapper.CustomColorModel color : wrapper.getColors()) {
            colors.add(String.valueOf(color.getColor()));
            names.add(color.getColorName());
        }
        colors.addAll(names);
        return colors;
    }

    // ---- the three WeatherModel classes

    @Test
    public void templateWeatherModelParsesSpacedTypesAndErrors() {
        com.dalvevan.template.WeatherModel weather = new com.dalvevan.template.WeatherModel();
        assertFalse(weather.isAvailable());
        // The template model turns spaces in the type into underscores, so "NIGHT CLOUDY" maps to
        // NIGHT_CLOUDY; 21 °C gives 21 * 9 / 5 + 32 = 69.8 °F.
        weather.parseFromJson("{\"city\":\"Oslo\",\"temp\":21,\"weather\":\"NIGHT CLOUDY\"}");
        assertTrue(weather.isAvailable());
        assertEquals("Oslo", weather.getCity());
        assertEquals(com.dalvevan.template.WeatherModel.Type.NIGHT_CLOUDY, weather.getWeatherType());
        assertEquals(69.8, weather.getTemperatureFahrenheit(), 1e-9);
        // An unknown type such as "Hail" falls back to CLEAR but keeps the city.
        weather.parseFromJson("{\"city\":\"Rome\",\"temp\":21,\"weather\":\"Hail\"}");
        assertEquals("Rome", weather.getCity());
        assertEquals(com.dalvevan.template.WeatherModel.Type.CLEAR, weather.getWeatherType());

        // An "error" key wins over the other fields: the model is unavailable, the city is emptied
        // and the type resets to CLEAR.
        weather.parseFromJson("{\"error\":\"no city\",\"city\":\"Oslo\",\"temp\":21,\"weather\":\"SUN\"}");
        assertFalse(weather.isAvailable());
        assertEquals("", weather.getCity());
        assertEquals(com.dalvevan.template.WeatherModel.Type.CLEAR, weather.getWeatherType());
    }

    @Test
    public void templateModelWeatherModelKeepsCityOnUnknownType() {
        com.dalvevan.template.model.WeatherModel weather = new com.dalvevan.template.model.WeatherModel();
        // The same fallback holds in this model: "HAIL" gives CLEAR and the city is kept.
        weather.parseFromJson("{\"city\":\"Rome\",\"temp\":21,\"weather\":\"HAIL\"}");
        assertEquals("Rome", weather.getCity());
        assertEquals(com.dalvevan.template.model.WeatherModel.Type.CLEAR, weather.getWeatherType());
        assertEquals(69.8, weather.getTemperatureFahrenheit(), 1e-9);
        // Temperature strings carry an explicit sign and truncate, so 69.8 °F prints as "+69°F".
        assertEquals("+21°C", weather.getTemperatureCelsiusString());
        assertEquals("+69°F", weather.getTemperatureFahrenheitString());
        weather.parseFromJson("{\"city\":\"Oslo\",\"temp\":-40,\"weather\":\"COLD\"}");
        assertEquals(com.dalvevan.template.model.WeatherModel.Type.COLD, weather.getWeatherType());
        // At -40 both scales agree, and negative values show their minus sign.
        assertEquals("-40°C", weather.getTemperatureCelsiusString());
        assertEquals("-40°F", weather.getTemperatureFahrenheitString());

        // An error entry clears the city here too.
        weather.parseFromJson("{\"error\":1}");
        assertFalse(weather.isAvailable());
        assertEquals("", weather.getCity());
        // A reply without a temperature or type leaves the model unavailable.
        weather.parseFromJson("{\"city\":\"Oslo\"}");
        assertFalse(weather.isAvailable());
    }

    @Test
    public void watchcoreWeatherModelKeepsCityOnUnknownType() {
        com.dalvevan.watchcore.model.WeatherModel weather = new com.dalvevan.watchcore.model.WeatherModel();
        // This model does not convert spaces, so "NIGHT CLOUDY" is an unknown type and falls back
        // to CLEAR, yet the weather still counts as available.
        weather.parseFromJson("{\"city\":\"Rome\",\"temp\":0,\"weather\":\"NIGHT CLOUDY\"}");
        assertEquals("Rome", weather.getCity());
        assertTrue(weather.isAvailable());
        assertEquals(com.dalvevan.watchcore.model.WeatherModel.Type.CLEAR, weather.getWeatherType());
        // Zero counts as positive and gets a "+"; 0 °C gives 32 °F.
        assertEquals("+0°C", weather.getTemperatureCelsiusString());
        assertEquals("+32°F", weather.getTemperatureFahrenheitString());
        weather.parseFromJson("{\"city\":\"Oslo\",\"temp\":-5,\"weather\":\"SNOW\"}");
        assertEquals(com.dalvevan.watchcore.model.WeatherModel.Type.SNOW, weather.getWeatherType());
        assertEquals("-5°C", weather.getTemperatureCelsiusString());
        // -5 * 9 / 5 + 32 = 23.
        assertEquals(23.0, weather.getTemperatureFahrenheit(), 1e-9);

        weather.parseFromJson("{\"error\":1}");
        assertFalse(weather.isAvailable());
        assertEquals("", weather.getCity());
        // Empty input leaves the model unavailable.
        weather.parseFromJson("");
        assertFalse(weather.isAvailable());
    }

    // ---- preferences

    @Test
    public void preferencesStartWithTheirDefaults() {
        // With nothing stored, every getter returns its default.
        assertTrue(Pref.isEnableAnalytics(app));
        assertEquals("", Pref.getCity(app));
        assertEquals("", Pref.getCustomColors(app));
        assertTrue(PreferencesManager.isEnableAnalytics(app));
        assertTrue(PreferencesManager.isEnableNotifications(app));
        assertTrue(PreferencesManager.getShowCircleIcons(app));
        // The run and reminder counters start at 1, not 0.
        assertEquals(1, PreferencesManager.getRunCount(app));
        assertEquals(1, PreferencesManager.getSignupReminderCounter(app));
        assertEquals(1, PreferencesManager.getJSONRunCount(app));
        // -1 stands for "never" in both time stamp getters.
        assertEquals(-1L, PreferencesManager.getLastJSONTimestamp(app));
        assertEquals(-1L, (long) PreferencesManager.getLastSuccessDownload(app, "com.dalvevan.watchcore"));
    }

    @Test
    public void watchTimerTimesAreKeptByKey() {
        // An unset timer reads -1, and each key is stored on its own.
        assertEquals(-1L, SharedPreferenceWatch.getTimerTime(app, "KEY_TIMER"));
        SharedPreferenceWatch.setTimerTime(app, "KEY_TIMER", 90000L);
        assertEquals(90000L, SharedPreferenceWatch.getTimerTime(app, "KEY_TIMER"));
        assertEquals(-1L, SharedPreferenceWatch.getTimerTime(app, "KEY_OTHER_TIMER"));
    }

    @Test
    public void preferencesAreClearedOnceAfterAnUpdate() {
        // Removing the cleared flag puts the preferences in the state after an update, with a
        // counter of 7 to show whether a clear happened.
        SharedPreferences prefs = app.getSharedPreferences(PreferencesManager.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(PreferencesManager.KEY_IS_CLEARED_AFTER_UPDATE)
                .putInt(PreferencesManager.KEY_SIGNUP_REMINDER_COUNTER, 7).commit();
        ((AppMain) app).onCreate();
        // The first start after the update clears the preferences, resetting the counter to 1, and
        // sets the flag.
        assertEquals(1, PreferencesManager.getSignupReminderCounter(app));
        assertTrue(PreferencesManager.isClearedAfterUpdate(app));

        // With the flag now set, a second start must leave the stored 7 alone.
        PreferencesManager.setSignupReminderCounter(app, 7);
        ((AppMain) app).onCreate();
        assertEquals(7, PreferencesManager.getSignupReminderCounter(app));
    }
}
