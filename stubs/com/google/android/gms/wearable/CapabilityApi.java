// Stand-in for Google Play services' wearable CapabilityApi: the paired node has every capability.
// Capabilities never change here, so listeners are accepted but never called.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;

public class CapabilityApi {
    public static final int FILTER_ALL = 0;

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public static class GetCapabilityResult implements Result {
        private final CapabilityInfo mCapability;

        GetCapabilityResult(CapabilityInfo capability) {
            mCapability = capability;
        }

        public CapabilityInfo getCapability() {
            return mCapability;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    CapabilityApi() {
    }

    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability,
                                                            int nodeFilter) {
        // The capability name and node filter are ignored; the library returns only the nodes that
        // advertise the named capability and match the filter.
        return new PendingResult<>(new GetCapabilityResult(
                new CapabilityInfo(Collections.singleton(NodeApi.PAIRED_NODE))));
    }

    public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener,
                                                       String capability) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener,
                                                          String capability) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
