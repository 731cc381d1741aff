// Stand-in for Google Play services' wearable DataMapItem: reads a DataItem's bytes as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        byte[] data = dataItem.getData();
        return new DataMapItem(data == null ? new DataMap() : DataMap.fromByteArray(data));
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
