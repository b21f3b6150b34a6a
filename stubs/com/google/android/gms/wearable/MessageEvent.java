// Stand-in for com.google.android.gms.wearable.MessageEvent (play-services-wearable cannot run
// without its host): a message that a node sent to this node.
package com.google.android.gms.wearable;

/**
 * No getSourceNodeId or getRequestId here, unlike the real MessageEvent.
 */
public interface MessageEvent {
    String getPath();

    byte[] getData();
}
