/*
 * Object holder whose value can be replaced; CalculationData clears it by putting null.
 */
package com.fenvetro.toschart.core.dataprovider;

public interface MutableObjectHolder<T> extends ObjectHolder<T> {

    T putValue(T value);
}
