/*
 * A growable array-backed list of news summaries that writes and reads itself in a compact form.
 * Elements occupy slots 0 to size-1, and later slots are kept null. writeExternal sends a compact
 * count followed by each summary's own encoding, and readExternal rebuilds the array from that
 * count.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.util.CompactInt;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.AbstractList;
import java.util.Arrays;

public final class NewsSummaryList extends AbstractList<NewsSummary> implements Externalizable {
    private static final long serialVersionUID = -2995434356435647768L;

    private int size;
    /**
     * Stays null until the first insertion, or until readExternal reads a nonzero count.
     */
    private NewsSummary[] summaries;

    public NewsSummaryList() {
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * The first allocation holds max(minCapacity, 10) slots. Each later growth doubles the
     * capacity and adds 10, giving 10, then 30, then 70, or jumps straight to minCapacity if that
     * is larger.
     */
    private void ensureCapacity(int minCapacity) {
        if (summaries == null) {
            summaries = new NewsSummary[Math.max(minCapacity, 10)];
            return;
        }
        int oldCapacity = summaries.length;
        if (minCapacity <= oldCapacity) {
            return;
        }
        NewsSummary[] oldSummaries = summaries;
        int newCapacity = (oldCapacity << 1) + 10;
        if (newCapacity < minCapacity)
            newCapacity = minCapacity;
        summaries = new NewsSummary[newCapacity];
        System.arraycopy(oldSummaries, 0, summaries, 0, size);
    }

    @Override
    public boolean add(NewsSummary summary) {
        ensureCapacity(size + 1);
        summaries[size++] = summary;
        return true;
    }

    @Override
    public NewsSummary get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException();
        }
        return summaries[index];
    }

    @Override
    public NewsSummary set(int index, NewsSummary summary) {
        if (index >= size) {
            throw new IndexOutOfBoundsException();
        }

        NewsSummary oldSummary = summaries[index];
        summaries[index] = summary;
        return oldSummary;
    }

    @Override
    public void add(int index, NewsSummary summary) {
        if (index > size) {
            throw new IndexOutOfBoundsException();
        }
        ensureCapacity(size + 1);
        if (index < size) {
            // Shifts the tail one slot right to open the insertion slot. For size 3 and index 1,
            // the elements in slots 1 and 2 move to slots 2 and 3.
            System.arraycopy(summaries, index, summaries, index + 1, size - index);
        }
        summaries[index] = summary;
        size++;
    }

    @Override
    public NewsSummary remove(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException();
        }
        NewsSummary old = summaries[index];

        System.arraycopy(summaries, index + 1, summaries, index,
            size - index - 1);
        // Clearing the vacated last slot keeps the array from holding the removed reference.
        summaries[--size] = null;
        return old;
    }

    @Override
    public void clear() {
        for (int i = size; --i >= 0; ) {
            summaries[i] = null;
        }
        size = 0;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) {
            return;
        }
        // Moves the tail down over the removed range, then nulls the vacated slots. For size 5 and
        // the range [1,3), the elements in slots 3 and 4 move to slots 1 and 2, slots 4 and 3 are
        // cleared, and the size becomes 3.
        System.arraycopy(summaries, toIndex, summaries, fromIndex,
            size - toIndex);
        int newSize = size - (toIndex - fromIndex);
        while (size != newSize) {
            summaries[--size] = null;
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        final int size = this.size;
        CompactInt.writeInt(out, size);
        final NewsSummary[] summaryArray = summaries;
        for (int i = 0; i < size; i++) {
            summaryArray[i].writeExternal(out);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // The array starts at min(size, 10) and grows only when full, to min(size, twice the
        // current index). This bounds the allocation by the elements actually read, not by the
        // stored count. For a count of 25, the capacity goes 10, then 20, then 25.
        final int size = CompactInt.readInt(in);
        NewsSummary[] summaryArray = null;
        if (size > 0) {
            summaryArray = new NewsSummary[Math.min(size, 10)];
            for (int i = 0; i < size; i++) {
                if (i == summaryArray.length) {
                    summaryArray = Arrays.copyOf(summaryArray, (int) Math.min(size, (long) i << 1));
                }
                summaryArray[i] = NewsSummary.createNewsSummary(in);
            }
        }
        // The stored count and array replace the previous contents only after every element has
        // been read.
        this.size = size;
        this.summaries = summaryArray;
    }
}
