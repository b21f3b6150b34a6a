// Stand-in for com.google.android.gms.wearable.DataEvent (play-services-wearable cannot run without
// its host): a data item that another node changed or deleted.
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;

public interface DataEvent extends Freezable<DataEvent> {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    DataItem getDataItem();

    int getType();
}
