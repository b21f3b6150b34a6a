// Stand-in for com.google.android.gms.wearable.Node (play-services-wearable cannot run without its
// host): a program that registered with the data layer host (see DataLayerHost).
package com.google.android.gms.wearable;

/**
 * Unlike the real Node, there is no getDisplayName here.
 */
public interface Node {
    String getId();

    boolean isNearby();
}
