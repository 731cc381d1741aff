// Stand-in for Google Play services' wearable DataItem: the bytes stored at a wear: Uri.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri mUri;
    private final byte[] mData;

    DataItem(Uri uri, byte[] data) {
        mUri = uri;
        mData = data == null ? null : data.clone();
    }

    public Uri getUri() {
        return mUri;
    }

    public byte[] getData() {
        return mData == null ? null : mData.clone();
    }
}
