package com.fenvetro.toschart.utils.collections;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * An ordered list that can only be read: elements by index, the size, iteration in index order.
 */
public interface ReadOnlyList<T> extends Iterable<T> {

    T get(int index);

    int size();

    default boolean isEmpty() {
        return size() == 0;
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }
}
