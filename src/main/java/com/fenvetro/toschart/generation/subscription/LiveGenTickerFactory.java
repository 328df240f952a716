/*
 * A ticker factory that hands each non-empty ticker output buffer to the given consumer and then
 * clears it.
 */
package com.fenvetro.toschart.generation.subscription;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordConsumer;
import com.fenvetro.toschart.aggregate.ticker.AbstractTickerFactory;

class LiveGenTickerFactory extends AbstractTickerFactory {
    private final RecordConsumer recordConsumer;

    LiveGenTickerFactory(RecordConsumer recordConsumer) {
        this.recordConsumer = recordConsumer;
    }

    @Override
    protected void processDataIfExists(RecordBuffer output) {
        // Empty output is not forwarded, and clearing after processing keeps records from being
        // passed on twice by a later call.
        if (!output.isEmpty()) {
            recordConsumer.process(output);
            output.clear();
        }
    }
}
