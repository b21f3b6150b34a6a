// Stand-in for com.google.android.gms.wearable.CapabilityClient (play-services-wearable cannot run
// without its host): finds the other registered nodes that declare a capability.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class CapabilityClient {
    public static final String ACTION_CAPABILITY_CHANGED = "com.google.android.gms.wearable.CAPABILITY_CHANGED";
    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    private final Context context;

    CapabilityClient(Context context) {
        this.context = context;
    }

    /** Every registered node counts as reachable: messages to it wait in the store. */
    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return DataLayerHost.getCapability(context, capability);
    }
}
