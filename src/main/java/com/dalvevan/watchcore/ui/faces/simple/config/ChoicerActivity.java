/*
 * Lists the time-format choices for the simple watch face and writes the picked index back to the
 * config data item. initContent loads the titles only when the config type is "KEY_HOURS_FORMAT",
 * and getPropertiesList then turns each title into a shown Property. The first two entries get the
 * 12-hour logo and the rest get the 24-hour logo. A tap stores the tapped position under the
 * current config type.
 */
package com.dalvevan.watchcore.ui.faces.simple.config;

import android.content.res.TypedArray;
import android.util.Log;

import com.dalvevan.template.BaseChoicerActivity;
import com.dalvevan.template.model.Property;
import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.ui.faces.simple.SimpleWatchFace;

import java.util.ArrayList;
import java.util.List;

public class ChoicerActivity extends BaseChoicerActivity {

    private static final String TAG = "WinterChoicerActivity";

    private String[] titles;
    private TypedArray images;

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
        // the position is the chosen format: 0 and 1 are the 12-hour ones
        updateConfigDataItem(getConfigType(), position);
    }

    @Override
    public String getHeaderTitle() {
        return getString(R.string.config_time_format);
    }

    @Override
    public void initContent() {
        // getPropertiesList reads titles, so this must run first; for any other config type titles
        // is left unset.
        if (getConfigType() != null) {
            if (getConfigType().equals("KEY_HOURS_FORMAT")) {
                titles = getResources().getStringArray(R.array.config_time_format_titles);
            }
        }
    }

    @Override
    public List<Property> getPropertiesList() {

        ArrayList<Property> properties = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Each entry has its own try, so one failing entry is logged and skipped while the
            // rest are still listed.
            try {
                final Property property = new Property();
                property.setTitle(titles[i]);
                if (getConfigType().equals("KEY_HOURS_FORMAT")) {
                    // The first two entries are 12-hour formats, the rest 24-hour
                    if (i == 0 || i == 1) {
                        property.setLogoOnId(R.drawable.ic_show_hours_12);
                    } else {
                        property.setLogoOnId(R.drawable.ic_show_hours_24);
                    }
                }
                // Every choice is marked shown, so both logo groups stay visible in the list.
                property.setShow(true);
                properties.add(property);
            } catch (Exception e) {
                Log.d("cs_c", "Error fetchData Property: " + e.getMessage());
            }
        }
        return properties;
    }
}
