/*
 * Lists the choices for one heartbeat setting and saves the tapped row's position as that
 * setting's value. initContent loads the titles only when the config type is the hours-format key.
 * getPropertiesList builds one row per loaded title, so it relies on initContent having filled
 * titles first. The icons are chosen by position, so the order of the title array decides which
 * rows look like 12-hour ones.
 */
package com.dalvevan.watchcore.ui.faces.heartbeat.config;

import android.content.res.TypedArray;
import android.util.Log;

import com.dalvevan.template.BaseChoicerActivity;
import com.dalvevan.template.model.Property;
import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.ui.faces.heartbeat.HeartWatchFace;
import com.dalvevan.watchcore.ui.faces.heartbeat.WatchConstants;

import java.util.ArrayList;
import java.util.List;

public class ChoicerActivity extends BaseChoicerActivity {
    private static final String TAG = "WinterChoicerActivity";

    /**
     * Filled by initContent and read by getPropertiesList; no other method here sets it.
     */
    private String[] titles;
    private TypedArray images;

    @Override
    public String getPathWithFuture() {
        return getString(R.string.path_with_future_heartbeat);
    }

    @Override
    public String getCanonicalName() {
        return HeartWatchFace.class.getCanonicalName();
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
        // The null check comes first so that equals is never called on a missing type.
        if (getConfigType() != null && getConfigType().equals(WatchConstants.KEY_HOURS_FORMAT)) {
            titles = getResources().getStringArray(R.array.config_time_format_titles);
        }
    }

    @Override
    public List<Property> getPropertiesList() {
        List<Property> items = new ArrayList<>();
        // With four titles, rows 0 and 1 get the 12-hour icon and rows 2 and 3 get the 24-hour
        // icon.
        for (int i = 0; i < titles.length; i++) {
            try {
                Property item = new Property();
                item.setTitle(titles[i]);
                // For any other config type, a row keeps only its title and no icon.
                if (getConfigType().equals(WatchConstants.KEY_HOURS_FORMAT)) {
                    // the first two entries are 12-hour formats, the rest 24-hour
                    if (i == 0 || i == 1) {
                        item.setLogoOnId(R.drawable.ic_show_hours_12);
                    } else {
                        item.setLogoOnId(R.drawable.ic_show_hours_24);
                    }
                }
                item.setShow(true);
                items.add(item);
            } catch (Exception e) {
                Log.d("cs_c", "Error fetchData Property: " + e.getMessage());
            }
        }
        return items;
    }
}
