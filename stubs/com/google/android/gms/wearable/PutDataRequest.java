// Stand-in for Google Play services' wearable PutDataRequest: bytes to store at a wear: Uri.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    private final Uri mUri;
    private final byte[] mData;

    PutDataRequest(Uri uri, byte[] data) {
        mUri = uri;
        mData = data;
    }

    public Uri getUri() {
        return mUri;
    }

    public byte[] getData() {
        return mData;
    }
}
