/*
 * Receives weather replies broadcast as RC_POST_WEATHER and ignores any addressed to another
 * package. It passes the weather string to DataLayerListenerService as a set-settings start intent
 * under KEY_WEATHER_TYPE, reusing the config path the reply carries.
 */
package com.dalvevan.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeatherMobileBroadcastReceiver extends BroadcastReceiver {
    private String TAG = WeatherMobileBroadcastReceiver.class.getSimpleName();
    private static final String INTENT_ACTION_WEATHER_POST = "RC_POST_WEATHER";
    private static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";
    private static final String PARAM_CONFIG_PATH = "PARAM_CONFIG_PATH";
    private static final String KEY_WEATHER_TYPE = "KEY_WEATHER_TYPE";
    private final String KEY_WEATHER_MODEL = "KEY_WEATHER_MODEL";
    private String mConfigPath;
    private String mPackageName;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is kept so updateSettingsIntent can start the service after the checks
        // below.
        this.mContext = context;

        Log.d(TAG, "onReceive: mobile: "+intent.getAction());

        if (INTENT_ACTION_WEATHER_POST.equals(intent.getAction())) {
            //set vars
            mPackageName = intent.getStringExtra(KEY_PACKAGE_NAME);
            mConfigPath = intent.getStringExtra(PARAM_CONFIG_PATH);

            //only handle weather requested by this package
            if (!context.getPackageName().equals(mPackageName)) {
                Log.d(TAG, "onReceive: ignoring weather for package: " + mPackageName);
                return;
            }

            //get weather
            String weatherString = intent.getStringExtra(KEY_WEATHER_MODEL);
            Log.d(TAG, "onReceive: weatherString: "+weatherString);
            // The value is sent as a String setting, so updateConfig writes it with putString. A
            // missing model extra gives null, which updateConfig stores as putBoolean false.
            updateSettingsIntent(KEY_WEATHER_TYPE, weatherString);
        }
    }

    /**
     * Package and config path come from fields set by the same onReceive call just before.
     */
    private void updateSettingsIntent(String key, String value) {
        Intent startIntent = DataLayerListenerService.IntentBuilder.getSetSettingsIntent(mPackageName,
                mConfigPath, key, value);
        mContext.startService(startIntent);
    }
}
