// Stand-in for Google Play services' wearable MessageEvent: a message from the paired node.
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String mPath;
    private final byte[] mData;
    private final String mSourceNodeId;

    MessageEvent(String path, byte[] data, String sourceNodeId) {
        mPath = path;
        mData = data;
        mSourceNodeId = sourceNodeId;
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
