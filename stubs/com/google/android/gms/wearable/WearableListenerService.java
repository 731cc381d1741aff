// Stand-in for Google Play services' WearableListenerService: while alive (onCreate to onDestroy)
// it receives the messages that MessageApi delivers. Tests reset the live list through the
// static field sLiveServices.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class WearableListenerService extends Service implements CapabilityApi.CapabilityListener {
    private static List<WearableListenerService> sLiveServices = new ArrayList<>();

    static synchronized List<WearableListenerService> liveServices() {
        return new ArrayList<>(sLiveServices);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (WearableListenerService.class) {
            sLiveServices.add(this);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (WearableListenerService.class) {
            sLiveServices.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }
}
