/*
 * Immutable lookup key made of a symbol, a fundamentals field, and a period built from a time and
 * period type. Only create makes instances. No equals or hashCode is defined, so keys compare by
 * identity; the maps look data up by getSymbol() instead.
 */
package com.fenvetro.toschart.stockfundamentals.agent;

import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.toschart.stockfundamentals.model.StockFundamentalsPeriod;

public class StockFundamentalsSubscriptionKey {
    private String symbol;
    private HistoryField field;
    private StockFundamentalsPeriod period;

    public static StockFundamentalsSubscriptionKey create(String symbol, HistoryPeriodType periodType,
                                                          HistoryField field, long time) {
        StockFundamentalsSubscriptionKey key = new StockFundamentalsSubscriptionKey();
        key.symbol = symbol;
        key.field = field;
        // The period's isAnnual() later decides whether StockFundamentalsCurrentMap reads the
        // annual/current slots or only the quarterly slot.
        key.period = StockFundamentalsPeriod.create(time, periodType);

        return key;
    }

    private StockFundamentalsSubscriptionKey() {
    }

    public String getSymbol() {
        return symbol;
    }

    public HistoryField getHistoryField() {
        return field;
    }

    public StockFundamentalsPeriod getPeriod() {
        return period;
    }
}
