/*
 * Iterables that never end: of cycles through a source endlessly, re-iterating it each pass, and
 * withStart yields a start sequence once before cycling the second source. hasNext always returns
 * true, so callers must bound consumption themselves. For example, withStart([a, b], [x, y])
 * yields a, b, x, y, x, y and so on.
 */
package com.fenvetro.toschart.yaxis;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

final class Repeat<E> implements Iterable<E> {

    private final Iterable<E> toRepeat;

    private Repeat(Iterable<E> toRepeat) {
        this.toRepeat = toRepeat;
    }

    @Override
    @NotNull
    public Iterator<E> iterator() {
        return new RepeatingIterator();
    }

    private class RepeatingIterator implements Iterator<E> {

        private Iterator<E> delegate;

        RepeatingIterator() {
            delegate = toRepeat.iterator();
            // Fails early, because cycling an empty source could never produce an element. For
            // withStart this check runs only when the start sequence is exhausted.
            if (!delegate.hasNext()) {
                throw new IllegalArgumentException("Empty Iterator from Iterable: " + toRepeat);
            }
        }

        @Override
        public boolean hasNext() {
            return true;
        }

        @Override
        public E next() {
            if (!delegate.hasNext()) {
                // Each cycle asks the source for a fresh iterator.
                delegate = toRepeat.iterator();
            }
            return delegate.next();
        }
    }

    static <E> Iterable<E> of(Iterable<E> toRepeat) {
        return new Repeat<>(toRepeat);
    }

    static <E> Iterable<E> withStart(Iterable<E> start, Iterable<E> toRepeat) {
        return new WithStart<>(start, new Repeat<>(toRepeat));
    }

    private static class WithStart<E> implements Iterable<E> {

        private final Iterable<E> start;
        private final Repeat<E> loop;

        WithStart(Iterable<E> start, Repeat<E> loop) {
            this.start = start;
            this.loop = loop;
        }

        @Override
        @NotNull
        public Iterator<E> iterator() {
            return new Itr();
        }

        private class Itr implements Iterator<E> {

            private Iterator<E> delegate;

            {
                delegate = start.iterator();
            }

            @Override
            public boolean hasNext() {
                return true;
            }

            @Override
            public E next() {
                // Switches to the cycling part once the start sequence is exhausted; an empty
                // start switches on the first call.
                if (!delegate.hasNext()) {
                    delegate = loop.iterator();
                }
                return delegate.next();
            }
        }
    }
}
