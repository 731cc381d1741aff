/*
 * Builds the heartbeat face's main settings list from a DataMap and routes taps on it. Row i takes
 * the i-th title, the i-th icons and the i-th key from HEARTBEAT_PROPERTIES_KEYS, so the resource
 * arrays and the key list must stay in the same order. A tap on the more-watch-faces row calls
 * startMoreWF, shows a toast and closes the screen. A tap on the hours-format row opens
 * ChoicerActivity with that key as its config type.
 */
package com.dalvevan.watchcore.ui.faces.heartbeat.config;

import android.content.Intent;
import android.content.res.TypedArray;
import android.util.Log;
import android.widget.Toast;

import com.dalvevan.template.BaseSettingsActivity;
import com.dalvevan.template.model.Property;
import com.dalvevan.template.utils.Constants;
import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.ui.faces.heartbeat.HeartWatchFace;
import com.dalvevan.watchcore.ui.faces.heartbeat.WatchConstants;
import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends BaseSettingsActivity {
    private static final String TAG = "HeartbeatConfig";

    @Override
    public List<Property> getPropertiesFromDataMap(DataMap dataMap) {
        List<com.dalvevan.template.model.Property> items = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.heartbeat_config_list_titles);
        // This reads the same array as titles, so each row's off title equals its on title.
        String[] titlesOff = getResources().getStringArray(R.array.heartbeat_config_list_titles);
        TypedArray images = getResources().obtainTypedArray(R.array.heartbeat_config_logo_list_on);
        TypedArray imagesOff = getResources().obtainTypedArray(R.array.heartbeat_config_logo_list_off);

        for (int i = 0; i < titles.length; i++) {
            try {
                // If the title array is longer than the key list, get throws, and the catch drops
                // that row.
                String key = WatchConstants.HEARTBEAT_PROPERTIES_KEYS.get(i);

                Property item = new Property();
                item.setTitle(titles[i]);
                item.setTitleOff(titlesOff[i]);
                item.setPropertyKey(key);
                // When an entry has no resource id, -1 is stored.
                item.setLogoOnId(images.getResourceId(i, -1));
                item.setLogoOffId(imagesOff.getResourceId(i, -1));

                if (WatchConstants.KEY_HOURS_FORMAT.equals(key)) {
                   // A missing value reads as 0, so the row is shown by default. Values 0 and 1
                   // show the row, and for example 2 hides it.
                   int type = dataMap.getInt(key, 0);
                    item.setShow(type == 0 || type == 1);
                }

                items.add(item);
            } catch (Exception e) {
                Log.d("cs_c", "Error fetchData Property: " + e.getMessage());
            }
        }

        // The icon ids were already copied into each row, so the arrays can be recycled after the
        // loop.
        images.recycle();
        imagesOff.recycle();

        return items;
    }

    @Override
    public void launchChoicerActivity(String type) {
        // Unlike handleSettingClick, this passes whatever type it is given.
        Intent intent = new Intent(this, ChoicerActivity.class);
        intent.putExtra(Constants.KEY_CONFIG_TYPE, type);
        startActivity(intent);
    }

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
        String type = property.getPropertyKey();

        // These are two separate ifs, but the keys differ, so one tap matches at most one branch.
        if (WatchConstants.KEY_MORE_WATCHFACES.equals(type)) {
            startMoreWF();
            Toast.makeText(getBaseContext(), getString(R.string.please_check_phone), Toast.LENGTH_SHORT).show();
            finish();
        }

        if (WatchConstants.KEY_HOURS_FORMAT.equals(type)) {
            Intent intent = new Intent(this, ChoicerActivity.class);
            intent.putExtra(Constants.KEY_CONFIG_TYPE, WatchConstants.KEY_HOURS_FORMAT);
            startActivity(intent);
        }
    }

    @Override
    public String getHeaderTitle() {
        return "Heartbeat";
    }
}
