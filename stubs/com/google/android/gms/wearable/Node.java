// Stand-in for Google Play services' wearable Node: this device or its one paired device.
package com.google.android.gms.wearable;

public class Node {
    private final String mId;
    private final String mDisplayName;

    Node(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String toString() {
        return "Node{" + mId + ", " + mDisplayName + "}";
    }
}
