// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base, not on the
// class path). Connecting means reaching the data layer host of
// com.google.android.gms.wearable.DataLayerHost: it succeeds when the host's store folder can be
// used, and fails with ConnectionResult.API_UNAVAILABLE otherwise. Callbacks come on the main
// thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataLayerHost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final Set<Api<?>> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new HashSet<>(builder.apis);
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        // connectToHost runs on the caller's thread, so connect() returns only after the host's
        // file work is done and only the callbacks are posted; the Play services client connects
        // in the background.
        final ConnectionResult result = connectToHost();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == CONNECTING) {
                    finishConnect(result);
                }
            }
        });
    }

    /**
     * A call on the main thread is allowed here, while the Play services client throws
     * IllegalStateException when blockingConnect runs on the UI thread.
     */
    public ConnectionResult blockingConnect() {
        if (state == CONNECTED) {
            return ConnectionResult.RESULT_SUCCESS;
        }
        final ConnectionResult result = connectToHost();
        state = result.isSuccess() ? CONNECTED : DISCONNECTED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(result);
            }
        });
        return result;
    }

    public void disconnect() {
        state = DISCONNECTED;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return isConnected() && apis.contains(api);
    }

    private ConnectionResult connectToHost() {
        return DataLayerHost.start(context)
                ? ConnectionResult.RESULT_SUCCESS
                : new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
    }

    private void finishConnect(ConnectionResult result) {
        state = result.isSuccess() ? CONNECTED : DISCONNECTED;
        notifyListeners(result);
    }

    private void notifyListeners(ConnectionResult result) {
        if (result.isSuccess()) {
            for (ConnectionCallbacks callbacks : connectionCallbacks) {
                callbacks.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    }

    /**
     * Nothing here ever calls onConnectionSuspended, while the Play services client calls it when
     * its service connection drops.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api<?>> apis = new HashSet<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** The client connects when the activity starts and disconnects when it stops. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(this);
            if (autoManageActivity != null) {
                autoManageActivity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        client.connect();
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        client.disconnect();
                    }
                });
            }
            return client;
        }
    }
}
