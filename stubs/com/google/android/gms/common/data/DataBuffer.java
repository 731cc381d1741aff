// Stand-in for Google Play services' DataBuffer: a list of items that is emptied when released.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves a private copy of the list; release and close empty it, leaving the count at zero.
 */
public class DataBuffer<T> implements Iterable<T>, Releasable, Closeable {
    private final List<T> mItems;

    public DataBuffer(List<T> items) {
        mItems = new ArrayList<>(items);
    }

    public int getCount() {
        return mItems.size();
    }

    public T get(int position) {
        return mItems.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return mItems.iterator();
    }

    @Override
    public void release() {
        mItems.clear();
    }

    @Override
    public void close() {
        release();
    }
}
