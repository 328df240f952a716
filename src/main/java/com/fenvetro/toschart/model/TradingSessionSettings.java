/*
 * Reads and writes three session flags: trading hours only, highlighting extended hours, and
 * starting aggregation at market open.
 */
package com.fenvetro.toschart.model;

public interface TradingSessionSettings {
    void setTradingHoursOnly(boolean tradingHoursOnly);

    boolean isTradingHoursOnly();

    void setHighlightExtendedHours(boolean highlightExtendedHours);

    boolean isHighlightExtendedHours();

    boolean isStartAggregationAtMarketOpen();

    void setStartAggregationAtMarketOpen(boolean startAggregationAtMarketOpen);
}
