// Stand-in for Google Play services' wearable DataApi: one store in this process, keyed by the
// Uri's path, so what one side writes at a path the other side reads. Tests reset the store
// through the static field sItems.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class DataApi {
    private static Map<String, DataItem> sItems = new HashMap<>();

    public static class DataItemResult implements Result {
        private final DataItem mDataItem;

        DataItemResult(DataItem dataItem) {
            mDataItem = dataItem;
        }

        // Null when nothing is stored at the path.
        public DataItem getDataItem() {
            return mDataItem;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataItem item = new DataItem(request.getUri(), request.getData());
        synchronized (DataApi.class) {
            sItems.put(key(request.getUri()), item);
        }
        return new PendingResult<>(new DataItemResult(item));
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        DataItem item;
        synchronized (DataApi.class) {
            item = sItems.get(key(uri));
        }
        return new PendingResult<>(new DataItemResult(item));
    }

    // "config" and "/config" name the same item.
    private static String key(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        return path.startsWith("/") ? path : "/" + path;
    }
}
