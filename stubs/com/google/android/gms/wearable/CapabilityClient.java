// Stand-in for com.google.android.gms.wearable.CapabilityClient (play-services-wearable cannot run
// without its host): finds the other registered nodes that declare a capability.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class CapabilityClient {
    private final Context context;

    CapabilityClient(Context context) {
        this.context = context;
    }

    /** Every registered node counts as reachable: messages to it wait in the store. */
    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        // nodeFilter is ignored here; the library tells FILTER_ALL from FILTER_REACHABLE.
        return DataLayerHost.getCapability(context, capability);
    }
}
