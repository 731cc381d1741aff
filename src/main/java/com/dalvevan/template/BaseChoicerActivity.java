/*
 * Base for a wearable picker screen where the user chooses one value for a setting. onCreate reads
 * the config type from the launching intent before the parent builds the layout. It then calls the
 * subclass's initContent and passes the subclass's property list to the shared list adapter. Each
 * updateConfigDataItem overload sends the chosen value to WatchFaceConfigListenerService under the
 * subclass's path and then closes the screen.
 */
package com.dalvevan.template;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalvevan.template.adapter.ConfigMaterialRecyclerAdapter;
import com.dalvevan.template.model.Property;

import java.util.List;

public abstract class BaseChoicerActivity extends BaseConfigurationActivity {
	
	private String TAG = BaseChoicerActivity.class.getSimpleName();
	
	public static final String KEY_CONFIG_TYPE = "KEY_CONFIG_TYPE";
	
	private String mConfigType;
	
	@Override
	public int getSettingsType() {
		return ConfigMaterialRecyclerAdapter.TYPE_CHOICER;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Read before super.onCreate so the value is already set when the parent's layout setup
		// calls subclass hooks such as getHeaderTitle; it is null if the launcher sent no such
		// extra.
		mConfigType = getIntent().getStringExtra(KEY_CONFIG_TYPE);
		Log.d(TAG, "onCreate: mConfigType: " + mConfigType);
		
		super.onCreate(savedInstanceState);
		
		// Runs after the parent has built the list view and before getPropertiesList is asked for
		// the rows.
		initContent();
		
		// set correct list to adapter
		setAdapter(getPropertiesList());
	}
	
	
	public abstract void initContent();
	
	
	/**
	 * update watch face configuration value
	 * 
	 * @param configName
	 * 				name of the property to be updated
	 * @param configValue
	 * 				value to be updated
	 */
	protected void updateConfigDataItem(String configName, int configValue) {
		Intent intent = WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(getPackageName(), getPathWithFuture(), configName, configValue);
		startService(intent);
		// Closing right after starting the service means any pick ends this screen and returns to
		// the one that launched it.
		finish();
	}
	
	protected void updateConfigDataItem(String configName, boolean configValue) {
		Intent intent = WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(getPackageName(), getPathWithFuture(), configName, configValue);
		startService(intent);
		finish();
	}
	
	protected void updateConfigDataItem(String configName, String configValue) {
		Intent intent = WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(getPackageName(), getPathWithFuture(), configName, configValue);
		startService(intent);
		finish();
	}
	
	
	protected String getConfigType() {
		return mConfigType;
	}
	
	
	public abstract List<Property> getPropertiesList();
}
