package com.fenvetro.util;

import java.util.Arrays;

/**
 * Growable list of ints; capacity growth and bounds checks come from PrimitiveArrayBased.
 */
public class IntArray extends PrimitiveArrayBased {

    /**
     * Shared empty array.
     */
    private static final int[] EMPTY_ARRAY = {};

    /**
     * Values.
     */
    private int[] values = EMPTY_ARRAY;

    /**
     * Number of elements in this array.
     * Used to get {@link #length()} of values array if it's not equal to capacity.
     */
    private int length;

    /**
     * Constructs empty array with initial capacity of zero.
     */
    public IntArray() {}

    /**
     * Constructs empty array with the specified initial capacity.
     *
     * @param initialCapacity the capacity of the new {@code IntArray}
     * @throws IllegalArgumentException if the specified capacity is negative
     */
    public IntArray(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("capacity can't be negative");
        }
        // Zero capacity shares EMPTY_ARRAY; the first add then grows it to the default of 10
        // elements.
        values = initialCapacity == 0 ? EMPTY_ARRAY : new int[initialCapacity];
    }

    /**
     * Constructs {@code IntArray} from the specified source array.
     *
     * @param srcArray source array of values
     * @throws NullPointerException if {@code srcArray} is {@code null}
     */
    public IntArray(int[] srcArray) {
        if (srcArray.length != 0) {
            // The source is copied, so changes to srcArray afterwards don't reach this array. An
            // empty source keeps the shared empty array.
            values = Arrays.copyOf(srcArray, srcArray.length);
            length = srcArray.length;
        }
    }

    /**
     * Sets the value at the specified index.
     *
     * @param index the index of the element to set up
     * @throws IndexOutOfBoundsException if the index is out of space bounds
     */
    public void set(int index, int value) {
        // Valid indexes are 0 to length - 1; slots beyond length exist only as spare capacity.
        checkBounds(index);
        values[index] = value;
    }

    /**
     * Returns the value at the specified index.
     *
     * @param index the index of the element to return
     * @return the value at the specified index
     * @throws IndexOutOfBoundsException if the index is out of bounds
     */
    public int get(int index) {
        checkBounds(index);
        return values[index];
    }

    /**
     * Adds the specified value to the end of this array.
     *
     * @param value the value to add
     */
    public void add(int value) {
        ensureCapacity(length + 1);
        // Capacity is ensured before storing at index length, and length grows only after the
        // store.
        values[length++] = value;
    }

    /**
     * Appends the specified values to the end of this array.
     *
     * @param newValues the elements to add
     */
    public void add(int... newValues) {
        // An empty call returns before ensureCapacity, which would otherwise allocate 10 slots on
        // an empty array.
        if (newValues.length == 0) {
            return;
        }
        ensureCapacity(length + newValues.length);
        System.arraycopy(newValues, 0, values, length, newValues.length);
        length += newValues.length;
    }

    @Override
    protected int currentCapacity() {
        return values.length;
    }

    @Override
    protected void grow(int newCapacity) {
        values = Arrays.copyOf(values, newCapacity);
    }

    @Override
    public int length() {
        return length;
    }

    /**
     * Trims the capacity of this {@code IntArray} to be the array's current size.
     * An application can use this operation to minimize the storage of a {@code IntArray}
     */
    @Override
    public void trim() {
        if (length < values.length) {
            // With no elements the shared empty array is reused rather than a new zero-length
            // copy.
            values = length == 0 ? EMPTY_ARRAY : Arrays.copyOf(values, length);
        }
    }

    /**
     * Clear this object to the same state as if it had just been created.
     * The internal array of values is set to shared empty array.
     */
    public void clear() {
        // Capacity is released too, so the next add grows again from the default size.
        values = EMPTY_ARRAY;
        length = 0;
    }

    @Override
    public String toString() {
        return Arrays.toString(Arrays.copyOf(values, length));
    }
}
