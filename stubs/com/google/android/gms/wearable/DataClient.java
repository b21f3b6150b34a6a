// Stand-in for com.google.android.gms.wearable.DataClient (play-services-wearable cannot run
// without its host): data items kept by DataLayerHost's store, shared by the phone and the watch
// program.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class DataClient {
    public static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    public static final int FILTER_LITERAL = 0;
    public static final int FILTER_PREFIX = 1;

    private final Context context;

    DataClient(Context context) {
        this.context = context;
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return DataLayerHost.putDataItem(context, request);
    }

    public Task<DataItemBuffer> getDataItems(Uri uri, int filterType) {
        return DataLayerHost.getDataItems(context, uri, filterType);
    }

    public Task<Integer> deleteDataItems(Uri uri) {
        return DataLayerHost.deleteDataItems(context, uri, FILTER_LITERAL);
    }
}
