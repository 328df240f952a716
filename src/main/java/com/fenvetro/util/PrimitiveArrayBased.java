package com.fenvetro.util;

/**
 * Base for the growable primitive arrays: subclasses report capacity and resize, this class
 * decides the new size.
 */
@SuppressWarnings("unused")
public abstract class PrimitiveArrayBased {

    /**
     * Default initial capacity.
     */
    private static final int DEFAULT_CAPACITY = 10;

    /**
     * Default auto grow size. Using to increase arrays capacity.
     */
    private static final int AUTO_GROW_SIZE = Integer.MIN_VALUE;

    /**
     * Used for Java VM limitation.
     * See more here {@link java.util.ArrayList#MAX_ARRAY_SIZE}
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    /**
     * Grow size needs to be increased by.
     */
    private volatile int growSize = AUTO_GROW_SIZE;

    /**
     * Returns current arrays capacity.
     *
     * @return current arrays capacity.
     */
    protected abstract int currentCapacity();

    /**
     * Grows primitive array to new capacity.
     *
     * @param newCapacity new capacity.
     */
    protected abstract void grow(int newCapacity);

    /**
     * Ensures that internal array can hold at least the specified number of elements.
     *
     * @param minCapacity the desired minimum required capacity
     */
    protected final void ensureCapacity(int minCapacity) {
        // An empty backing array always grows to at least 10 elements.
        if (currentCapacity() == 0) {
            minCapacity = Math.max(DEFAULT_CAPACITY, minCapacity);
        }

        // A negative value means length plus the added count overflowed int.
        if (minCapacity < 0) { // Overflow
            throw new OutOfMemoryError();
        }

        // Compared by subtraction so the check stays correct near Integer.MAX_VALUE.
        if (minCapacity - currentCapacity() > 0) {
            int newCapacity = calculateNewCapacity();
            // If calculated capacity less then required
            if (newCapacity - minCapacity < 0) {
                newCapacity = minCapacity;
            }

            // The result is capped at MAX_ARRAY_SIZE unless the required size itself is larger, in
            // which case Integer.MAX_VALUE is tried.
            if (newCapacity - MAX_ARRAY_SIZE > 0) {
                newCapacity = minCapacity > MAX_ARRAY_SIZE
                    ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
            }
            grow(newCapacity);
        }
    }

    /**
     * Returns the new desired capacity of underlying array based on current capacity.
     *
     * @return new capacity.
     */
    private int calculateNewCapacity() {
        final int oldCapacity = currentCapacity();
        if (growSize == AUTO_GROW_SIZE) {
            // Capacity 10 becomes 15, and 15 becomes 22.
            return oldCapacity + (oldCapacity >> 1);    // [<<] Increases capacity by 50%
        } else {
            return oldCapacity + growSize;  // [<<] Increases capacity by {@code growSize}.
        }
    }

    /**
     * Checks that the index is within the bounds of the space.
     *
     * @param index the index to check
     * @throws IndexOutOfBoundsException if the index is out of space bounds
     */
    @SuppressWarnings("Duplicates")
    protected final void checkBounds(int index) {
        if (index < 0 || index >= length()) {
            throw new IndexOutOfBoundsException("index = " + index + "; size = " + length());
        }
    }

    /**
     * Returns the number of elements in this array.
     *
     * @return the number of elements in this array
     */
    public abstract int length();

    /**
     * Returns {@code true} if this space contains no elements.
     *
     * @return {@code true} if this space contains no elements
     */
    public boolean isEmpty() {
        return length() == 0;
    }

    /**
     * Trims the capacity of this {@code PrimitiveArrayBased} to be the array's current size.
     * An application can use this operation to minimize the storage of a {@code PrimitiveArrayBased}
     */
    public abstract void trim();

    // ========== Configuration Methods ==========

    /**
     * Adjusts array grow size.
     * New capacity will be increased by {@code growSize}.
     *
     * @param growSize positive number to grow size by.
     * @throws IllegalArgumentException if {@code growSize} is negative or 0.
     */
    public void setGrowSize(int growSize) {
        // Integer.MIN_VALUE is allowed because it is the auto-grow sentinel; any other value must
        // be at least 1.
        if (growSize != Integer.MIN_VALUE && growSize < 1) {
            throw new IllegalArgumentException("growSize can't be less then 1");
        }
        this.growSize = growSize;
    }

    /**
     * Enables auto grow size depending on the current capacity.
     */
    public void enableAutoGrowSize() {
        setGrowSize(AUTO_GROW_SIZE);
    }
}
