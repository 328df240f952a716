package com.fenvetro.toschart.util;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

import java.util.OptionalDouble;

public class UnderlyingRecordUtil {
    private static final UnderlyingRecord UNDERLYING_RECORD = UnderlyingRecord.getInstance();

    private UnderlyingRecordUtil() {
    }

    /**
     * Extracts volatility index from {@link UnderlyingRecord}
     *
     * @param cursor - underlying record containing volatility container
     * @return OptionalDouble.empty if cursor doesn't contain volatility container
     * or volatility index is NaN or infinite
     */
    public static OptionalDouble extractVolatilityIndex(RecordCursor cursor) {
        // Checked only when assertions are enabled; otherwise a cursor of another record reaches
        // the getter unchecked.
        assert cursor.getRecord() instanceof UnderlyingRecord;
        VolatilityContainer volatilityContainer = UNDERLYING_RECORD.getVolatilityContainer(cursor);
        if (volatilityContainer == null) {
            // A missing container and a non-finite index give the same empty result.
            return OptionalDouble.empty();
        } else {
            final double volatilityIndex = volatilityContainer.getVolatilityIndex();
            // NaN and both infinities are mapped to empty, so a present value is always finite.
            if (!Double.isNaN(volatilityIndex) && !Double.isInfinite(volatilityIndex)) {
                return OptionalDouble.of(volatilityIndex);
            } else {
                return OptionalDouble.empty();
            }
        }
    }
}
