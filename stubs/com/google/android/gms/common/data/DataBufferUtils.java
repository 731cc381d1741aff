// Stand-in for Google Play services' DataBufferUtils: copies a buffer's items out, then closes it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> items = new ArrayList<>();
        for (T item : buffer) {
            items.add(item);
        }
        buffer.close();
        return items;
    }
}
