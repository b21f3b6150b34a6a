// Stand-in for com.google.android.gms.wearable.DataEventBuffer (play-services-wearable cannot run
// without its host): the data events handed to WearableListenerService.onDataChanged.
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class DataEventBuffer extends AbstractDataBuffer<DataEvent> {
    DataEventBuffer(List<DataEvent> events) {
        super(events);
    }
}
