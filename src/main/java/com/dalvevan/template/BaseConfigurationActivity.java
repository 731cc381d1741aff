/*
 * Shared base for wearable settings screens. onCreate inflates one layout, shows the subclass's
 * header title and sets up a snapping list. Subclasses supply rows through setAdapter: the first
 * call creates the adapter, and later calls swap the list on the same adapter and refresh it. A
 * row click records its position in mNotifyUpdatePos and passes the matching Property to
 * handleSettingClick. Scrolling the list moves the header up by the same distance, so the header
 * scrolls away with the rows.
 */
package com.dalvevan.template;

import android.os.Bundle;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableRecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.dalvevan.template.adapter.ConfigMaterialRecyclerAdapter;
import com.dalvevan.template.adapter.SettingsOffsettingHelper;
import com.dalvevan.template.model.Property;

import java.util.List;

public abstract class BaseConfigurationActivity extends WearableActivity {
	private final static String TAG = "ConfigurationActivity";
	
	private WearableRecyclerView wrvConfigList;
	
	private List<Property> mProperties;
	
	protected ConfigMaterialRecyclerAdapter mConfigMaterialRecyclerAdapter;
	
	/**
	 * Running total of vertical scroll in pixels, starting at 0 with the list at its top.
	 */
	private int yAbsoluteScroll = 0;
	private TextView mHeader;
	
	/*
	 * position of the last clicked item, -1 if none
	 */
	protected int mNotifyUpdatePos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before initUI, because findViewById only finds views that belong to this
		// layout.
		setContentView(R.layout.activity_material_config);
		
		initUI();
	}
	
	public abstract int getSettingsType();
	public abstract String getHeaderTitle();
	public abstract String getCanonicalName();
	public abstract String getPathWithFuture();
	public abstract void handleSettingClick(int position, Property property);
	
	private void initUI() {
		mHeader = (TextView) findViewById(R.id.headerMaterial_TextView_ActivityConfigWearable);
		String headerTitle = getHeaderTitle();
		Log.d(TAG, "initUI: headerTitle: " + headerTitle);
		mHeader.setText(headerTitle);
		
		initSettingsList();
	}

	private void initSettingsList() {
		
		wrvConfigList = (WearableRecyclerView) findViewById(R.id.wrv_settings);
		wrvConfigList.setHasFixedSize(true);
		wrvConfigList.setOffsettingHelper(new SettingsOffsettingHelper());
		wrvConfigList.addOnScrollListener(mOnScrollListener);
		wrvConfigList.setCircularScrollingGestureEnabled(false);
		// Lets the first and last rows scroll to the vertical center instead of stopping at the
		// screen edge.
		wrvConfigList.setCenterEdgeItems(true);
		
        // Makes a fling settle with one row at the center.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(wrvConfigList);
	}
	
	private ConfigMaterialRecyclerAdapter.OnClickListener mOnClickListener = new ConfigMaterialRecyclerAdapter.OnClickListener() {

			@Override
			public void onClick(int position) {
				// The adapter position indexes mProperties directly, which works because the
				// adapter is always given this same list.
				Property property = mProperties.get(position);
				mNotifyUpdatePos = position;
				handleSettingClick(position, property);
			}
		};
	
	/*
	 * to update adapter item
	 */
	protected void setAdapter() {
		// Builds a new adapter from the current mProperties and replaces any existing one, so
		// mProperties must already be set.
		mConfigMaterialRecyclerAdapter = new ConfigMaterialRecyclerAdapter(mProperties, getSettingsType());
		
		// onclick of items
		mConfigMaterialRecyclerAdapter.setOnClickListener(mOnClickListener);
		
		wrvConfigList.setAdapter(mConfigMaterialRecyclerAdapter);
	}
	
	
	protected void setAdapter(List<Property> newProperties) {
		mProperties = newProperties;
		
		// On the first call, creates the adapter and attaches it. On later calls, the existing
		// adapter gets the new list and redraws every row.
		if(null == mConfigMaterialRecyclerAdapter) {
			mConfigMaterialRecyclerAdapter = new ConfigMaterialRecyclerAdapter(mProperties, getSettingsType());
			
			// onclick of items
			mConfigMaterialRecyclerAdapter.setOnClickListener(mOnClickListener);

			wrvConfigList.setAdapter(mConfigMaterialRecyclerAdapter);
		} else {
			Log.d(TAG, "setAdapter: setting new properties list for adapter: " + newProperties.toString());
			mConfigMaterialRecyclerAdapter.setProperties(mProperties);

			mConfigMaterialRecyclerAdapter.notifyDataSetChanged();
		}
	}
	
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy values add up: scrolling 30 and then 20 gives 50, which moves the header to -50.
            // Scrolling back up subtracts the same amounts.
            yAbsoluteScroll += dy;
            mHeader.setTranslationY(-yAbsoluteScroll);
        }
    };
	
	protected boolean getPropertyValueAt(int position) {
		// Returns the opposite of the row's current isShow flag, which is the value a toggle
		// switches to.
		return !mProperties.get(position).isShow();
	}
}
