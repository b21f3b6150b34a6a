// Stand-in for com.google.android.gms.wearable.DataMapItem (play-services-wearable cannot run
// without its host): reads a data item's bytes as a DataMap.
package com.google.android.gms.wearable;

/**
 * Unlike the real DataMapItem, this stub offers no getUri().
 */
public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(DataMap.fromByteArray(dataItem.getData()));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
