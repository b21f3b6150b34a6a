// Stand-in for com.google.android.gms.wearable.DataItemBuffer (play-services-wearable cannot run
// without its host): the data items a query found.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class DataItemBuffer extends AbstractDataBuffer<DataItem> implements Result {
    private final Status status;

    DataItemBuffer(List<DataItem> items, Status status) {
        super(items);
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
