/*
 * Returns one stored double for every index, NaN until setValue; the volatile field makes each
 * write visible to other threads.
 */
package com.fenvetro.toschart.core.dataprovider;

/**
 * Потокобезопасный класс для хранения константного значения
 */
public class ConstantDoubleSeq implements DoubleSeq {

    private volatile double value = Double.NaN;

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public double getValue(int index) {
        return value;
    }
}
