/*
 * Base for object keys, holding an unchecked Class<T>; equality stays identity-based.
 */
package com.fenvetro.toschart.core.model.item;

abstract class ObjectKey<T> {
    private final Class<T> clazz;

    @SuppressWarnings("unchecked")
    public ObjectKey(Class<?> clazz) {
        this.clazz = (Class<T>) clazz;
    }

    public Class<T> getClazz() {
        return clazz;
    }
}
