// Stand-in for com.google.android.gms.wearable.DataItem (play-services-wearable cannot run without
// its host): a data item of the data layer, its uri is wear://<source node id><path>.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.Freezable;

public interface DataItem extends Freezable<DataItem> {
    Uri getUri();

    byte[] getData();
}
