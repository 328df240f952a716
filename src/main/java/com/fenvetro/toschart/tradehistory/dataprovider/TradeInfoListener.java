/*
 * Receives, for one account, the current valid buy and sell executions after each update.
 */
package com.fenvetro.toschart.tradehistory.dataprovider;

import com.fenvetro.toschart.tradehistory.api.TradeInfo;

import java.util.Collection;

public interface TradeInfoListener {

    void onTradeInfoUpdate(int accountId, Collection<TradeInfo> buy, Collection<TradeInfo> sell);

}
