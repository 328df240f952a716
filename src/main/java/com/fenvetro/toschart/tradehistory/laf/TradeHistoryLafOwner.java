/*
 * Look-and-feel source for trade history painting; it adds the trade history colors and icons to
 * font, font-size conversion and component factory access.
 */
package com.fenvetro.toschart.tradehistory.laf;

import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;

public interface TradeHistoryLafOwner extends
    FontSizeConverterOwner,
    FontLafOwner,
    ComponentFactoryOwner {

    TradeHistoryLaf getTradeHistoryLaf();

}
