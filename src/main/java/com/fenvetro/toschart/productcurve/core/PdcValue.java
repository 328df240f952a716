/*
 * Immutable text, state and numeric value for one product curve point, compared and hashed by all
 * three.
 */
package com.fenvetro.toschart.productcurve.core;

import com.fenvetro.toschart.facade.productcurve.CurvePointState;

import java.util.Objects;

/**
 * Represents a value for the product curve indicator.
 * This class simply encapsulates the concept of value/state/text over a product curve point.
 *
 */
public class PdcValue {
    private final String text;
    private final CurvePointState state;
    private final double value;

    public PdcValue(String text, CurvePointState state, double value) {
        // Null text or state is rejected here, which lets equals and hashCode dereference them
        // without null checks.
        this.text = Objects.requireNonNull(text);
        this.state = Objects.requireNonNull(state);
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public double getValue() {
        return value;
    }

    public CurvePointState getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PdcValue pdcValue = (PdcValue) o;

        // Double.compare makes NaN equal to NaN, keeping equals consistent with the bit-based hash
        // below.
        if (Double.compare(pdcValue.value, value) != 0) return false;
        if (!text.equals(pdcValue.text)) return false;
        return state == pdcValue.state;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = text.hashCode();
        result = 31 * result + state.hashCode();
        temp = Double.doubleToLongBits(value);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
