/*
 * Chart model view for trade history: the show flag, settings-change listening, and the keys of
 * the anchor values for buy and sell pills.
 */
package com.fenvetro.toschart.tradehistory.model;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.item.DoubleKey;

public interface TradeHistoryMixinModel {

    boolean isShowTradeHistory();

    Closeable addSettingsChangeListener(ModelListener<SettingsChangeEvent> listener);

    DoubleKey getBuyAnchorKey();

    DoubleKey getSellAnchorKey();

}
