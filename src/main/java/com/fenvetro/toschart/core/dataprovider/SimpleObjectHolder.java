package com.fenvetro.toschart.core.dataprovider;

/**
 * A {@link MutableObjectHolder} that keeps one value in a field; it starts empty (null) or with
 * the value given to the constructor.
 */
public class SimpleObjectHolder<T> implements MutableObjectHolder<T> {

    private volatile T value;

    public SimpleObjectHolder() {
    }

    public SimpleObjectHolder(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return value;
    }

    /**
     * @return the value held before
     */
    @Override
    public T putValue(T value) {
        T old = this.value;
        this.value = value;
        return old;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
