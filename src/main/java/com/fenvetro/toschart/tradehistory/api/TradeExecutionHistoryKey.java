/*
 * Names the buy and sell trade lists that a chart item can carry; each constant holds its own
 * ItemObjectKey for binding and lookup.
 */
package com.fenvetro.toschart.tradehistory.api;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;

import java.util.Collections;
import java.util.List;

public enum TradeExecutionHistoryKey {
    BUY, SELL;

    private final ItemObjectKey<List<TradeInfo>> key = new ItemObjectKey<>(Collections.<TradeInfo>emptyList().getClass());

    public ItemObjectKey<List<TradeInfo>> getKey() {
        return key;
    }
}
