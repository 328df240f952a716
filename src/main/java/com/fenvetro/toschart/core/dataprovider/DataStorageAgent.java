/*
 * Lets one owner bind providers into a shared storage by key; in SimpleAllDataStorage, clear and
 * close remove only the bindings made through the same agent.
 */
package com.fenvetro.toschart.core.dataprovider;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public interface DataStorageAgent extends Closeable {

    void bind(DoubleKey key, DoubleSeq provider);

    <T> void bind(ItemObjectKey<T> key, MutableObjectSeq<T> provider);

    <T> void bind(CommonObjectKey<T> key, MutableObjectHolder<T> holder);

    void clear();
}
