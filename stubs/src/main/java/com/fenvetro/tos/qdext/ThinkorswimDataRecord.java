// Stand-in for the record interface of the platform's QD scheme.
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataRecord;

/**
 * A record of the platform's scheme with its kind and aggregation period.
 */
public interface ThinkorswimDataRecord extends DataRecord {
    MarketFieldRecord getRecordType();

    /**
     * Aggregation period in milliseconds; 0 for records that are not aggregated.
     */
    long getAggregationPeriod();
}
