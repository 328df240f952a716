package com.fenvetro.util;

import java.util.Arrays;

/**
 * Growable list of bytes; capacity growth and bounds checks come from PrimitiveArrayBased.
 */
public class ByteArray extends PrimitiveArrayBased {

    /**
     * Shared empty array.
     */
    private static final byte[] EMPTY_ARRAY = {};

    /**
     * Values.
     */
    private byte[] values = EMPTY_ARRAY;

    /**
     * Number of elements in this array.
     * Used to get {@link #length()} of values array if it's not equal to capacity.
     */
    private int length;

    /**
     * Constructs empty array with initial capacity of zero.
     */
    public ByteArray() {}

    /**
     * Constructs empty array with the specified initial capacity.
     *
     * @param initialCapacity the capacity of the new {@code ByteArray}
     * @throws IllegalArgumentException if the specified capacity is negative
     */
    public ByteArray(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("capacity can't be negative");
        }
        // Zero capacity shares EMPTY_ARRAY, so the first add grows it to the default of 10
        // elements.
        values = initialCapacity == 0 ? EMPTY_ARRAY : new byte[initialCapacity];
    }

    /**
     * Constructs {@code ByteArray} from the specified source array.
     *
     * @param srcArray source array of values
     * @throws NullPointerException if {@code srcArray} is {@code null}
     */
    public ByteArray(byte[] srcArray) {
        if (srcArray.length != 0) {
            // Copies the source, so later writes to srcArray don't show here. An empty source
            // keeps the shared empty array.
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
    public void set(int index, byte value) {
        // Bounds are checked against length, not capacity, so unused capacity slots can't be
        // written.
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
    public byte get(int index) {
        checkBounds(index);
        return values[index];
    }

    /**
     * Adds the specified value to the end of this array.
     *
     * @param value the value to add
     */
    public void add(byte value) {
        ensureCapacity(length + 1);
        // Capacity is ensured before writing at index length; length is advanced only after the
        // store.
        values[length++] = value;
    }

    /**
     * Appends the specified values to the end of this array.
     *
     * @param newValues the elements to add
     */
    public void add(byte... newValues) {
        // Returns early so an empty call on an empty array doesn't allocate the default 10 slots.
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
     * Trims the capacity of this {@code ByteArray} to be the array's current size.
     * An application can use this operation to minimize the storage of a {@code ByteArray}
     */
    @Override
    public void trim() {
        if (length < values.length) {
            // Trimming to zero elements goes back to the shared empty array instead of keeping a
            // new zero-length one.
            values = length == 0 ? EMPTY_ARRAY : Arrays.copyOf(values, length);
        }
    }

    /**
     * Clear this object to the same state as if it had just been created.
     * The internal array of values is set to shared empty array.
     */
    public void clear() {
        // Capacity is dropped as well, so the next add reallocates from the default size.
        values = EMPTY_ARRAY;
        length = 0;
    }

    @Override
    public String toString() {
        return Arrays.toString(Arrays.copyOf(values, length));
    }
}
