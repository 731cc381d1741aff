/*
 * Runs on the watch as a Wearable listener service that takes requests from two sources: explicit
 * intents built by IntentBuilder and Data Layer messages sent from the phone. Both paths store the
 * request in fields (intent, action type, config path, message path, peer node, temporary DataMap)
 * and then call handleRequestToGAP. That method either continues at once or connects the
 * GoogleApiClient and resumes from onConnected. afterGAPConnected then treats a non-null mIntent
 * as an intent request and anything else as a phone message. Results reach the app as local
 * broadcasts and reach the phone through WatchFaceUtil message helpers. Because requests live in
 * shared fields, a request arriving before the client connects overwrites the one still waiting.
 */
package com.dalvevan.template;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalvevan.template.utils.WatchFaceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.wearable.intent.RemoteIntent;
import com.google.android.wearable.playstore.PlayStoreAvailability;

import java.util.Set;

public class WatchFaceConfigListenerService extends WearableListenerService {
    private static final String TAG = "WatchFaceConfig";

    /**
     * Used as the class part of the ComponentName in getWearableDataLayerIntent; it equals this
     * class's fully qualified name, so the intents target this service inside whatever package is
     * passed in.
     */
    public static final String WEARABLE_DATA_LAYER_SERVICE_PATH = "com.dalvevan.template.WatchFaceConfigListenerService";

    // path for messages received by this service
    public static final String PARAM_CONFIG_PATH = "PARAM_CONFIG_PATH";
    /**
     * Names the extra that holds the setting's key; the value itself is stored under that key's
     * own name, not under a fixed extra.
     */
    public static final String PARAM_CONFIG_KEY = "PARAM_CONFIG_KEY";
    /**
     * Selects which branch of handleIntentAfterGAPConnected runs for an intent request.
     */
    public static final String PARAM_ACTION_TYPE = "PARAM_ACTION_TYPE";
    public static final String ACTION_MORE_WF = "/ACTION_MORE_WF";
    public static final String ACTION_START_SETTINGS = "/ACTION_START_SETTINGS";
    public static final String ACTION_START_CUSTOM_COLOR = "/ACTION_START_CUSTOM_COLOR";
    /**
     * Serves three roles: an incoming message path from the phone, an intent action type, and the
     * action of the local result broadcast sent by sendResult.
     */
    public static final String ACTION_UPDATE_SETTINGS = "/ACTION_UPDATE_SETTINGS";
    /**
     * Fetch and set carry no leading slash; they appear only as intent action types and are never
     * compared with message paths.
     */
    public static final String ACTION_FETCH_SETTINGS = "ACTION_FETCH_SETTINGS";
    public static final String ACTION_SET_SETTINGS = "ACTION_SET_SETTINGS";
    /**
     * Checked both as an intent action type and as an incoming message path in onMessageReceived.
     */
    public static final String ACTION_UPDATE_WEATHER = "/ACTION_UPDATE_WEATHER";
    public static final String KEY_CITY = "KEY_CITY";
    public static final String KEY_WATCH_FACE_CANONICAL_NAME = "KEY_WATCH_FACE_CANONICAL_NAME";
    /**
     * Shared extra key for both local broadcasts: a serialized DataMap in sendResult and an int
     * code in sendMarketOpenedBroadcast.
     */
    public static final String KEY_RESULT = "KEY_RESULT";


    // path for intent to run this service
    public static final String ACTION_MORE_WF_IF_MARKET_INSTALLED = "/ACTION_MORE_WF_IF_MARKET_INSTALLED";

    // path for broadcast from this service to app
    public static final String ACTION_MORE_WF_IF_MARKET_INSTALLED_RESULT = "/ACTION_MORE_WF_IF_MARKET_INSTALLED_RESULT";

    /**
     * Static factories that all start from getWearableDataLayerIntent, so each intent targets this
     * service in ownerPackage and carries the config path; each then adds PARAM_ACTION_TYPE plus
     * the extras its action reads.
     */
    public static class IntentBuilder{
        public static final Intent getFetchSettingsIntent(String ownerPackage, String pathWithFeature) {
            Intent intent = getWearableDataLayerIntent(ownerPackage, pathWithFeature);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_FETCH_SETTINGS);
            return intent;
        }

        /**
         * Writes two extras, for example key "bg" and value "dark" give PARAM_CONFIG_KEY = "bg"
         * and "bg" = "dark"; onSetSettingsAction reads the key first and then looks the value up
         * by it.
         */
        public static final Intent getSetSettingsIntent(String ownerPackage, String pathWithFeature, String key, String value) {
            Intent intent = getWearableDataLayerIntent(ownerPackage, pathWithFeature);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_SET_SETTINGS);
            intent.putExtra(PARAM_CONFIG_KEY, key);
            intent.putExtra(key, value);
            return intent;
        }

        /**
         * A Boolean matches putExtra(String, Serializable) without unboxing, so it is stored
         * boxed; a null value leaves nothing readable, and onSetSettingsAction then writes false.
         */
        public static final Intent getSetSettingsIntent(String ownerPackage, String pathWithFeature, String key, Boolean value) {
            Intent intent = getWearableDataLayerIntent(ownerPackage, pathWithFeature);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_SET_SETTINGS);
            intent.putExtra(PARAM_CONFIG_KEY, key);
            intent.putExtra(key, value);
            return intent;
        }

        /**
         * The value is stored as an Integer, which is what the instanceof check in
         * onSetSettingsAction detects to write an int rather than a boolean.
         */
        public static final Intent getSetSettingsIntent(String ownerPackage, String pathWithFeature, String key, int value) {
            Intent intent = getWearableDataLayerIntent(ownerPackage, pathWithFeature);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_SET_SETTINGS);
            intent.putExtra(PARAM_CONFIG_KEY, key);
            intent.putExtra(key, value);
            return intent;
        }

        public static final Intent getMoreWFMessageIntent(String ownerPackage, String pathWithFeature) {
            Intent intent = getWearableDataLayerIntent(ownerPackage, pathWithFeature);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_MORE_WF);
            return intent;
        }

        /**
         * The canonical name is forwarded to the phone by onStartSettingsAction along with the
         * config path.
         */
        public static final Intent getStartSettingsMessageIntent(String ownerPackage, String pathWithFeature, String watchFaceCanonicalName) {
            Intent intent = getWearableDataLayerIntent(ownerPackage, pathWithFeature);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_START_SETTINGS);
            intent.putExtra(KEY_WATCH_FACE_CANONICAL_NAME, watchFaceCanonicalName);
            Log.d(TAG, "getStartSettingsMessageIntent: PARAM_ACTION_TYPE " + intent.getStringExtra(PARAM_ACTION_TYPE));
            return intent;
        }

        /**
         * Handled by onStartCameraAction, which sends the open-camera message to the phone with
         * this canonical name.
         */
        public static final Intent getStartCustomColorPickerIntent(String ownerPackage, String pathWithFeature, String watchFaceCanonicalName) {
            Intent intent = getWearableDataLayerIntent(ownerPackage, pathWithFeature);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_START_CUSTOM_COLOR);
            intent.putExtra(KEY_WATCH_FACE_CANONICAL_NAME, watchFaceCanonicalName);
            return intent;
        }

        /**
         * onUpdateWeather packs this city and the config path into a DataMap for the phone.
         */
        public static final Intent getUpdateWeatherMessageIntent(String ownerPackage, String pathWithFeature, String city) {
            Intent intent = getWearableDataLayerIntent(ownerPackage, pathWithFeature);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_UPDATE_WEATHER);
            intent.putExtra(KEY_CITY, city);
            return intent;
        }

        /**
         * The outcome comes back to the app as an ACTION_MORE_WF_IF_MARKET_INSTALLED_RESULT
         * broadcast, not as a direct reply.
         */
        public static final Intent getMoreWFIfMarketInstalled(String ownerPackage, String pathWithFeature) {
            Intent intent = getWearableDataLayerIntent(ownerPackage, pathWithFeature);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_MORE_WF_IF_MARKET_INSTALLED);
            return intent;
        }

        public static Intent getWearableDataLayerIntent(String ownerPackage, String pathWithFeature) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(ownerPackage, WatchFaceConfigListenerService.WEARABLE_DATA_LAYER_SERVICE_PATH);
            intent.setComponent(componentName);

            // Pass config path through the Intent.
            intent.putExtra(PARAM_CONFIG_PATH, pathWithFeature);
            return intent;
        }
    }

    // Capability advertised by the companion app on the phone
    private static final String CAPABILITY_PHONE_APP = "com_dalvevan_watchcore_wear_app";

    // Conf. data
    private DataMap mTempDataMap;
    /**
     * Set from the intent extra in onStartCommand or from the phone's DataMap in
     * saveSettingsFromMobile; every action uses it as the Data Layer path of the config it reads
     * or writes.
     */
    private String mConfigPath;

    // GAP
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the node chosen from the capability query; null means no node advertises the companion
     * capability.
     */
    private Node mAndroidPhoneNodeWithApp;

    // Intent that started this service
    private Intent mIntent;
    private String mActionType;

    /**
     * Path of the latest phone message; handleMessageAfterGAPConnected acts only when it equals
     * ACTION_UPDATE_SETTINGS.
     */
    private String mMessageType;
    /**
     * Source node of the latest message, or the first connected node found on connect; it is
     * cleared after each intent request, so the next connection looks the node up again.
     */
    private String mPeerId;

    /**
     * On connect, registers the capability listener and, when no peer is known, first queries
     * connected nodes and takes the first one; afterGAPConnected runs in both branches.
     */
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            activateCapabilityListener();
            if(mPeerId == null) {
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                                // An empty node list leaves mPeerId null, yet the pending request
                                // still proceeds on the next line.
                                if(!getConnectedNodesResult.getNodes().isEmpty()) {
                                    mPeerId = getConnectedNodesResult.getNodes().get(0).getId();
                                    Log.d(TAG, "onResult: mPeerId: " + mPeerId);
                                } else {
                                    Log.d(TAG, "mConnectionCallbacks: Empty result");
                                }
                                afterGAPConnected();
                            }
                        });
            }else{
                afterGAPConnected();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionSuspended: " + i);
            }
        }
    };

    /**
     * A failed connection is only logged; the stored request waits until some later call reaches
     * handleRequestToGAP again.
     */
    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionFailed: " + connectionResult);
            }
        }

    };

    /**
     * The Handler is created during service construction and so posts to that thread's looper; the
     * remote-activity result code is forwarded unchanged as the market broadcast result.
     */
    private final ResultReceiver mResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            sendMarketOpenedBroadcast(resultCode);
        }
    };

    //////// Service lifecycle /////////////////////////////////////////////////////////////////////
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents with no extras, including a null restart intent, start no work, but the
        // superclass call below still runs.
        if (intent != null && intent.getExtras() != null) {
            // Storing the intent is what makes afterGAPConnected take the intent branch instead of
            // the message branch.
            mIntent = intent;
            mConfigPath = intent.getStringExtra(PARAM_CONFIG_PATH);
            mActionType = intent.getStringExtra(PARAM_ACTION_TYPE);

            Log.d(TAG, "onStartCommand: " + mActionType + " mConfigPath: " + mConfigPath + " mPeerId: " + mPeerId);

            handleRequestToGAP();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived: " + messageEvent.getPath());
        // Every incoming path is recorded, but only the two paths checked below start any work.
        mMessageType = messageEvent.getPath();
        mPeerId = messageEvent.getSourceNodeId();
        if (ACTION_UPDATE_SETTINGS.equals(messageEvent.getPath())) {
            saveSettingsFromMobile(messageEvent);
        }
        if(ACTION_UPDATE_WEATHER.equals(messageEvent.getPath())){
            handleRequestToGAP();
        }
    }

    private void saveSettingsFromMobile(MessageEvent messageEvent) {
        mPeerId = messageEvent.getSourceNodeId();

        // The payload is decoded by WatchFaceUtil; its PARAM_CONFIG_PATH entry selects the config
        // to overwrite, and the whole map is written later in handleMessageAfterGAPConnected.
        mTempDataMap = WatchFaceUtil.getDataMapFromMessage(messageEvent);
        mConfigPath = mTempDataMap.getString(PARAM_CONFIG_PATH);
        Log.d(TAG, "saveSettingsFromMobile: mConfigPath: " + mConfigPath + " mPeerId: " + mPeerId);

        handleRequestToGAP();
    }

    private void activateCapabilityListener() {
        Log.d(TAG, "activateCapabilityListener: ");
        // Runs on each connection with this service as the listener; onDestroy removes it while
        // the client is still connected.
        Wearable.CapabilityApi.addCapabilityListener(mGoogleApiClient, this, CAPABILITY_PHONE_APP);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        // No handling beyond the superclass call and a log line.
        super.onCapabilityChanged(capabilityInfo);
        Log.d(TAG, "onCapabilityChanged: DEFAULT FROM SERVICE");
    }

    //// Wearable abilities ///////////////////////////////////////////////////////////////////////////

    private void checkIfPhoneHasApp() {
        Log.d(TAG, "checkIfPhoneHasApp()");
        // FILTER_ALL returns every node advertising the capability, reachable or not, so a known
        // but disconnected phone still counts.
        PendingResult<CapabilityApi.GetCapabilityResult> pendingResult = Wearable.CapabilityApi.getCapability(
                mGoogleApiClient, CAPABILITY_PHONE_APP, CapabilityApi.FILTER_ALL);
        pendingResult.setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
            @Override
            public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                if (getCapabilityResult.getStatus().isSuccess()) {
                    CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                    // A null pick sends the user to the store on the phone; a node sends the
                    // more-watch-faces message and reports result 0.
                    mAndroidPhoneNodeWithApp = pickBestNodeId(capabilityInfo.getNodes());
                    if (mAndroidPhoneNodeWithApp == null) {
                        Log.d(TAG, "onResult: no connected phone, or the companion config is not instaklled for the current watchface!");
                        openAppInStoreOnPhone();
                    } else {
                        Log.d(TAG, "onResult: the phone is connected and the companuion config is installed, now the companion config can check if WatchCore is installed, if it is, open it, else, show in market!");
                        WatchFaceUtil.sendMoreWFMessage(mGoogleApiClient, getPackageName());
                        sendMarketOpenedBroadcast(0);
                    }

                } else {
                    // A failed query only logs, so no result broadcast reaches the app in this
                    // case.
                    Log.d(TAG, "onResult: Failed CapabilityApi: "
                            + getCapabilityResult.getStatus());
                }
            }

        });
    }

    /**
     * Returns whichever node the set iterates last: the only node when there is one, null for an
     * empty set.
     */
    private Node pickBestNodeId(Set<Node> nodes) {
        Log.d(TAG, "pickBestNodeId(): " + nodes);
        Node bestNodeId = null;
        // Pick the last node of the set
        for (Node node : nodes) {
            bestNodeId = node;
        }
        return bestNodeId;
    }

    // No phone or app on the phone is installed.
    private void openAppInStoreOnPhone() {
        Log.d(TAG, "openAppInStoreOnPhone()");
        // Asks the paired phone whether the Play Store is present before trying to open a listing
        // there.
        int result = PlayStoreAvailability.getPlayStoreAvailabilityOnPhone(getApplicationContext());
        switch (result) {
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_AVAILABLE: {
                Log.d(TAG, "\tPLAY_STORE_ON_PHONE_AVAILABLE");
                Uri uri = Uri.parse("market://details?id=com.dalvevan.watchcore");
                Intent intentAndroid = new Intent(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(uri);
                // Opens the listing on the phone; the outcome arrives in mResultReceiver, which
                // broadcasts the received code.
                RemoteIntent.startRemoteActivity(getApplicationContext(), intentAndroid, mResultReceiver);
                break;
            }
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_UNAVAILABLE: {
                Log.d(TAG, "\tPLAY_STORE_ON_PHONE_UNAVAILABLE");
                // Code 1 tells the app the phone has no store; the toast follows on the watch.
                sendMarketOpenedBroadcast(1);
                Toast.makeText(getApplicationContext(), "This device has no Play Store!", Toast.LENGTH_SHORT).show();
                break;
            }
            // An unknown error sends no broadcast, so the app gets no result for this request.
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_ERROR_UNKNOWN: {
                Log.d(TAG, "\tPLAY_STORE_ON_PHONE_ERROR_UNKNOWN");
                break;
            }
            default:
                break;
        }
    }

    //// GoogleAPIClient ///////////////////////////////////////////////////////////////////////////
    private void initGAP() {
        // The client is built once and reused across requests; connect is called only when it is
        // not already connected.
        if(mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addOnConnectionFailedListener(mOnConnectionFailedListener)
                    .addApi(Wearable.API)
                    .build();
        }
        if(!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    private boolean isGAPConnected() {
        // Requires connected and not connecting, so any other state routes through initGAP and
        // waits for onConnected.
        return mGoogleApiClient != null && mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting();
    }

    /**
     * Either runs the stored request now or defers it to the connection callback.
     */
    private void handleRequestToGAP() {
        if(isGAPConnected()) {
            afterGAPConnected();
        } else {
            initGAP();
        }

    }

    private void afterGAPConnected() {
        Log.d(TAG, "afterGAPConnected: intent == null: " + (mIntent == null));
        if (mIntent != null) {
            handleIntentAfterGAPConnected();
        } else {
            handleMessageAfterGAPConnected();
        }
    }

    private void handleIntentAfterGAPConnected() {
        Log.d(TAG, "afterGAPConnected: " + mConfigPath + " " + mActionType);
        switch (mActionType) {
            case ACTION_FETCH_SETTINGS: {
                onFetchSettingsAction();
                break;
            }
            case ACTION_SET_SETTINGS: {
                onSetSettingsAction();
                break;
            }
            case ACTION_UPDATE_WEATHER: {
                onUpdateWeather();
                break;
            }
            case ACTION_START_SETTINGS: {
                onStartSettingsAction();
                break;
            }
            case ACTION_START_CUSTOM_COLOR: {
                onStartCameraAction();
                break;
            }
            case ACTION_UPDATE_SETTINGS: {
                //send configdatamap to mobile
                WatchFaceUtil.sendSettingsUpdateMessage(mGoogleApiClient, getPackageName());
                break;
            }
            case ACTION_MORE_WF_IF_MARKET_INSTALLED: {
                // On API 24 and above the phone's companion capability is checked first; older
                // versions send the message and report 0 at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    checkIfPhoneHasApp();
                } else {
                    WatchFaceUtil.sendMoreWFMessage(mGoogleApiClient, getPackageName());
                    sendMarketOpenedBroadcast(0);
                }
                break;
            }
            default:
                break;
        }

        // Clearing mIntent makes the next message-driven call take the message branch, and
        // clearing mPeerId forces a fresh node lookup on the next connect.
        mIntent = null;
        mPeerId = null;
    }
    /**
     * Codes seen here: 0 when the message went to the phone, 1 when the phone has no Play Store,
     * otherwise the code returned through mResultReceiver.
     */
    private void sendMarketOpenedBroadcast(int result) {
        Intent intent = new Intent(ACTION_MORE_WF_IF_MARKET_INSTALLED_RESULT);
        intent.putExtra(KEY_RESULT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleMessageAfterGAPConnected() {

        Log.d(TAG, "afterGAPConnected: else");
        // TextUtils.equals tolerates a null mMessageType, which is the case when no message has
        // arrived yet.
        if (TextUtils.equals(ACTION_UPDATE_SETTINGS, mMessageType)) {
            // Send changes from phone companion app to watch
            WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, mConfigPath, mTempDataMap,
                    new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                            Log.d(TAG, "onResult: got result from mobile: " + WatchFaceUtil.getDataMapFromResult(dataItemResult));
                            sendResult(WatchFaceUtil.getDataMapFromResult(dataItemResult));
                        }
                    });
        }
    }


    //////// Actions ///////////////////////////////////////////////////////////////////////////////
    private void onFetchSettingsAction() {
        // The fetch is asynchronous; the fetched map goes to the app through sendResult, which
        // drops a null map.
        WatchFaceUtil.fetchConfigDataMap(mGoogleApiClient, mConfigPath,
                new WatchFaceUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap config) {
                        sendResult(config);
                    }
                }
        );
    }

    private void onSetSettingsAction() {
        DataMap dataMap = new DataMap();
        String key = mIntent.getStringExtra(PARAM_CONFIG_KEY);
        Log.d(TAG, "onSetSettingsAction: configKey: " + key);
        // All three typed reads run before the extra's type is known; only one of them is then
        // written.
        int intValue = mIntent.getIntExtra(key, -1);
        boolean boolValue = mIntent.getBooleanExtra(key, false);
        String stringValue = mIntent.getStringExtra(key);
        // the extra's own type decides, so an int of -1 (opaque white) and an empty string keep theirs
        if(mIntent.getExtras().get(key) instanceof Integer) {
            dataMap.putInt(key, intValue);
        } else if(stringValue != null) {
            dataMap.putString(key, stringValue);
        } else {
            // A Boolean extra reaches this branch, for example true: it is not an Integer and
            // getStringExtra yields null, so putBoolean stores true.
            dataMap.putBoolean(key, boolValue);
        }
        overwriteKeysInConfigDataMap(dataMap);
    }

    private void onUpdateWeather() {
        String city = mIntent.getStringExtra(KEY_CITY);
        Log.d(TAG, "onUpdateWeather: city: " + city);
        DataMap dataMap = new DataMap();
        // The city and the config path travel together in one map sent to the phone.
        dataMap.putString(KEY_CITY, city);
        dataMap.putString(PARAM_CONFIG_PATH, mConfigPath);
        WatchFaceUtil.sendUpdateWeatherMessage(mGoogleApiClient, getPackageName(), dataMap);
    }

    private void overwriteKeysInConfigDataMap(DataMap dataMap) {
        Log.d(TAG, "overwriteKeysInConfigDataMap: mConfigPath: " + mConfigPath);
        Log.d(TAG, "overwriteKeysInConfigDataMap: " + dataMap);

        // After the write, the stored map is broadcast to the app and also sent to the phone with
        // the config path added.
        WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, mConfigPath, dataMap,
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                        sendResult(WatchFaceUtil.getDataMapFromResult(dataItemResult));
                        sendSettingsUpdateMessageToMobile(WatchFaceUtil.getDataMapFromResult(dataItemResult));
                    }
                }
        );
    }

    /**
     * Null maps are dropped without a broadcast; the map is sent as bytes, which receivers can
     * rebuild with DataMap.fromByteArray.
     */
    private void sendResult(DataMap dataMap) {
        if(dataMap != null) {
            Log.d(TAG, "sendResult: dataMap: " + dataMap);
            Intent intent = new Intent(ACTION_UPDATE_SETTINGS);
            intent.putExtra(KEY_RESULT, dataMap.toByteArray());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void onStartSettingsAction() {
        String watchFaceCanonicalName = mIntent.getStringExtra(KEY_WATCH_FACE_CANONICAL_NAME);
        // Asks the phone to open the settings for the given watch face under the current config
        // path.
        WatchFaceUtil.sendStartSettingsMessage(mGoogleApiClient, mConfigPath, watchFaceCanonicalName);
    }

    private void onStartCameraAction() {
        Log.d(TAG, "onStartCameraAction: ");
        String watchFaceCanonicalName = mIntent.getStringExtra(KEY_WATCH_FACE_CANONICAL_NAME);
        WatchFaceUtil.sendOpenCameraMessage(mGoogleApiClient, mConfigPath, watchFaceCanonicalName);
    }

    private void sendSettingsUpdateMessageToMobile(DataMap dataMap) {
        Log.d(TAG, "sendSettingsUpdateMessageToMobile: mConfigPath before settings update: " + mConfigPath);
        // Adds the config path into the passed map itself before sending, so the caller's map
        // gains that entry too.
        dataMap.putString(PARAM_CONFIG_PATH, mConfigPath);
        WatchFaceUtil.sendSettingsUpdateMessage(mGoogleApiClient, dataMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The capability listener can be removed only through a connected client.
        if (isGAPConnected()) {
            Wearable.CapabilityApi.removeCapabilityListener(mGoogleApiClient, this, CAPABILITY_PHONE_APP);
        }
        // a client still connecting is released too
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }
}
