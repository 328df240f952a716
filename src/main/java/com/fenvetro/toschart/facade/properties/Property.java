/*
 * Generic read, default and write access to one typed setting.
 */
package com.fenvetro.toschart.facade.properties;

public interface Property<T> {
    T getValue();
    T getDefaultValue();
    void setValue(T value);
}
