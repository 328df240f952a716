/*
 * Immutable value pairing a time with a funding or withdrawal type; equality and hashing use both
 * fields, so equal moments collapse in sets and maps.
 */
package com.fenvetro.toschart.portfolioperformance.api;

import org.jetbrains.annotations.NonNls;

/**
 * Cash funding or withdrawal at some time
 */
public class CashMoment {
    private final long time;
    private final CashOperationType type;

    public CashMoment(long time, CashOperationType type) {
        this.time = time;
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public CashOperationType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CashMoment that = (CashMoment) o;

        if (time != that.time)
            return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by XOR-ing its two halves, then mixes in the type with
        // the usual multiplier of 31; a null type makes this throw NullPointerException.
        int result = (int) (time ^ (time >>> 32));
        result = 31 * result + type.hashCode();
        return result;
    }

    @Override
    @NonNls
    public String toString() {
        return "CashMoment{" +
                "time=" + time +
                ", type=" + type +
                '}';
    }
}
