// Stand-in for Google Play services' wearable CapabilityInfo: a capability and the nodes that have it.
package com.google.android.gms.wearable;

import java.util.Set;

public class CapabilityInfo {
    private final String mName;
    private final Set<Node> mNodes;

    CapabilityInfo(String name, Set<Node> nodes) {
        mName = name;
        mNodes = nodes;
    }

    public String getName() {
        return mName;
    }

    public Set<Node> getNodes() {
        return mNodes;
    }
}
