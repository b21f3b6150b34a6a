// Stand-in for com.google.android.gms.wearable.MessageClient (play-services-wearable cannot run
// without its host): messages are queued in DataLayerHost's store for the target node.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;

/**
 * Unlike the real MessageClient, this stub has no addListener or removeListener.
 */
public class MessageClient {
    public static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";

    private final Context context;

    MessageClient(Context context) {
        this.context = context;
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        return DataLayerHost.sendMessage(context, nodeId, path, data);
    }
}
