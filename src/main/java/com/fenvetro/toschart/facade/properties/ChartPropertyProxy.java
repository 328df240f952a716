package com.fenvetro.toschart.facade.properties;

/**
 * Wrapper for a single property value.
 *
 * @param <T> type of property value
 * @deprecated
 */
@Deprecated
public interface ChartPropertyProxy<T> {
    void setValue(T value);

    T getValue();
}
