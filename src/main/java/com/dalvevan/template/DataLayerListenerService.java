/*
 * Bridges a phone-side watch face configuration and a paired watch over the Wearable data layer.
 * Work arrives two ways: IntentBuilder start intents reach onStartCommand, and watch messages
 * reach onMessageReceived. Both store their inputs in instance fields, and either a new
 * GoogleApiClient is connected or a client that is already connected is reused. Once connected,
 * afterConnectedAction picks the intent path or the message path, which reads or overwrites the
 * config DataMap at mConfigPath through WatchFaceUtil. Results go out as a broadcast to this
 * package's CONFIG_BRIDGE action and, for settings changes, as a message to the peer node, while
 * weather requests are passed on as an RC_GET_WEATHER broadcast and some messages open settings
 * activities instead.
 */
package com.dalvevan.template;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalvevan.template.utils.WatchFaceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Set;

/**
 * Responsible for DataLayerAPI communication
 */
public class DataLayerListenerService extends WearableListenerService {
    //transfer types
    public static final String ACTION_FETCH_SETTINGS = "ACTION_FETCH_SETTINGS";
    /**
     * The two values without a leading slash travel only in the PARAM_ACTION_TYPE extra of start
     * intents. The slash-prefixed values are compared with watch message paths, and
     * ACTION_UPDATE_WEATHER serves as both an action type and a message path.
     */
    public static final String ACTION_SET_SETTINGS = "ACTION_SET_SETTINGS";
    public static final String ACTION_UPDATE_SETTINGS = "/ACTION_UPDATE_SETTINGS";
    public static final String ACTION_START_SETTINGS = "/ACTION_START_SETTINGS";
    public static final String ACTION_START_CUSTOM_COLOR = "/ACTION_START_CUSTOM_COLOR";
    public final static String ACTION_MORE_WF = "/ACTION_MORE_WF";
    //weather
    public static final String ACTION_UPDATE_WEATHER = "/ACTION_UPDATE_WEATHER";
    public static final String KEY_WATCH_FACE_CANONICAL_NAME = "KEY_WATCH_FACE_CANONICAL_NAME";
    /**
     * Action of the outgoing weather request; WeatherMobileBroadcastReceiver handles the
     * RC_POST_WEATHER reply.
     */
    private static final String INTENT_ACTION_WEATHER_GET = "RC_GET_WEATHER";
    public static final String KEY_CITY = "KEY_CITY";
    public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";
    public static final String KEY_WEAR_SHOW_SELECT_COLOR_DIALOG = "KEY_WEAR_SHOW_SELECT_COLOR_DIALOG";
    public static final String EXTRA_START_CAMERA = "EXTRA_START_CAMERA";

    /**
     * Extra that holds the serialised result DataMap in the CONFIG_BRIDGE broadcast.
     */
    public static final String KEY_RESULT = "KEY_RESULT";

    public static final String PARAM_ACTION_TYPE = "PARAM_ACTION_TYPE";
    public static final String PARAM_CONFIG_KEY = "PARAM_CONFIG_KEY";
    /**
     * The config path under this key travels in start intents, weather broadcasts and inside
     * DataMaps exchanged with the watch.
     */
    public static final String PARAM_CONFIG_PATH = "PARAM_CONFIG_PATH";

    /**
     * getDataLayerIntent pairs this class name with a caller-given package to address this service
     * explicitly.
     */
    public static final String DATA_LAYER_SERVICE_PATH = "com.dalvevan.template.DataLayerListenerService";



    //google api client ref
    private GoogleApiClient mGoogleApiClient;
    /**
     * Per-request state shared by the entry points and the connection callbacks. Each new intent
     * or message overwrites it, so a callback acts on whatever was stored last.
     */
    private String mPeerId;
    private String mActionType;
    private String mConfigPath;
    private Intent mIntent;
    private DataMap mTempDataMap;
    private String mMessageEventType;
    private static final String TAG = "DataLayerService";

    /**
     * Static factories for explicit intents that start this service. All of them go through
     * getDataLayerIntent so the config path is attached, and each one apart from
     * getDataLayerIntent adds the PARAM_ACTION_TYPE that handleIntentAfterGAPConnected matches on.
     */
    public static class IntentBuilder {

        public static final Intent getFetchSettingsIntent(String packageName, String path) {
            Intent intent = getDataLayerIntent(packageName, path);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_FETCH_SETTINGS);
            return intent;
        }

        /**
         * The value is stored under the setting's own key, and PARAM_CONFIG_KEY records that key's
         * name so updateConfig can find it. For example, key K with "red" gives the extras
         * PARAM_CONFIG_KEY=K and K="red".
         */
        public static final Intent getSetSettingsIntent(String packageName, String path,
                                                        String key, String string) {
            Intent intent = getDataLayerIntent(packageName, path);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_SET_SETTINGS);
            intent.putExtra(PARAM_CONFIG_KEY, key);
            intent.putExtra(key, string);
            return intent;
        }

        public static final Intent getSetSettingsIntent(String packageName, String path,
                                                        String key, Boolean aBoolean) {
            Intent intent = getDataLayerIntent(packageName, path);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_SET_SETTINGS);
            intent.putExtra(PARAM_CONFIG_KEY, key);
            intent.putExtra(key, aBoolean);
            return intent;
        }

        /**
         * This overload stores an Integer extra, the one type updateConfig checks for and writes
         * with putInt.
         */
        public static final Intent getSetSettingsIntent(String packageName, String path,
                                                        String key, int i) {
            Intent intent = getDataLayerIntent(packageName, path);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_SET_SETTINGS);
            intent.putExtra(PARAM_CONFIG_KEY, key);
            intent.putExtra(key, i);
            return intent;
        }

        //request weather
        public static final Intent getUpdateWeatherIntent(
                String packageName,
                String path,
                String city) {
            Intent intent = getDataLayerIntent(packageName, path);
            intent.putExtra(PARAM_ACTION_TYPE, ACTION_UPDATE_WEATHER);
            intent.putExtra(KEY_CITY, city);
            return intent;
        }

        /**
         * The component uses the given package with this service's class name, so the target
         * package must contain a class of that name.
         */
        public static Intent getDataLayerIntent(String packageName, String path) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, DATA_LAYER_SERVICE_PATH));
            intent.putExtra(PARAM_CONFIG_PATH, path);
            return intent;
        }
    }

    /**
     * When no peer id is known yet, the first node from getConnectedNodes becomes the peer before
     * acting. With no connected nodes, the stored action is only logged and never runs.
     */
    private GoogleApiClient.ConnectionCallbacks mConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            if (mPeerId == null) {
                Wearable.NodeApi.getConnectedNodes(
                        mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {

                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        if (!getConnectedNodesResult.getNodes().isEmpty()) {
                            mPeerId = getConnectedNodesResult.getNodes().get(0).getId();
                            afterConnectedAction();
                        } else {
                            Log.d(TAG, "GetConnectedNodesResult: Empty result ");
                        }
                    }
                });
            } else
                afterConnectedAction();

        }

        @Override
        public void onConnectionSuspended(int i) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionSuspended: " + i);
            }
        }
    };

    /**
     * A failed connection is only logged, so the action stored for this client does not run.
     */
    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d(TAG, "onConnectionFailed: " + connectionResult.toString());
        }
    };

    /**
     * A stored start intent carrying PARAM_ACTION_TYPE wins; otherwise mMessageEventType from the
     * last message decides. Because handleIntentAfterGAPConnected clears mIntent, later
     * connections fall through to the message path.
     */
    private void afterConnectedAction() {
        if (mIntent != null && mIntent.getExtras().containsKey(PARAM_ACTION_TYPE)) {
            handleIntentAfterGAPConnected();
        } else {
            handleMessageAfterGAPConnected();
        }

    }

    /**
     * updateConfig and onUpdateWeatherIntent read mIntent synchronously, before it is cleared
     * below. The asynchronous callbacks that follow read mConfigPath instead.
     */
    private void handleIntentAfterGAPConnected() {
        mActionType = mIntent.getStringExtra(PARAM_ACTION_TYPE);
        Log.d(TAG, "handleIntentAfterGAPConnected: " + mActionType);

        //case: fetch all settings
        if (ACTION_FETCH_SETTINGS.equals(mActionType))
            getCurrConfig();

        //case: set
        if (ACTION_SET_SETTINGS.equals(mActionType))
            updateConfig();

        //case: weather
        if (ACTION_UPDATE_WEATHER.equals(mActionType)) onUpdateWeatherIntent();

        //reset intent
        mIntent = null;
    }

    /**
     * Only the settings-update and weather paths act here; other message paths are handled
     * directly in onMessageReceived without waiting for a connection.
     */
    private void handleMessageAfterGAPConnected() {
        if (ACTION_UPDATE_SETTINGS.equals(mMessageEventType)) onUpdateSettingsMessage();
        if (ACTION_UPDATE_WEATHER.equals(mMessageEventType)) onUpdateWeatherMessage();
    }

    /**
     * Writes each key of the DataMap parsed from the watch message into the config at mConfigPath,
     * then broadcasts the DataMap the write result yields. The loop above only logs.
     */
    private void onUpdateSettingsMessage() {
        Log.d(TAG, "onUpdateSettingsMessage: mTempDataMap: " + mTempDataMap);
        Set<String> keys = mTempDataMap.keySet();
        for (String k: keys) {
            Log.d(TAG, "onUpdateSettingsMessage: k: "+k+" = "+mTempDataMap.get(k));
        }


        Log.d(TAG, "onUpdateSettingsMessage: mConfigPath: "+mConfigPath);
        WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, mConfigPath, mTempDataMap,
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                        Log.d(TAG, "onResult: got result from wear: "+WatchFaceUtil.getDataMapFromResult(dataItemResult));
                        sendResult(WatchFaceUtil.getDataMapFromResult(dataItemResult));
                    }
                });

    }

    /**
     * mConfigPath was already set from this same intent in onStartCommand, so only the city is
     * read here.
     */
    private void onUpdateWeatherIntent() {
        //get city
        String city = mIntent.getStringExtra(KEY_CITY);
        sendWeatherBroadcast(city);
    }

    /**
     * For watch requests the config path is replaced from the message map before
     * sendWeatherBroadcast copies it.
     */
    private void onUpdateWeatherMessage() {
        mConfigPath = mTempDataMap.getString(PARAM_CONFIG_PATH);
        String city = mTempDataMap.getString(KEY_CITY);
        sendWeatherBroadcast(city);
    }

    /**
     * The request carries the city, this package name and the config path.
     * WeatherMobileBroadcastReceiver accepts the reply only when its package name matches this
     * package, and it uses the config path carried in that reply.
     */
    private void sendWeatherBroadcast(String city) {
        Intent intent = new Intent(INTENT_ACTION_WEATHER_GET);
        intent.putExtra(KEY_CITY, city);
        intent.putExtra(KEY_PACKAGE_NAME, getPackageName());
        intent.putExtra(PARAM_CONFIG_PATH, mConfigPath);
        sendBroadcast(intent);
    }


    /**
     * Only intents with extras are taken. Each one replaces mIntent, mConfigPath and mPeerId (null
     * when the peer extra is absent, which onConnected then fills from the connected nodes) and
     * starts a fresh connection, so the action runs in onConnected rather than here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        if (intent != null && intent.getExtras() != null) {
            mIntent = intent;
            mConfigPath = intent.getStringExtra(PARAM_CONFIG_PATH);
            mPeerId = intent.getStringExtra("android.support.wearable.watchface.extra.PEER_ID");
            initConnectGoogleApiClient();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every path check is independent, and each matching branch sets shared state first. mPeerId
     * becomes the sending node so that replies go back to it.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived: " + messageEvent.getPath());
        mMessageEventType = messageEvent.getPath();
        mPeerId = messageEvent.getSourceNodeId();
        if (ACTION_MORE_WF.equals(messageEvent.getPath())) moreWatches();
        //start setting from wear
        if (ACTION_START_SETTINGS.equals(messageEvent.getPath())) {
            // The payload is used twice: its raw bytes become mConfigPath through the platform
            // default charset, and WatchFaceUtil builds the DataMap from the same message.
            mConfigPath = new String(messageEvent.getData());
            mTempDataMap = WatchFaceUtil.getDataMapFromMessage(messageEvent);
            launchSettingsFromAndroidWear();
        }
        //save settings from wear
        if (ACTION_UPDATE_SETTINGS.equals(messageEvent.getPath())) {
            saveSettingsFromWear(messageEvent);
        }
        //get weather from wear
        if (ACTION_UPDATE_WEATHER.equals(messageEvent.getPath())) {
            // handleRequest acts at once on a connected client or connects first;
            // onUpdateWeatherMessage then takes the config path and city from this map.
            mTempDataMap = WatchFaceUtil.getDataMapFromMessage(messageEvent);
            handleRequest();
        }

        //get custom color via camera
        if (ACTION_START_CUSTOM_COLOR.equals(messageEvent.getPath())) {
            Log.d(TAG, "onMessageReceived: ACTION_START_CUSTOM_COLOR");
            sendSelectColorIntent(messageEvent);
        }
    }

    /**
     * Handles the payload like the start-settings message, then opens the config activity with the
     * colour-dialog and camera extras set.
     */
    private void sendSelectColorIntent(MessageEvent messageEvent) {
        mConfigPath = new String(messageEvent.getData());
        mTempDataMap = WatchFaceUtil.getDataMapFromMessage(messageEvent);
        startActivity(getColorPickerStartSettingsIntent());
    }


    private void initConnectGoogleApiClient() {
        //init connect mGoogleApiClient, releasing the one it replaces
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        // The callbacks are registered before connect, so this client's onConnected or
        // onConnectionFailed decides whether the stored action runs.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(mConnectionCallback)
                .addOnConnectionFailedListener(mConnectionFailedListener)
                .addApi(Wearable.API).build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the client if one was ever built.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    /**
     * A client that is still connecting counts as not connected, so handleRequest rebuilds it in
     * that state.
     */
    private boolean isGAPConnected() {
        return (
                mGoogleApiClient != null &&
                        mGoogleApiClient.isConnected() &&
                        !mGoogleApiClient.isConnecting()
        );
    }

    private void handleRequest() {
        if (isGAPConnected()) {
            //perform action
            afterConnectedAction();
        } else {
            initConnectGoogleApiClient();
        }
    }

    /***
     * base actions
     ***/

    //fetch config
    private void getCurrConfig() {
        // The fetched map is broadcast as it comes. A null config reaches sendResult, which then
        // broadcasts nothing.
        WatchFaceUtil.fetchConfigDataMap(
                mGoogleApiClient,
                mConfigPath,
                new WatchFaceUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap config) {
                        if (config != null) {
                            //send to watch face service
                            sendResult(config);
                        } else {
                            Log.d(TAG, "DataApi.DataItemResult: Empty result ");
                            sendResult(null);
                        }
                    }
                }
        );
    }

    //update config
    private void updateConfig() {
        // The extra is read three ways under the key named by PARAM_CONFIG_KEY, and one result is
        // kept. An Integer 5 gives putInt(key, 5) and a String "blue" gives putString. A Boolean
        // gives a null getStringExtra and falls to putBoolean, and a missing extra also falls
        // there, as false.
        DataMap currentConfigData = new DataMap();
        String configKey = mIntent.getStringExtra(PARAM_CONFIG_KEY);
        int value = mIntent.getIntExtra(configKey, -1);
        boolean flag = mIntent.getBooleanExtra(configKey, false);
        String aString = mIntent.getStringExtra(configKey);
        // the extra's own type decides, so an int of -1 (opaque white) and an empty string keep theirs
        if (mIntent.getExtras().get(configKey) instanceof Integer) {
            currentConfigData.putInt(configKey, value);
        } else if (aString != null) {
            currentConfigData.putString(configKey, aString);
        } else {
            currentConfigData.putBoolean(configKey, flag);
        }
        Log.d(TAG, "updateConfig: " + currentConfigData);
        overwriteKeysInConfigDataMap(currentConfigData);
    }

    /**
     * After WatchFaceUtil writes the keys, the resulting map gets the config path if it lacks one.
     * It then goes both to the local broadcast and to the watch peer.
     */
    private void overwriteKeysInConfigDataMap(DataMap currentConfigData) {
        Log.d(TAG, "overwriteKeysInConfigDataMap: " + currentConfigData);
        Log.d(TAG, "overwriteKeysInConfigDataMap: " + mConfigPath);
        WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient,
                mConfigPath, currentConfigData, new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                        DataMap result = WatchFaceUtil.getDataMapFromResult(dataItemResult);
                        if (!result.containsKey(PARAM_CONFIG_PATH))result.putString(PARAM_CONFIG_PATH,mConfigPath);
                        //send to watch face service
                        sendResult(result);
                        //sync to wear settings activity
                        sendSettingsUpdateMessageToWearService(result);
                    }
                });
    }


    /**
     * Serialises the map with toByteArray under KEY_RESULT. For package a.b the action is
     * a.b.CONFIG_BRIDGE, and a null map sends nothing.
     */
    private void sendResult(DataMap dataMap) {
        if (dataMap != null) {
            String action = getPackageName() + ".CONFIG_BRIDGE";
            Intent intent = new Intent(action);
            intent.putExtra(KEY_RESULT, dataMap.toByteArray());
            Log.d(TAG, "sendResult: intentAction: " + action+" map: "+dataMap);
            sendBroadcast(intent);
        }
    }


    /***
     * Android wear
     ***/
    private void saveSettingsFromWear(MessageEvent messageEvent) {
        // Unlike the start-settings message, this one carries the config path inside its DataMap,
        // not as the raw payload.
        mTempDataMap = WatchFaceUtil.getDataMapFromMessage(messageEvent);
        Log.d(TAG, "saveSettingsFromWear: mTempDataMap: "+mTempDataMap);
        mConfigPath = mTempDataMap.getString(PARAM_CONFIG_PATH);
        Log.d(TAG, "saveSettingsFromWear: mConfigPath: "+mConfigPath);
        mPeerId = messageEvent.getSourceNodeId();
        // The connected path reaches onUpdateSettingsMessage because onMessageReceived set
        // mMessageEventType to this message's path.
        handleRequest();
    }

    /**
     * Builds an activity intent for the action <package>.CONFIG that names the watch face
     * component from the message map plus the peer id. The message map must carry
     * KEY_WATCH_FACE_CANONICAL_NAME to build the ComponentName, and FLAG_ACTIVITY_NEW_TASK is
     * needed because a service starts the activity.
     */
    private Intent getBaseStartSettingsIntent() {
        //get package name
        String packageName = getPackageName();
        String canonicalClassName = mTempDataMap.getString(KEY_WATCH_FACE_CANONICAL_NAME);

        Log.d(TAG, "launchSettingsFromAndroidWear: packageName: "+packageName+" className: "+canonicalClassName);

        ComponentName configClass = new ComponentName(packageName, canonicalClassName);
        //open settings activity from wear
        String action = packageName + ".CONFIG";
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT", configClass);
        intent.putExtra("android.support.wearable.watchface.extra.PEER_ID", mPeerId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Same as the base intent, plus the colour-dialog and camera extras. CLEAR_TOP removes
     * activities above an existing instance of the target in its task.
     */
    private Intent getColorPickerStartSettingsIntent() {
        //get package name
        String packageName = getPackageName();
        String canonicalClassName = mTempDataMap.getString(KEY_WATCH_FACE_CANONICAL_NAME);

        Log.d(TAG, "launchSettingsFromAndroidWear: packageName: "+packageName+" className: "+canonicalClassName);

        ComponentName configClass = new ComponentName(packageName, canonicalClassName);
        //open settings activity from wear
        String action = packageName + ".CONFIG";
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT", configClass);
        intent.putExtra("android.support.wearable.watchface.extra.PEER_ID", mPeerId);
        intent.putExtra(KEY_WEAR_SHOW_SELECT_COLOR_DIALOG, true);
        intent.putExtra(EXTRA_START_CAMERA, true);
        Log.d(TAG, "getColorPickerStartSettingsIntent: "+intent.getExtras());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * With no activity matching the .CONFIG action, resolveActivity returns null and nothing
     * opens.
     */
    private void launchSettingsFromAndroidWear() {
        Intent intent = getBaseStartSettingsIntent();
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Base settings intent with EXTRA_START_CAMERA added, guarded by the same resolve check.
     */
    private void launchCameraFromAndroidWear() {
        Intent intent = getBaseStartSettingsIntent();
        intent.putExtra(EXTRA_START_CAMERA,true);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    /**
     * Launches the companion package when isInstalled finds it, otherwise opens its store page
     * through ACTION_VIEW.
     */
    private void moreWatches() {
        Log.d(TAG, "moreWatches: is watchcore installed: "+isInstalled("com.dalvevan.watchcore"));
        if (isInstalled("com.dalvevan.watchcore")) {
            //open in watchcore.apk
            showInWatchCore();
        } else {
            //redirect to play.google.com
            showInGooglePlay();
        }
    }

    private void showInWatchCore() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.dalvevan.watchcore");
        startActivity(intent);
    }

    private void showInGooglePlay() {
        // Play Store page with a campaign referrer carrying the app name
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalvevan.watchcore&referrer=utm_source%3Dwatchface%26utm_medium%3Dreferral%26utm_campaign%3D" + getApplicationContext().getResources().getString(R.string.app_name)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is read as not
     * installed.
     */
    private boolean isInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Puts the config path into the map, replacing any earlier value, then sends the serialised
     * map to mPeerId. The message path comes from the ACTION_UPDATE_SETTINGS string resource, and
     * the send result is not awaited.
     */
    private void sendSettingsUpdateMessageToWearService(DataMap config) {
        config.putString(PARAM_CONFIG_PATH, mConfigPath);

        //send
        byte[] rawData = config.toByteArray();
        Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, getString(R.string.ACTION_UPDATE_SETTINGS), rawData);
        Log.d(TAG, "sendSettingsUpdateMessageToWearService: mPeerId: "+mPeerId+" dataMap: "+config);
    }

    /**
     * Logs the current call stack: its depth at error level, then each frame at debug level.
     */
    public static void printStackTrace() {
        StackTraceElement stackTraceElements[] = (new Throwable()).getStackTrace();
        Log.e(TAG, "onReceive: Throwable.getStackTrace size: " + stackTraceElements.length);
        for (StackTraceElement elem: stackTraceElements) {
            Log.d(TAG, "sendWeatherBroadcast: "+elem.toString());
        }
    }
}
