/*
 * Selects the elements of an iterable whose runtime class is a given class or one of its
 * subclasses, and offers the result as a lazy iterable, a stream, or a copied list. The list
 * helpers run the lazy filter once and copy what it yields.
 */
package com.fenvetro.toschart.utils.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class Iterables {

    private Iterables() {
    }

    public static <T> Iterable<T> filterByClass(final Iterable<?> sourceIterable, final Class<T> clazz) {
        // Nothing is read here; each call to iterator() on the result starts a new pass over a
        // fresh source iterator.
        return () -> new FilterableByClassIterator<>(sourceIterable.iterator(), clazz);
    }

    /**
     * Consider to use {@link java.util.stream.Stream#filter(java.util.function.Predicate)} directly when use this method
     *
     * @param sourceIterable
     * @param clazz
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> Stream<T> streamByClass(Iterable<?> sourceIterable, Class<T> clazz) {
        // Sequential stream; the cast is unchecked but holds because only elements passing the
        // class test reach it.
        return StreamSupport.stream(sourceIterable.spliterator(), false).
            filter(p -> clazz.isAssignableFrom(p.getClass())).
            map(p -> (T)p);
    }

    public static <T> List<T> filterToList(final Iterable<?> iterable, final Class<T> clazz) {
        return toList(filterByClass(iterable, clazz));
    }

    public static <T> ReadOnlyList<T> filterToReadOnlyList(final Iterable<?> iterable, final Class<T> clazz) {
        return toReadOnlyList(filterByClass(iterable, clazz));
    }

    public static <T> List<T> toList(Iterable<T> iterable) {
        List<T> result = null;
        for (T element : iterable) {
            if (result == null) {
                result = new ArrayList<>();
            }
            result.add(element);
        }
        // With no elements the shared immutable empty list is returned, so only a non-empty result
        // can be modified by the caller.
        return result == null ? Collections.<T>emptyList() : result;
    }

    public static <T> ReadOnlyList<T> toReadOnlyList(Iterable<T> iterable) {
        return new ReadOnlyArrayList<>(toList(iterable));
    }

}
