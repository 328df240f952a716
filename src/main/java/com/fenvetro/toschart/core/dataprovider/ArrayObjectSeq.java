/*
 * Object sequence held in an array with a used length under a read-write lock. addTillEnd
 * overwrites everything from an index onward, getValue returns null outside the used range, and
 * clear resets to a shared empty array.
 */
package com.fenvetro.toschart.core.dataprovider;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ArrayObjectSeq<T> implements MutableObjectSeq<T> {

    /**
     * Shared empty array instance used for empty instances.
     */
    private static final Object[] EMPTY_ARRAY = {};
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private T[] values;
    private int length;

    @SuppressWarnings("unchecked")
    public ArrayObjectSeq(int capacity) {
        // Pre-sizes the array; the sequence starts empty and fills through addTillEnd.
        values = (T[]) new Object[capacity];
        length = 0;
    }

    public ArrayObjectSeq(T... states) {
        // The varargs array is cloned, so the caller's array is not shared.
        values = states.clone();
        length = values.length;
    }

    @Override
    public T getValue(int index) {
        lock.readLock().lock();
        try {
            if (index < 0 || index >= length) return null;
            return values[index];
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addTillEnd(int index, T... newValues) {
        assert index >= 0 && index <= length;
        int newValuesLength = newValues.length;
        lock.writeLock().lock();
        try {
            length = index + newValuesLength;
            T[] values = this.values;
            // When the new length exceeds capacity, a new array with 50 spare slots is made and
            // only the first index elements are copied, since the rest is overwritten: capacity
            // 10, index 8 and three values give length 11 and a new array of 61.
            if (length > values.length) {
                this.values = (T[]) new Object[length + 50];
                System.arraycopy(values, 0, this.values, 0, index);
            }
            System.arraycopy(newValues, 0, this.values, index, newValuesLength);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void clear() {
        lock.writeLock().lock();
        try {
            // The shared Object array is cast to T[] unchecked; the next addTillEnd that grows
            // past its size of 0 replaces it.
            values = (T[]) EMPTY_ARRAY;
            length = 0;
        } finally {
            lock.writeLock().unlock();
        }
    }
}
