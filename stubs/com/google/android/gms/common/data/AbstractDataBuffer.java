// Stand-in for com.google.android.gms.common.data.AbstractDataBuffer (play-services-base, not on
// the class path): a list of entries that is emptied by release().
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T>, Releasable {
    private final List<T> entries;

    protected AbstractDataBuffer(List<T> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public int getCount() {
        return entries.size();
    }

    public T get(int position) {
        return entries.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(entries).iterator();
    }

    @Override
    public void release() {
        entries.clear();
    }
}
