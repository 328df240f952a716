/*
 * Object sequence that can overwrite its tail from an index and be emptied.
 */
package com.fenvetro.toschart.core.dataprovider;

public interface MutableObjectSeq<T> extends ObjectSeq<T> {

    void addTillEnd(int index, T... newValues);

    void clear();
}
