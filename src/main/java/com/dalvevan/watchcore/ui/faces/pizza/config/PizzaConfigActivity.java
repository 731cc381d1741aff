/*
 * Configures a settings screen for the pizza watch face by filling in the hooks of
 * BaseSettingsActivity: a data path taken from string resources, the face class's canonical name
 * and a fixed header title.
 */
package com.dalvevan.watchcore.ui.faces.pizza.config;

import com.dalvevan.template.BaseSettingsActivity;
import com.dalvevan.template.model.Property;
import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.ui.faces.pizza.PizzaWatchFace;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

public class PizzaConfigActivity extends BaseSettingsActivity {

    @Override
    public String getPathWithFuture() {
        // The string resource is looked up on each call, so its value can vary with the device
        // configuration.
        return getString(R.string.path_with_future_pizza);
    }

    @Override
    public String getCanonicalName() {
        return PizzaWatchFace.class.getCanonicalName();
    }

    @Override
    public void handleSettingClick(int position, Property property) {

    }

    @Override
    public String getHeaderTitle() {
        return "Pizza";
    }

    @Override
    public List<Property> getPropertiesFromDataMap(DataMap dataMap) {
        return null;
    }

    @Override
    public void launchChoicerActivity(String configType) {

    }
}
