// Stand-in for com.google.android.gms.wearable.WearableListenerService (play-services-wearable
// cannot run without its host). DataLayerHost creates the subclass that the manifest declares for
// an event (intent actions DATA_CHANGED, MESSAGE_RECEIVED, BIND_LISTENER with
// data wear://<node><path>), attaches it to the application context, calls onCreate(), the
// callbacks and onDestroy(), on a background thread as the real host does.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    public static final String BIND_LISTENER_INTENT_ACTION = "com.google.android.gms.wearable.BIND_LISTENER";

    void attachForDelivery(Context base) {
        attachBaseContext(base);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Always null here, unlike the real class, which returns its listener binder for the bind
        // action.
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }
}
