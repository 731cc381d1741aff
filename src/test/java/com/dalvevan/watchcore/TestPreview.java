/*
 * A watch face preview that records what it is told instead of drawing it. initVars loads the
 * background images and then builds the settings list. Each updateUiForKey overload and
 * onWatchTouch store their value in shown under a key and report success. Tests can then read back
 * what the preview received.
 */
package com.dalvevan.watchcore;

import android.content.Context;
import android.graphics.Color;

import com.dalvevan.watchcore.model.WatchSetting;
import com.dalvevan.watchcore.ui.view.BaseWatchFacePreview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The preview plug-in that the test store serves (previews/*.dex name it): a watch face preview
 * with a check box, the time formats, a colour, the weather city and the custom colours.
 */
public class TestPreview extends BaseWatchFacePreview {

    /** What the preview was told, by key; touches as "TOUCH". */
    public Map<String, Object> shown;

    public TestPreview(Context context) {
        super(context);
    }

    @Override
    protected void initVars() {
        loadImages("resources", "", "background");
        createSettings();
    }

    @Override
    protected void createSettings() {
        // Checking seconds enables the date setting.
        WatchSetting seconds = new WatchSetting("KEY_SHOW_SECONDS", "Seconds", true, null);
        WatchSetting date = new WatchSetting("KEY_SHOW_DATE", "Date", false, null);
        seconds.setListEnableWhenChecked(Arrays.asList(date));
        // The custom colour's sub-settings: one stored colour under key "0" and the entry for
        // adding a new colour.
        List<WatchSetting> customColors = new ArrayList<>(Arrays.asList(
                new WatchSetting("0", "First colour", true, null),
                new WatchSetting("KEY_NEW_CUSTOM_COLOR", "New colour", false, null)));
        mSettings = new ArrayList<>(Arrays.asList(seconds, date,
                new WatchSetting("KEY_HOURS_FORMAT", "Time format", 0, getTimeSubSettings(), ""),
                new WatchSetting("KEY_HANDS_COLOR", "Hands colour", Color.RED, null, "COLOR_PICKER"),
                new WatchSetting("KEY_CITY", "City", 0, null, "BUTTON_UPDATE"),
                new WatchSetting("KEY_CUSTOM_COLOR", "Custom colour", 0, customColors, "")));
    }

    /**
     * shown is created on first use, so it stays null until the preview is told something. A later
     * value for the same key replaces the earlier one.
     */
    private boolean show(String key, Object value) {
        if (shown == null) {
            shown = new HashMap<>();
        }
        shown.put(key, value);
        return true;
    }

    @Override
    protected boolean updateUiForKey(String key, int value) {
        return show(key, value);
    }

    @Override
    protected boolean updateUiForKey(String key, boolean isEnable) {
        return show(key, isEnable);
    }

    @Override
    protected boolean updateUiForKey(String key, String value) {
        return show(key, value);
    }

    @Override
    protected void onWatchTouch(int action, float x, float y) {
        // The action is ignored and the coordinates are rounded, so a touch at 12.6, 40.2 is
        // stored as "13,40".
        show("TOUCH", Math.round(x) + "," + Math.round(y));
    }
}
