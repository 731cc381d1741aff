// Stand-in for Google Play services' wearable NodeApi: the one paired node, which this process
// stands for.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class NodeApi {
    static final Node PAIRED_NODE = new Node("paired-node");

    public static class GetConnectedNodesResult implements Result {
        private final List<Node> mNodes;

        GetConnectedNodesResult(List<Node> nodes) {
            mNodes = nodes;
        }

        public List<Node> getNodes() {
            return mNodes;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        // Always gives the one fixed node and ignores the client; the real call lists the nodes
        // actually connected, which may be none.
        return new PendingResult<>(new GetConnectedNodesResult(Collections.singletonList(PAIRED_NODE)));
    }
}
