/*
 * The generic counterpart of DoubleData: an ItemObjectKey typed to T plus a varargs array of T,
 * kept and returned without copying.
 */
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public class ObjectData<T> {
    private final ItemObjectKey<T> key;
    private final T[] values;

    public ObjectData(ItemObjectKey<T> key, T... values) {
        this.key = key;
        this.values = values;
    }

    public ItemObjectKey<T> getKey() {
        return key;
    }

    public T[] getValues() {
        return values;
    }
}
