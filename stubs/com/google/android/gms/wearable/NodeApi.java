// Stand-in for Google Play services' wearable NodeApi: the local node and the one paired node,
// both stood for by this process.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class NodeApi {
    static final Node PAIRED_NODE = new Node("paired-node", "Paired device");
    static final Node LOCAL_NODE = new Node("local-node", "This device");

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

    public static class GetLocalNodeResult implements Result {
        private final Node mNode;

        GetLocalNodeResult(Node node) {
            mNode = node;
        }

        public Node getNode() {
            return mNode;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult(Collections.singletonList(PAIRED_NODE)));
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<>(new GetLocalNodeResult(LOCAL_NODE));
    }
}
