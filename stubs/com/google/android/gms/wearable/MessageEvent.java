// Stand-in for Google Play services' wearable MessageEvent: a message from the paired node.
package com.google.android.gms.wearable;

public class MessageEvent {
    private final int mRequestId;
    private final String mPath;
    private final byte[] mData;
    private final String mSourceNodeId;

    MessageEvent(int requestId, String path, byte[] data, String sourceNodeId) {
        mRequestId = requestId;
        mPath = path;
        mData = data;
        mSourceNodeId = sourceNodeId;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }

    public String getSourceNodeId() {
        return mSourceNodeId;
    }
}
