/*
 * Direction of a trade, which TradeInfo derives from the sign of its quantity.
 */
package com.fenvetro.toschart.tradehistory.api;

public enum TradeType {
    BUY, SELL
}
