/*
 * An immutable finite value paired with top and bottom offsets that only grow. Equality and
 * hashing cover all three fields, so the hash changes whenever an offset is added.
 */
package com.fenvetro.toschart.yaxis;

import org.jetbrains.annotations.NonNls;

public class YData {
    private final double data;
    private int topOffset;
    private int bottomOffset;

    public YData(double data) {
        // Rejecting NaN and infinities keeps the stored value finite for every later use.
        if (Double.isNaN(data) || Double.isInfinite(data)) {
            throw new IllegalArgumentException("Only real numbers are expected here : " + data);
        }
        this.data = data;
    }

    public void addTopOffset(int delta) {
        // Zero and negative deltas are refused, so offsets start at 0 and only increase.
        if (delta <= 0) {
            throw new IllegalArgumentException();
        }
        this.topOffset = topOffset + delta;
    }

    public void addBottomOffset(int delta) {
        if (delta <= 0) {
            throw new IllegalArgumentException();
        }
        this.bottomOffset = bottomOffset + delta;
    }

    public double getData() {
        return data;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YData yData = (YData) o;

        if (bottomOffset != yData.bottomOffset) return false;
        //noinspection RedundantIfStatement
        if (topOffset != yData.topOffset) return false;
        // Double.compare also tells 0.0 from -0.0, matching hashCode, which uses the raw bits.
        if (Double.compare(yData.data, data) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(data);
        // Folds the high and low 32 bits of the double's bit pattern into one int, then mixes in
        // both offsets with the usual 31 multiplier.
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + topOffset;
        result = 31 * result + bottomOffset;
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "YData{" +
                "data=" + data +
                ", topOffset=" + topOffset +
                ", bottomOffset=" + bottomOffset +
                '}';
    }
}
