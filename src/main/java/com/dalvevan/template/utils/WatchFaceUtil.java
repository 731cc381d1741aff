/*
 * Wraps the Wearable data layer in static helpers that all run asynchronously and report through
 * callbacks. Config reads go from fetchConfigDataMap through getDataMapFromResult, which turns
 * "nothing stored" into an empty map. overwriteKeysInConfigDataMap chains that read into a put on
 * the same path. Each send method builds a byte payload, either a serialized DataMap or raw string
 * bytes, and passes it to sendMessage, which delivers it to every node connected at that moment
 * under one of WatchFaceConfigListenerService's action paths.
 */
package com.dalvevan.template.utils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalvevan.template.WatchFaceConfigListenerService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes a watch face's config DataMap in the data layer, and sends the messages that
 * the phone's and the watch's data-layer services exchange.
 */
public class WatchFaceUtil {

    private static final String TAG = "WatchFaceUtil";

    public interface FetchConfigDataMapCallback {
        /**
         * Gets the config stored at the path, an empty one when none is stored.
         */
        void onConfigDataMapFetched(DataMap config);
    }

    /**
     * Returns at once; the callback runs later from the data item result, and it is never given
     * null because a missing item becomes an empty DataMap.
     */
    public static void fetchConfigDataMap(GoogleApiClient client, String path,
                                          final FetchConfigDataMapCallback callback) {
        Wearable.DataApi.getDataItem(client, getConfigUri(path)).setResultCallback(
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                        callback.onConfigDataMapFetched(getDataMapFromResult(dataItemResult));
                    }
                });
    }

    /**
     * Merges the keys into the stored config and writes it back, then calls back with the result.
     */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient client, final String path,
                                                    final DataMap configKeysToOverwrite,
                                                    final ResultCallback<DataApi.DataItemResult> callback) {
        // This is a read-then-write: the put is made only after the current config has been
        // fetched, so the merge starts from what is stored now.
        fetchConfigDataMap(client, path, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
                // The stored keys go in first and the new keys second, so new values win. For
                // example, stored {a:1, b:2} merged with {b:3} writes {a:1, b:3}.
                putDataMapRequest.getDataMap().putAll(currentConfig);
                putDataMapRequest.getDataMap().putAll(configKeysToOverwrite);
                // The request is built on the same path that was read, so it replaces that item,
                // and the caller's callback gets the put result, not the merged map.
                Wearable.DataApi.putDataItem(client, putDataMapRequest.asPutDataRequest()).setResultCallback(callback);
            }
        });
    }

    public static DataMap getDataMapFromResult(DataApi.DataItemResult dataItemResult) {
        DataItem dataItem = dataItemResult.getDataItem();
        // A null item means nothing is stored at the URI. Returning an empty map lets callers read
        // keys with their defaults instead of checking for null.
        if (dataItem == null) {
            return new DataMap();
        }
        return DataMapItem.fromDataItem(dataItem).getDataMap();
    }

    public static DataMap getDataMapFromMessage(MessageEvent messageEvent) {
        // This only works on messages whose bytes came from DataMap.toByteArray, such as the
        // settings, weather and start payloads below. The raw package name bytes from
        // sendMoreWFMessage are not in that form.
        return DataMap.fromByteArray(messageEvent.getData());
    }

    public static void sendMoreWFMessage(GoogleApiClient client, String packageName) {
        // String.getBytes() uses the platform's default charset, so the receiver has to decode the
        // bytes with the same charset.
        sendMessage(client, WatchFaceConfigListenerService.ACTION_MORE_WF, packageName.getBytes());
    }

    /**
     * The config holds PARAM_CONFIG_PATH, which tells the other side where to save it.
     */
    public static void sendSettingsUpdateMessage(GoogleApiClient client, DataMap config) {
        // The whole map is serialized, so every key in config goes to the other side in one
        // message.
        sendMessage(client, WatchFaceConfigListenerService.ACTION_UPDATE_SETTINGS, config.toByteArray());
    }

    public static void sendSettingsUpdateMessage(GoogleApiClient client, String packageName) {
        sendSettingsUpdateMessage(client, new DataMap());
    }

    /**
     * The map holds KEY_CITY and PARAM_CONFIG_PATH.
     */
    public static void sendUpdateWeatherMessage(GoogleApiClient client, String packageName, DataMap dataMap) {
        // The payload is dataMap alone, serialized as it is given.
        sendMessage(client, WatchFaceConfigListenerService.ACTION_UPDATE_WEATHER, dataMap.toByteArray());
    }

    public static void sendStartSettingsMessage(GoogleApiClient client, String configPath, String canonicalName) {
        // The payload is the two-key map built by getWatchFaceDataMap, so the receiver can read
        // which face to open and where its config lives.
        sendMessage(client, WatchFaceConfigListenerService.ACTION_START_SETTINGS,
                getWatchFaceDataMap(configPath, canonicalName).toByteArray());
    }

    public static void sendOpenCameraMessage(GoogleApiClient client, String configPath, String canonicalName) {
        // This sends the ACTION_START_CUSTOM_COLOR path with the same two-key face map that
        // sendStartSettingsMessage uses.
        sendMessage(client, WatchFaceConfigListenerService.ACTION_START_CUSTOM_COLOR,
                getWatchFaceDataMap(configPath, canonicalName).toByteArray());
    }

    /**
     * Puts two keys, the face's canonical name and its config path, under the listener service's
     * key names.
     */
    private static DataMap getWatchFaceDataMap(String configPath, String canonicalName) {
        DataMap dataMap = new DataMap();
        dataMap.putString(WatchFaceConfigListenerService.KEY_WATCH_FACE_CANONICAL_NAME, canonicalName);
        dataMap.putString(WatchFaceConfigListenerService.PARAM_CONFIG_PATH, configPath);
        return dataMap;
    }

    /**
     * Sends the message to each connected node.
     */
    private static void sendMessage(final GoogleApiClient client, final String path, final byte[] data) {
        // The node list is read when the result arrives, and each node gets its own send. With no
        // connected node nothing is sent, and this method returns before any message goes out.
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        for (Node node : getConnectedNodesResult.getNodes()) {
                            Log.d(TAG, "sendMessage: " + path + " to " + node.getId());
                            Wearable.MessageApi.sendMessage(client, node.getId(), path, data);
                        }
                    }
                });
    }

    private static Uri getConfigUri(String path) {
        // Builds a URI with scheme "wear", the given path and no host.
        return new Uri.Builder().scheme("wear").path(path).build();
    }
}
