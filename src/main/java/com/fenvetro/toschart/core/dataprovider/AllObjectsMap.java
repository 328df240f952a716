/*
 * Maps item object keys to mutable object sequences. The generic put and get tie each sequence's
 * type parameter to its key's, so callers get typed sequences back from an untyped map.
 */
package com.fenvetro.toschart.core.dataprovider;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AllObjectsMap {

    private final Map<ItemObjectKey<?>, MutableObjectSeq<?>> map = new HashMap<>();

    public <T> void put(ItemObjectKey<T> key, MutableObjectSeq<T> seq) {
        map.put(key, seq);
    }

    @SuppressWarnings("unchecked")
    public <T> MutableObjectSeq<T> get(ItemObjectKey<T> key) {
        // The unchecked cast matches because put only accepts a sequence of the key's type, and
        // putAll copies entries that were added the same way.
        return (MutableObjectSeq<T>) map.get(key);
    }

    public void putAll(AllObjectsMap objectsMap) {
        //noinspection SuspiciousMethodCalls
        map.putAll(objectsMap.map);
    }

    public void removeAll(AllObjectsMap objectsMap) {
        //noinspection SuspiciousMethodCalls
        map.keySet().removeAll(objectsMap.map.keySet());
    }

    public Collection<MutableObjectSeq<?>> values() {
        return map.values();
    }
}
