/*
 * Growable sequence of doubles kept in an array plus a used length, guarded by a read-write lock.
 * Values can be prepended, appended, set in place, or overwritten from an index to the end. Reads
 * outside the used range give NaN. approximate fills NaN gaps between known values by linear
 * interpolation, and trim and clear release spare or all storage.
 */
package com.fenvetro.toschart.core.dataprovider;

import com.fenvetro.util.PrimitiveArrayBased;

import java.util.Arrays;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ArrayDoubleSeq extends PrimitiveArrayBased implements DoubleSeq {

    /**
     * Shared empty array instance used for empty instances.
     */
    private static final double[] EMPTY_ARRAY = {};
    /**
     * Guards values and length: every mutator takes the write lock, and getValue and length take
     * the read lock.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private double[] values;
    /**
     * Number of slots in use; values.length is the capacity and can be larger.
     */
    private int length;

    /**
     * The given array becomes the backing storage as it is, and its full size is the starting
     * length.
     */
    public ArrayDoubleSeq(double... values) {
        this.values = values;
        this.length = values.length;
    }

    public void addToStart(double... prefix) {
        lock.writeLock().lock();
        try {
            int prefixLength = prefix.length;
            ensureCapacity(length + prefixLength);
            // Existing values move right by the prefix length before the prefix fills the gap, so
            // [3,4] with prefix [1,2] becomes [1,2,3,4]; System.arraycopy handles the overlapping
            // self-copy.
            if (length > 0) {
                System.arraycopy(values, 0, values, prefixLength, length);
            }
            System.arraycopy(prefix, 0, values, 0, prefixLength);
            length = length + prefixLength;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void addTillEnd(int index, double... newValues) {
        lock.writeLock().lock();
        try {
            assert index >= 0 && index <= length;
            // Everything from index on is replaced and nothing after the new values survives: with
            // length 5 and index 3, two values keep length 5 and one value makes it 4.
            int newLength = index + newValues.length;
            int oldLength = this.length;
            ensureCapacity(newLength);
            System.arraycopy(newValues, 0, this.values, index, newValues.length);
            length = newLength;
            // Shrinking frees the surplus; trim takes the write lock again while this thread holds
            // it, which ReentrantReadWriteLock allows.
            if (oldLength > newLength) {
                trim();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void add(double value) {
        lock.writeLock().lock();
        try {
            ensureCapacity(length + 1);
            values[length++] = value;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void set(int index, double value) {
        lock.writeLock().lock();
        try {
            // Only existing positions can be set; unlike getValue, an out-of-range index throws
            // instead of returning NaN.
            if (index < 0 || index >= length) {
                throw new IndexOutOfBoundsException("index = " + index + "; size = " + length);
            }
            values[index] = value;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Пробегаемся по всем значением, если находим значения между которыми есть NaN, то подставляем туда
     * аппроксимированные значения
     */
    public void approximate() {
        lock.writeLock().lock();
        try {
            // The first loop finds the first known value followed by a NaN. Leading NaNs before
            // any known value stay as they are, and so do trailing NaNs after the last known
            // value.
            int prev = -1;
            for (int i = 0; i < length - 1; i++) {
                if (!Double.isNaN(values[i]) && Double.isNaN(values[i + 1])) {
                    prev = i;
                    break;
                }
            }
            if (prev == -1) return; // не нашли дырок - выходим

            for (int i = prev + 1; i < length; i++) {
                if (!Double.isNaN(values[i])) {
                    double first = values[prev];
                    double second = values[i];
                    int diffIndex = i - prev;
                    // Each later known value closes a gap by equal steps from the previous known
                    // one: [1,NaN,NaN,4] gives step (4-1)/3 = 1 and fills in 2 and 3. Adjacent
                    // known values give diffIndex 1 and fill nothing.
                    double step = (second - first) / diffIndex;
                    for (int j = 1; j < diffIndex; j++) {
                        values[prev + j] = values[prev + j - 1] + step;
                    }
                    prev = i;
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public double getValue(int index) {
        lock.readLock().lock();
        try {
            // A negative or too-large index yields NaN, the DoubleSeq value for a value that
            // doesn't exist.
            if (index < 0 || index >= length) return Double.NaN;
            return values[index];
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * currentCapacity reports the array size, and grow replaces the array with a copy of the given
     * size. Neither takes the lock, so they rely on the calling mutator holding the write lock.
     */
    @Override
    protected int currentCapacity() {
        return values.length;
    }

    @Override
    protected void grow(int newCapacity) {
        values = Arrays.copyOf(values, newCapacity);
    }

    public int length() {
        lock.readLock().lock();
        try {
            return length;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void trim() {
        lock.writeLock().lock();
        try {
            // Shrinks the array to exactly length elements, sharing the static empty array when
            // length is 0.
            if (length < values.length) {
                values = (length == 0) ? EMPTY_ARRAY : Arrays.copyOf(values, length);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void clear() {
        lock.writeLock().lock();
        try {
            // Drops the storage instead of zeroing it, so later adds grow again from the shared
            // empty array.
            values = EMPTY_ARRAY;
            length = 0;
        } finally {
            lock.writeLock().unlock();
        }
    }
}
