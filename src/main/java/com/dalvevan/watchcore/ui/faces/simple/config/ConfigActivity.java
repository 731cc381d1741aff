/*
 * Builds the main settings list for the simple watch face and routes taps on it.
 * getPropertiesFromDataMap pairs each title with the key at the same index in
 * WatchConstants.SIMPLE_PROPERTIES_KEYS and with on and off logos from two typed arrays. For the
 * hours-format key, the shown state comes from the value stored in the DataMap. A tap on that key
 * opens ChoicerActivity with "KEY_HOURS_FORMAT" as the config type, and the more-watch-faces key
 * calls startMoreWF.
 */
package com.dalvevan.watchcore.ui.faces.simple.config;

import android.content.Intent;
import android.content.res.TypedArray;
import android.util.Log;

import com.dalvevan.template.BaseSettingsActivity;
import com.dalvevan.template.model.Property;
import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.ui.faces.simple.SimpleWatchFace;
import com.dalvevan.watchcore.ui.faces.simple.WatchConstants;
import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends BaseSettingsActivity {

    private static final String TAG = "SimpleConfigActivity";

    @Override
    public List<Property> getPropertiesFromDataMap(DataMap dataMap) {
        ArrayList<Property> properties = new ArrayList<>();

        String[] titles = getResources().getStringArray(R.array.simple_config_list_titles);
        String[] titlesOff = getResources().getStringArray(R.array.simple_config_list_titles);
        // Both typed arrays are recycled only after the loop, since getResourceId reads from them
        // on every pass.
        TypedArray imagesOn = getResources().obtainTypedArray(R.array.simple_config_logo_list_on);
        TypedArray imagesOff = getResources().obtainTypedArray(R.array.simple_config_logo_list_off);

        for (int i = 0; i < titles.length; i++) {
            try {
                // Titles and keys are matched by index; if the key list is shorter than the
                // titles, get throws and that entry is dropped by the catch below.
                final String propertyKey = WatchConstants.SIMPLE_PROPERTIES_KEYS.get(i);
                final Property property = new Property();
                property.setTitle(titles[i]);
                property.setTitleOff(titlesOff[i]);
                property.setPropertyKey(propertyKey);
                // getResourceId returns the default -1 when the array has no resource at index i.
                property.setLogoOnId(imagesOn.getResourceId(i, -1));
                property.setLogoOffId(imagesOff.getResourceId(i, -1));
                if ("KEY_HOURS_FORMAT".equals(propertyKey)) {
                    // Values 0 and 1 are the 12-hour formats
                    int value = dataMap.getInt(propertyKey, 0);
                    property.setShow(value == 0 ||
                            value == 1);
                }
                properties.add(property);
            } catch (Exception e) {
                Log.d("cs_c", "Error fetchData Property: " + e.getMessage());
            }
        }

        imagesOn.recycle();
        imagesOff.recycle();

        return properties;
    }

    @Override
    public void launchChoicerActivity(String configType) {
        Intent intent = new Intent(ConfigActivity.this, ChoicerActivity.class);
        // The extra name "KEY_CONFIG_TYPE" matches the one handleSettingClick sets, so both paths
        // open the chooser the same way.
        intent.putExtra("KEY_CONFIG_TYPE", configType);
        startActivity(intent);
    }

    @Override
    public String getPathWithFuture() {
        return getString(R.string.path_with_future_simple);
    }

    @Override
    public String getCanonicalName() {
        return SimpleWatchFace.class.getCanonicalName();
    }

    @Override
    public void handleSettingClick(int position, Property property) {
        final String propertyKey = property.getPropertyKey();
        // The two checks are separate ifs, but a key can equal at most one of these strings, so
        // only one action runs.
        if ("KEY_MORE_WATCHFACES".equals(propertyKey)) {
            startMoreWF();
        }

        if ("KEY_HOURS_FORMAT".equals(propertyKey)) {
            Intent intent = new Intent(ConfigActivity.this, ChoicerActivity.class);
            intent.putExtra("KEY_CONFIG_TYPE", "KEY_HOURS_FORMAT");
            startActivity(intent);
        }
    }

    @Override
    public String getHeaderTitle() {
        return "Simple";
    }
}
