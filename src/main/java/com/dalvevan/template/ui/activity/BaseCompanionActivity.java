/*
 * Base screen for a companion settings app. On creation it hands off to a separate watch core
 * app's preview screen when that app is installed and current, shows an update prompt when it is
 * outdated, and falls back to a debug build of that app when only that is present. While resumed,
 * it listens for a package-specific broadcast and asks DataLayerListenerService to fetch settings
 * for the subclass's path. Replies arrive as serialized DataMap bytes that are passed to setUI.
 * Subclasses supply the path and the UI binding, and push changes back through the
 * updateConfigDataItem overloads, which also go through that service.
 */
package com.dalvevan.template.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.dalvevan.template.DataLayerListenerService;
import com.dalvevan.template.R;
import com.dalvevan.template.utils.Constant;
import com.google.android.gms.wearable.DataMap;

public abstract class BaseCompanionActivity extends AppCompatActivity {
    private static final String TAG = BaseCompanionActivity.class.getSimpleName();

    /**
     * Lets onPause unregister only a receiver that this class actually registered.
     */
    private boolean mSettingsReceiverRegistered;

    /**
     * Set by subclasses; the next getSettingsFromService call consumes it by skipping one fetch
     * and resetting it to false.
     */
    protected boolean isRequestingPermission = false;
    /**
     * True after a reply that carries KEY_RESULT bytes, false after a reply without them.
     */
    protected boolean mIsEnable;

    private BroadcastReceiver mSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive intent: " + intent);
            Log.d(TAG, "onReceive: intent null?: " + (intent == null));
            byte[] result = intent.getByteArrayExtra("KEY_RESULT");
            if (result != null) {
                mIsEnable = true;
                DataMap dataMap = DataMap.fromByteArray(result);
                setUI(dataMap);
            } else {
                mIsEnable = false;
            }
        }
    };

    /**
     * Data layer path that every fetch and set request in this class is built with.
     */
    public abstract String getPathWithFuture();

    /**
     * Public so subclasses can attach it to a view; a tap offers the store page for the watch core
     * app.
     */
    public View.OnClickListener mBannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showGetWatchCoreDialog();
        }
    };

    /**
     * Receives each settings DataMap decoded from a reply broadcast, so it can run more than once
     * while the screen is resumed.
     */
    public abstract void setUI(DataMap dataMap);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: intent");
        Intent intent = getIntent();
        if (intent != null) {
            // Only logs the launching intent's action and extras; nothing is stored.
            getDataFromIntent(intent);
        }

        // Outcomes: installed and at least WATCHCORE_VERSION_CODE hands off to its preview and
        // finishes; installed but older shows the update dialog and this screen stays; not
        // installed but debug build present hands off to the debug preview; neither leaves this
        // screen open with no prompt.
        if (isWatchCoreInstalled()) {
            if (isWatchCoreLatestVersion())
                startWatchCorePreview();
            else
                showUpdateWatchCoreDialog();
        } else {
            Log.d(TAG, "onCreate: watch core not installed, check if debug version is installed" );
            if (isDEBUGWatchCoreInstalled()){
                Log.d(TAG, "onCreate: debug watchcore is installed" );
                startWatchCoreDEBUGPreview();
            }
        }
    }

    private void getDataFromIntent(Intent intent) {
        Log.d(TAG, "getDataFromIntent: action: " + intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d(TAG, "getDataFromIntent: extra k: " + key + " v: " + extras.get(key));
            }
        }
    }

    private void getSettingsFromService() {
        Log.d(TAG, "getSettingsFromService: isRequestingPermission: " + isRequestingPermission);
        // Skips exactly one fetch, then clears the flag so the following resume fetches again.
        if (isRequestingPermission) {
            isRequestingPermission = false;
        } else {
            Intent intent = DataLayerListenerService.IntentBuilder.getFetchSettingsIntent(getPackageName(), getPathWithFuture());
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: getPackageName: " + getPackageName());

        // Registering before the request is sent means a quick reply broadcast still has a
        // receiver to reach.
        registerSettingsReceiver();
        getSettingsFromService();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // With the receiver gone while paused, no reply reaches setUI; the next onResume registers
        // again and fetches afresh.
        unregisterSettingsReceiver();
    }

    private void registerSettingsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The action is this app's package name followed by ".CONFIG_BRIDGE", which ties the
        // filter to this package.
        intentFilter.addAction(getPackageName() + Constant.INTENT_ACTION);
        registerReceiver(mSettingsReceiver, intentFilter);
        mSettingsReceiverRegistered = true;
    }

    private void unregisterSettingsReceiver() {
        if (mSettingsReceiverRegistered) {
            unregisterReceiver(mSettingsReceiver);
            mSettingsReceiverRegistered = false;
        }
    }

    public void showGetWatchCoreDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_get_watchcore_title)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openWatchCoreOnMarket();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    public void showUpdateWatchCoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_update_Watchcore).
                setCancelable(false).
                setNegativeButton(R.string.btn_later,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).
                setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openWatchCoreOnMarket();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openWatchCoreOnMarket() {
        // Store page for the watch core package, with a referrer whose campaign is this app's
        // package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constant.WATCH_CORE_PACKAGE
                + "&referrer=utm_source%3Dwearsettings%26utm_campaign%3D" + getPackageName()));
        startActivity(intent);
    }

    private void startWatchCorePreview() {
        // The peer ID and component are read only for the log line; every extra of the launching
        // intent is forwarded below.
        String peerID = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");
        ComponentName componentName = getIntent().getParcelableExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(Constant.WATCH_CORE_PACKAGE, Constant.PREVIEW_ACTIVITY_CLASS_PATH));

        // The preview starts in a fresh task; finish() runs only if startActivity did not throw,
        // so a failed launch leaves this screen open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(getIntent());

        Log.d(TAG, "startWatchCorePreview: " + peerID + " componentName: " + componentName);
        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the release path, this forwards only the peer ID, watch face component and camera
     * flag, not every extra.
     */
    private void startWatchCoreDEBUGPreview() {
        String peerID = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");
        ComponentName componentName = getIntent().getParcelableExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(Constant.WATCH_CORE_DEBUG_PACKAGE, Constant.PREVIEW_ACTIVITY_CLASS_PATH));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerID);
        intent.putExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT", componentName);

        Log.d(TAG, "startWatchCorePreview: " + peerID + " componentName: " + componentName);

        // Defaults to false when the launching intent lacks the extra.
        boolean startCamera = getIntent().getBooleanExtra("EXTRA_START_CAMERA", false);
        intent.putExtra("EXTRA_START_CAMERA", startCamera);

        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so only the OK button, whose handler is empty, dismisses it.
     */
    protected void displayNoConnectedDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String messageText = getResources().getString(R.string.title_no_device_connected);
        String okText = getResources().getString(R.string.ok_no_device_connected);
        builder.setMessage(messageText)
                .setCancelable(false)
                .setPositiveButton(okText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Any lookup failure, not just NameNotFoundException, counts as not installed.
     */
    private boolean isWatchCoreInstalled() {
        boolean found = true;
        try {
            getPackageManager().getPackageInfo(Constant.WATCH_CORE_PACKAGE, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    private boolean isDEBUGWatchCoreInstalled() {
        boolean found = true;
        try {
            getPackageManager().getPackageInfo(Constant.WATCH_CORE_DEBUG_PACKAGE, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    /**
     * Only NameNotFoundException is caught here, unlike the broader catch in the install checks.
     */
    private boolean isWatchCoreLatestVersion() {
        boolean result = true;
        try {

            // Installed versionCode 21 against required 22 gives false, and 22 or above gives true.
            // A missing package also gives false.
            PackageInfo watchcoreInfo = getPackageManager().getPackageInfo(Constant.WATCH_CORE_PACKAGE, PackageManager.GET_ACTIVITIES);
            int versionCode = watchcoreInfo.versionCode;
            if (Constant.WATCHCORE_VERSION_CODE > versionCode) {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**
     * The three overloads each send one key with a boolean, int or string value to the service as
     * a set request for this package and path.
     */
    protected void updateConfigDataItem(final String key, final boolean show) {
        Intent intent = DataLayerListenerService.IntentBuilder.getSetSettingsIntent(getPackageName(),
                getPathWithFuture(), key, show);
        startService(intent);
    }

    protected void updateConfigDataItem(final String key, final int position) {
        Intent intent = DataLayerListenerService.IntentBuilder.getSetSettingsIntent(getPackageName(),
                getPathWithFuture(), key, position);
        startService(intent);
    }

    protected void updateConfigDataItem(final String key, final String stringValue) {
        Intent intent = DataLayerListenerService.IntentBuilder.getSetSettingsIntent(getPackageName(), getPathWithFuture(),
                key, stringValue);
        startService(intent);
    }

    /**
     * True whenever an active network is reported, without checking whether it reaches any server.
     */
    protected boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
