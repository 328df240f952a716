/*
 * Bar time stamps kept in ascending order in a growable long array under a read-write lock. A
 * FakeTimeCalculator extrapolates times for indices before the first or after the last stored bar.
 * binarySearch maps a time to a bar index. The mutators follow ArrayDoubleSeq: prepend history,
 * overwrite the tail from an index, append, trim and clear.
 */
package com.fenvetro.toschart.core.dataprovider;

import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.util.PrimitiveArrayBased;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TimeSeq extends PrimitiveArrayBased implements LongSeq {

    /**
     * Shared empty array instance used for empty instances.
     */
    private static final long[] EMPTY_ARRAY = {};
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Used by getValue for indices outside the stored range and exposed through
     * getFakeTimeCalculator.
     */
    private final FakeTimeCalculator fakeTimeCalculator;
    private long[] values;
    private int length;

    public TimeSeq(FakeTimeCalculator fakeTimeCalculator, long... values) {
        this.fakeTimeCalculator = Objects.requireNonNull(fakeTimeCalculator);
        this.values = values;
        this.length = values.length;
    }

    /**
     * Returns the index of the search key if it is contained in the sequence;
     * otherwise, the insertion point, i.e. the index of the first element greater than the key,
     * or the length of the sequence if all elements are less than the key.
     */
    public int binarySearch(long needle) {
        lock.readLock().lock();
        try {
            // Only the first length elements are searched, since later slots are spare capacity,
            // and the stored times must be ascending. With times [10,20,30], 20 gives 1, 25 gives
            // -3 which becomes 2, and 40 gives 3.
            int result = Arrays.binarySearch(values, 0, length, needle);
            if (result >= 0) return result;
            return -result - 1;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void copyValues(TimeSeq origin) {
        long[] copy;
        // The copy is made under origin's read lock and swapped in under this write lock, so the
        // two locks are never held together; the new array has exactly origin's length.
        origin.lock.readLock().lock();
        try {
            copy = Arrays.copyOf(origin.values, origin.length);
        } finally {
            origin.lock.readLock().unlock();
        }
        lock.writeLock().lock();
        try {
            values = copy;
            length = copy.length;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void addToStart(long... prefix) {
        lock.writeLock().lock();
        try {
            int prefixLength = prefix.length;
            ensureCapacity(length + prefixLength);
            // Existing times move right by the prefix length before the prefix fills the front.
            if (length > 0) {
                System.arraycopy(values, 0, values, prefixLength, length);
            }
            System.arraycopy(prefix, 0, values, 0, prefixLength);
            length = length + prefixLength;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void addTillEnd(int index, long... newValues) {
        lock.writeLock().lock();
        try {
            assert index >= 0 && index <= length;
            // Overwrites from index onward and cuts off anything after the new values; trimming
            // happens only when the result is shorter than before.
            int newLength = index + newValues.length;
            int oldLength = this.length;
            ensureCapacity(newLength);
            System.arraycopy(newValues, 0, this.values, index, newValues.length);
            length = newLength;
            if (oldLength > newLength) {
                trim();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void add(long value) {
        lock.writeLock().lock();
        try {
            ensureCapacity(length + 1);
            values[length++] = value;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public long getValue(int index) {
        lock.readLock().lock();
        try {
            // An empty sequence answers 0 for any index, since there is no stored time to
            // extrapolate from.
            if (length == 0) return 0;
            // Out-of-range indices are extrapolated from the nearest stored time: with length 5,
            // index -2 passes 2 steps back from values[0], and index 6 passes 6-5+1 = 2 steps
            // ahead of values[4].
            if (index < 0) {
                // we have remember history shift and calculate back time by this shift
                return fakeTimeCalculator.calculateHistoryTime(-index, values[0]);
            } else if (index >= length) {
                // calculate time shift into the future relative to the last remember real or future time step
                return fakeTimeCalculator.calculateFutureTime(index - length + 1, values[length - 1]);
            }
            return values[index];
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    protected int currentCapacity() {
        return values.length;
    }

    /**
     * Capacity hooks that replace or measure the array without locking, relying on the calling
     * mutator's write lock.
     */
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
            // Drops the storage; getValue then answers 0 for every index until times are added
            // again.
            values = EMPTY_ARRAY;
            length = 0;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public FakeTimeCalculator getFakeTimeCalculator() {
        return fakeTimeCalculator;
    }
}
