/*
 * Immutable pair of a pixel offset and a price, used by SimplexSolver as one bound on the axis
 * range.
 */
package com.fenvetro.toschart.yaxis;

import org.jetbrains.annotations.NonNls;

/**
 * Represent an entry with price and it's offset.
 */
@SuppressWarnings({"TypeMayBeWeakened"})
class TwoTuple {
    final int offset;
    final double price;

    TwoTuple(int offset, double price) {
        this.offset = offset;
        this.price = price;
    }

    // Double.compare makes NaN equal to itself and 0.0 differ from -0.0, matching hashCode's use
    // of doubleToLongBits, so HashSet lookups in SimplexSolver agree with equals.
    @SuppressWarnings({"SimplifiableIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TwoTuple twoTuple = (TwoTuple) o;

        if (offset != twoTuple.offset) return false;
        return Double.compare(twoTuple.price, price) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = offset;
        temp = Double.doubleToLongBits(price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "{" +
                "offset=" + offset +
                ", price=" + price +
                '}';
    }
}
