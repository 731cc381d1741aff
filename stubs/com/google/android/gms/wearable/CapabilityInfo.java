// Stand-in for Google Play services' wearable CapabilityInfo: a capability and the nodes that have it.
package com.google.android.gms.wearable;

import java.util.Set;

public class CapabilityInfo {
    private final Set<Node> mNodes;

    CapabilityInfo(Set<Node> nodes) {
        mNodes = nodes;
    }

    public Set<Node> getNodes() {
        return mNodes;
    }
}
