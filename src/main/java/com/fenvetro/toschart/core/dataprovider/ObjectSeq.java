/*
 * Read access to objects by index; the implementations here return null where no value exists.
 */
package com.fenvetro.toschart.core.dataprovider;

public interface ObjectSeq<T> {

    T getValue(int index);
}
