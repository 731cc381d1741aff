/*
 * Supplies the base companion activity with a path from a string resource; setUI returns at once,
 * ignoring the configuration map it is given.
 */
package com.dalvevan.watchcore.ui.activity.faces;

import com.dalvevan.template.ui.activity.BaseCompanionActivity;
import com.dalvevan.watchcore.R;
import com.google.android.gms.wearable.DataMap;

public class PizzaCompanionActivity extends BaseCompanionActivity {

    @Override
    public String getPathWithFuture() {
        return getString(R.string.path_with_future_pizza);
    }

    @Override
    public void setUI(DataMap config) {
        return;
    }
}
