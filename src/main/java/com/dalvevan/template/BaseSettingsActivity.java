/*
 * Base for a watch face's main settings screen. While resumed, it listens through
 * LocalBroadcastManager for two actions and asks WatchFaceConfigListenerService to fetch the
 * current config. An update broadcast carries a serialized DataMap, which the subclass turns into
 * rows for the list. The other operations, such as toggling a flag, setting an int, or opening
 * settings or a colour picker on the phone, each start the service with an intent built for this
 * package and the subclass's path. A market-check result shows a success or failure confirmation
 * animation.
 */
package com.dalvevan.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.ConfirmationOverlay;
import android.util.Log;

import com.dalvevan.template.adapter.ConfigMaterialRecyclerAdapter;
import com.dalvevan.template.model.Property;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

public abstract class BaseSettingsActivity extends BaseConfigurationActivity {
	
	private String TAG = BaseSettingsActivity.class.getSimpleName();

	private boolean mRegisteredSettingsReceiver;
	
	@Override
	public int getSettingsType() {
		return ConfigMaterialRecyclerAdapter.TYPE_CONFIG;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/*
		 * REGISTER RECEIVER TO GET WATCHFACE CURRENT SETTINGS 
		 */
		registerReceiver();
		
		/*
		 * CALL THIS METHOD TO FETCH CONFIG DATA-ITEM
		 */
		startServiceToFetchConfig();
	}
	
	private void registerReceiver() {
		/*
		 *  REGISTER FOR CONFIG DATA ITEM
		 */
		if (!mRegisteredSettingsReceiver) {
			IntentFilter settingsFilter = new IntentFilter();
			settingsFilter.addAction("/ACTION_UPDATE_SETTINGS");
			settingsFilter.addAction("/ACTION_MORE_WF_IF_MARKET_INSTALLED_RESULT");
			// WatchFaceConfigListenerService answers within this app alone
			LocalBroadcastManager.getInstance(this).registerReceiver(mSettingsReceiver, settingsFilter);
			mRegisteredSettingsReceiver = true;
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Broadcasts that arrive while paused are dropped; the fetch in the next onResume brings
		// the list up to date again.
		unregisterReceiver();
	}
	
	
	private void unregisterReceiver() {
		if (mRegisteredSettingsReceiver) {
			mRegisteredSettingsReceiver = false;
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mSettingsReceiver);
		}
	}


	// config data-item receiver
	private BroadcastReceiver mSettingsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("/ACTION_UPDATE_SETTINGS")) {
				Log.d(TAG, "onReceive: ACTION_UPDATE_SETTINGS");
				setSettings(intent);
			} else if (intent.getAction().equals("/ACTION_MORE_WF_IF_MARKET_INSTALLED_RESULT")) {
				checkMarketAvailabilityResult(intent);
			}
		}

	};
	
	private DataMap getDataMapFromIntent(Intent intent) {
		// The extra holds a DataMap in the byte form that DataMap.toByteArray produces.
		byte[] result = intent.getByteArrayExtra("KEY_RESULT");
        return DataMap.fromByteArray(result);
	}

	/**
	 * Builds the settings list from the received config data map.
	 *
	 * @param dataMap
	 * @return
	 */
	public abstract List<Property> getPropertiesFromDataMap(DataMap dataMap);

	protected void checkMarketAvailabilityResult(Intent intent) {
		
		// 0 = ok, 1 = failed
		int result = intent.getIntExtra("KEY_RESULT", 1);
		if (result == 0) {
			Log.d(TAG, "checkMarketAvailabilityResult: RESULT.OK");
			new ConfirmationOverlay().setType(ConfirmationOverlay.OPEN_ON_PHONE_ANIMATION).showOn(this);
		} else if (result == 1) {
			Log.d(TAG, "checkMarketAvailabilityResult: RESULT_FAILED");
			new ConfirmationOverlay().setType(ConfirmationOverlay.FAILURE_ANIMATION).showOn(this);
		}
	}
	
	protected void startServiceToFetchConfig() {
		Intent wearableDataLayerIntent = WatchFaceConfigListenerService.IntentBuilder.getFetchSettingsIntent(getPackageName(), getPathWithFuture());
		startService(wearableDataLayerIntent);
	}
	
	private void setSettings(Intent intent) {
		
		DataMap configDataMap = getDataMapFromIntent(intent);
		List<Property> properties =  getPropertiesFromDataMap(configDataMap);
		// If the subclass returns null, the list currently shown stays as it is.
		if (properties != null) {
			setAdapter(properties);
		}
	}
	
	private void updateSettingItemIfNeedTo() {
		Log.d(TAG, "updateSettingItemIfNeedTo: mNotifyUpdatePos: " + mNotifyUpdatePos);
		if(-1 != mNotifyUpdatePos) {
			mConfigMaterialRecyclerAdapter.notifyItemChanged(mNotifyUpdatePos);
		}
	}
	
	/**
	 * The int here is a row position, not the value to store. Unlike the picker's overloads, this
	 * method leaves the screen open.
	 */
	protected void updateConfigDataItem(String configName, int position) {	
		Log.d(TAG, "updateConfigDataItem: key: " + configName + " position: " + position);
		
		// A row whose isShow is false sends true, and the reverse. The local list is not changed
		// here.
		boolean configValue = getPropertyValueAt(position);
		Intent intent = WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(getPackageName(), getPathWithFuture(), configName, configValue);
		startService(intent);
	}
	
	/**
	 * Has its own name because updateConfigDataItem(String, int) already takes a row position.
	 */
	protected void updateConfigDataItemForInt(String configName, int configValue) {	
		
		Intent intent = WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(getPackageName(), getPathWithFuture(), configName, configValue);
		startService(intent);
	}
	
	protected void startSettingsOnMobile() {
		// getCanonicalName is passed so the service can say which screen the phone-side settings
		// belong to.
		Intent intent = WatchFaceConfigListenerService.IntentBuilder.getStartSettingsMessageIntent(this.getPackageName(), getPathWithFuture(), getCanonicalName());
		Log.d(TAG, "startSettingsOnMobile: " + getPathWithFuture() + " getCanonicalName: " + getCanonicalName());
		startService(intent);
	}
	
	protected void startCustomColorPicker() {
		Intent intent = WatchFaceConfigListenerService.IntentBuilder.getStartCustomColorPickerIntent(this.getPackageName(), getPathWithFuture(), getCanonicalName());
		startService(intent);
	}
	
	protected void startMoreWF() {
		Intent intent = WatchFaceConfigListenerService.IntentBuilder.getMoreWFIfMarketInstalled(this.getPackageName(), getPathWithFuture());
		startService(intent);	
	}

	public abstract void launchChoicerActivity(String configType);
}
