// Stand-in for the record kinds of the platform's QD scheme.
package com.fenvetro.tos.qdext;

/**
 * The kind of a record of the platform's scheme.
 */
public enum MarketFieldRecord {
    MARKET,
    TRADE_HISTORY,
    CANDLE,
    OPTION_HISTORY,
    CORPORATE_ACTION,
    OTHER
}
