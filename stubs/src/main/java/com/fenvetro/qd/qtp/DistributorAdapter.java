// Stand-in for the QD distributor adapter of the market-data platform.
package com.fenvetro.qd.qtp;

import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;

/**
 * Passes data received over a connection to a distributor of the collector.
 */
public class DistributorAdapter extends MessageConsumerAdapter {
    private final QDDistributor distributor;

    public DistributorAdapter(QDDistributor distributor) {
        this.distributor = distributor;
    }

    public QDDistributor getDistributor() {
        return distributor;
    }

    @Override
    protected void processData(DataIterator iterator, MessageType message) {
        RecordBuffer buffer = new RecordBuffer(RecordMode.FLAGGED_DATA);
        buffer.processData(iterator);
        distributor.process(buffer);
    }

    /**
     * Makes a distributor adapter per connection.
     */
    public static class Factory {
        private final QDCollector collector;

        public Factory(QDCollector collector) {
            this.collector = collector;
        }

        public DistributorAdapter createAdapter() {
            return new DistributorAdapter(collector.distributorBuilder().build());
        }
    }
}
