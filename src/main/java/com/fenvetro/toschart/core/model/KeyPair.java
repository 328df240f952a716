/*
 * Pairs a read-only and a read-write Key under one name and one default factory. KeyedModel stores
 * one value per name, calls createDefault when none is stored, and checks deserialized values
 * against both classes.
 */
package com.fenvetro.toschart.core.model;

import org.jetbrains.annotations.NonNls;

public abstract class KeyPair<RO, RW extends RO> {

    private final String name;
    private final Class<? extends RW> readWriteClass;
    private final Class<? extends RO> readOnlyClass;
    private final Key<RO> readOnly;
    private final Key<RW> readWrite;

    protected KeyPair(@NonNls String name, Class<? extends RO> readOnlyClass,
            Class<? extends RW> readWriteClass) {
        this.name = name;
        this.readWriteClass = readWriteClass;
        this.readOnlyClass = readOnlyClass;
        // Both keys point back to this pair, so either key reaches the same stored value in a
        // KeyedModel.
        this.readOnly = new Key<>(this);
        this.readWrite = new Key<>(this);
    }

    /**
     * KeyedModel calls this once for a name that has no value yet, and stores the result.
     */
    protected abstract RW createDefault();

    final String getName() {
        return name;
    }

    final Class<? extends RO> getReadOnlyClass() {
        return readOnlyClass;
    }

    final Class<? extends RW> getReadWriteClass() {
        return readWriteClass;
    }

    public final Key<RO> getReadOnlyKey() {
        return readOnly;
    }

    public final Key<RW> getReadWriteKey() {
        return readWrite;
    }

    /**
     * Keys can be created only by KeyPair, and they carry nothing but their parent. KeyedModel
     * compares parents by identity to find binding conflicts.
     */
    public static final class Key<T> {

        /**
         * Suppressed unchecked
         * because this field is used for comparing with other field only
         * and has no dependecy with generic
         */
        @SuppressWarnings("unchecked") private final KeyPair parent;

        @SuppressWarnings("unchecked") private Key(KeyPair parent) {
            this.parent = parent;
        }

        KeyPair getPair() {
            return parent;
        }

    }

    @SuppressWarnings("QuestionableName")
    @NonNls
    @Override
    public String toString() {
        return "KeyPair{"
                + "readOnlyClass=" + readOnlyClass
                + ", readWriteClass=" + readWriteClass
                + ", name='" + name + '\''
                + '}';
    }
}
