/*
 * Builds QD subscription filters by parsing text specs against the Thinkorswim data scheme. A
 * record filter is a colon followed by the record name, several record filters are joined with OR,
 * and the chart filters join the chart record filter with a symbol spec by AND.
 */
package com.fenvetro.toschart.util;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDFilter;
import com.fenvetro.qd.kit.CompositeFilters;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.ChartRecord;

public class SubscriptionFilterUtils {

    public static final DataScheme DATA_SCHEME = ThinkorswimDataScheme.getInstance();

    private SubscriptionFilterUtils() {}

    /** Creates single record filter. */
    private static QDFilter createSingleRecordFilter(DataRecord tradeRecord) {
        // For a record named Trade the spec is ":Trade".
        return CompositeFilters.valueOf(":" + tradeRecord.getName(), DATA_SCHEME);
    }

    /** Creates QD complex {@link QDFilter} from array of {@link DataRecord} objects. */
    public static QDFilter createRecordFilter(DataRecord ... dataRecords) {
        // dataRecords must not be empty: reading the first element of a zero-length array throws
        // ArrayIndexOutOfBoundsException.
        QDFilter result = createSingleRecordFilter(dataRecords[0]);
        if(dataRecords.length ==1)
        {
            return result;
        }
        for (int i = 1; i < dataRecords.length; i++) {
            // Filters nest to the left, so records A, B, C give or(or(A, B), C).
            result = CompositeFilters.makeOr(result,
                            createSingleRecordFilter(dataRecords[i]));
        }
        return result;
    }

    /** Creates filter for requested single {@code symbol}. */
    public static QDFilter createChartSymbolFilter(String symbol) {
        return CompositeFilters.makeAnd(
                createSingleRecordFilter(ChartRecord.getInstance()),
                CompositeFilters.valueOf(symbol, DATA_SCHEME)
        );
    }

    /** Creates filter for requested symbol {@code prefix}. */
    public static QDFilter createChartGroupFilter(String symbolPrefix) {
        // An asterisk is appended to the prefix and passed as the symbol spec, so prefix "AB"
        // becomes "AB*".
        return createChartSymbolFilter(symbolPrefix + "*");
    }

}
