package com.fenvetro.util.qd;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helpers for reading a {@link RecordSource}.
 */
public final class RecordSourceUtil {

    private RecordSourceUtil() {
    }

    /**
     * Views the records that remain in the source as an iterable. Iterating reads the source: each record is
     * returned once, and the cursor of a record is valid only until the next one is read.
     */
    public static Iterable<RecordCursor> iterableFrom(RecordSource source) {
        return () -> new Iterator<RecordCursor>() {
            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public RecordCursor next() {
                RecordCursor cursor = source.next();
                if (cursor == null) {
                    throw new NoSuchElementException();
                }
                return cursor;
            }
        };
    }
}
