// Stand-in for Google Play services' wearable PutDataMapRequest: a DataMap to store at a path.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {
    private final Uri mUri;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(Uri uri) {
        mUri = uri;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(new Uri.Builder().scheme("wear").path(path).build());
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mUri, mDataMap.toByteArray());
    }
}
