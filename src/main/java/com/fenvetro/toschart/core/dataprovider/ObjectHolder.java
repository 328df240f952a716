/*
 * Single unindexed value source, used for common objects.
 */
package com.fenvetro.toschart.core.dataprovider;

public interface ObjectHolder<T> {

    T getValue();
}
