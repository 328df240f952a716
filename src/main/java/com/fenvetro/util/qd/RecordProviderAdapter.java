/*
 * Converts between record sources, single cursors and record providers, returning the input as is
 * when it already has the wanted type and otherwise wrapping or copying it.
 */
package com.fenvetro.util.qd;

import com.fenvetro.qd.ng.AbstractRecordProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.qd.ng.RecordSource;

public class RecordProviderAdapter {
    private RecordProviderAdapter() { }

    public static RecordProvider from(RecordSource source) {
        if (source instanceof RecordProvider) {
            return source;
        }

        // The wrapper reads the source lazily as the provider is drained.
        return new AbstractRecordProvider() {
            @Override
            public RecordMode getMode() {
                return source.getMode();
            }

            @Override
            public boolean retrieve(RecordSink sink) {
                return source.retrieve(sink);
            }
        };
    }

    public static RecordProvider from(RecordCursor cursor) {
        return new AbstractRecordProvider() {
            @Override
            public RecordMode getMode() {
                return cursor.getMode();
            }

            @Override
            public boolean retrieve(RecordSink sink) {
                // Each call appends the same cursor and reports false, so a caller that drains the
                // provider gets exactly one record.
                sink.append(cursor);
                return false;
            }
        };
    }

    public static RecordSource toRecordSource(RecordProvider provider) {
        if (provider instanceof RecordSource) {
            return (RecordSource) provider;
        }

        RecordBuffer buf = new RecordBuffer(provider.getMode());
        while (provider.retrieve(buf));
        return buf;
    }
}
