// Stand-in for com.google.android.gms.wearable.DataApi (play-services-wearable cannot run without
// its host): the GoogleApiClient form of DataClient.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DataApi {
    int FILTER_PREFIX = 1;

    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri, int filterType);

    PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri);

    interface DeleteDataItemsResult extends Result {
    }
}
