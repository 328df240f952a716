// Stand-in for the indexed event list of the candle API's implementation.
package com.dxfeed.impl;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of events kept in ascending order of their index; an event with the index of one already
 * in the list replaces it.
 *
 * @param <T> the event type
 */
public abstract class AbstractIndexedList<T> extends AbstractList<T> {
    private final List<T> list = new ArrayList<>();

    protected abstract long getIndex(T event);

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /**
     * Returns the list position of the event with this index, or {@code -(insertion point) - 1}.
     */
    public int findIndex(long index) {
        int lo = 0;
        int hi = list.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long midIndex = getIndex(list.get(mid));
            if (midIndex < index)
                lo = mid + 1;
            else if (midIndex > index)
                hi = mid - 1;
            else
                return mid;
        }
        return -lo - 1;
    }

    /**
     * Puts the event at its place by index, replacing an event of the same index, or removes that
     * event when {@code remove} is true.
     */
    public void updateImpl(T event, boolean remove) {
        int i = findIndex(getIndex(event));
        if (i >= 0) {
            if (remove)
                removeImpl(i);
            else
                list.set(i, event);
        } else if (!remove) {
            insertImpl(-i - 1, event);
        }
    }

    protected void insertImpl(int listIndex, T event) {
        list.add(listIndex, event);
        modCount++;
    }

    public void removeImpl(int listIndex) {
        list.remove(listIndex);
        modCount++;
    }

    public void clearImpl() {
        list.clear();
        modCount++;
    }
}
