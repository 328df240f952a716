// Stand-in for the Underlying record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

/**
 * The Underlying record.
 */
public class UnderlyingRecord extends DataRecordImpl {
    private static final UnderlyingRecord INSTANCE = new UnderlyingRecord();

    private final int oVolatilityContainer;

    private UnderlyingRecord() {
        super("Underlying", false);
        oVolatilityContainer = objField("VolatilityContainer");
    }

    public static UnderlyingRecord getInstance() {
        return INSTANCE;
    }

    public VolatilityContainer getVolatilityContainer(RecordCursor cursor) {
        return (VolatilityContainer) cursor.getObj(oVolatilityContainer);
    }
}
