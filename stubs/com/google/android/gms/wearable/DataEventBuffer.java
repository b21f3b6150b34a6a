// Stand-in for com.google.android.gms.wearable.DataEventBuffer (play-services-wearable cannot run
// without its host): the data events handed to WearableListenerService.onDataChanged.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class DataEventBuffer extends AbstractDataBuffer<DataEvent> implements Result {
    DataEventBuffer(List<DataEvent> events) {
        super(events);
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }
}
