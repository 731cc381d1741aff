// Stand-in for Google Play services' wearable MessageApi. This process stands for both ends: a
// message is posted to the main thread and delivered, as from the paired node, to every live
// WearableListenerService except the one whose client sent it.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public static class SendMessageResult implements Result {
        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    MessageApi() {
    }

    // A null node id fails; any other id reaches the one paired node.
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        if (nodeId == null) {
            return new PendingResult<>(new SendMessageResult(
                    new Status(TARGET_NODE_NOT_CONNECTED, "no target node")));
        }
        final Context sender = client.getContext();
        final MessageEvent event = new MessageEvent(path,
                data == null ? null : data.clone(), NodeApi.PAIRED_NODE.getId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService service : WearableListenerService.liveServices()) {
                    if (service != sender) {
                        service.onMessageReceived(event);
                    }
                }
            }
        });
        return new PendingResult<>(new SendMessageResult(Status.RESULT_SUCCESS));
    }
}
