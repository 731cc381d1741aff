// Stand-in for Google Play services' Wearable entry point: the data layer APIs.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api<Void> API = new Api<>("Wearable.API");
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final DataApi DataApi = new DataApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();

    private Wearable() {
    }
}
