// Stand-in for Google Play services' GoogleApiClient: connecting always succeeds; the connected
// state and ConnectionCallbacks.onConnected(null) come in a post to the main thread.
package com.google.android.gms.common.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private FragmentActivity mAutoManageActivity;

        public Builder(Context context) {
            mContext = context;
        }

        // Every API is served by this process, so the APIs and their options are not kept.
        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        // Connecting never fails here, so the listener is never called.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        // The client connects when the activity starts and disconnects when it stops.
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            mAutoManageActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(mContext, mCallbacks);
            if (mAutoManageActivity != null) {
                mAutoManageActivity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START) {
                            client.connect();
                        } else if (event == Lifecycle.Event.ON_STOP) {
                            client.disconnect();
                        }
                    }
                });
            }
            return client;
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private volatile int mState = DISCONNECTED;
    private int mAttempt;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        // The callbacks are copied at build time, so ones added to the builder later never reach
        // this client; the library also lets callbacks be registered on the client itself, which
        // this stub has no method for.
        mCallbacks = new ArrayList<>(callbacks);
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mState != DISCONNECTED) {
            return;
        }
        mState = CONNECTING;
        final int attempt = ++mAttempt;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect, or a newer connect, since this post cancels it.
                if (attempt != mAttempt || mState != CONNECTING) {
                    return;
                }
                mState = CONNECTED;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                    // The hint is always null here, and onConnectionSuspended is never called,
                    // though the library calls it when the service connection drops.
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mState = DISCONNECTED;
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    public boolean isConnecting() {
        return mState == CONNECTING;
    }
}
