/*
 * Typed object key; the copy constructor yields a new identity-compared key with the same class.
 */
package com.fenvetro.toschart.core.model.item;

public class ItemObjectKey<T> extends ObjectKey<T> {

    public ItemObjectKey(Class<?> clazz) {
        super(clazz);
    }

    public ItemObjectKey(ItemObjectKey<T> key){
        this(key.getClazz());
    }
}
