/*
 * Serves trade history settings and tells listeners when trade execution display is toggled. It
 * does not subscribe to setting changes. Instead it compares the current flag with the last value
 * it saw whenever isShowTradeHistory is called, and fires SHOW_CHANGE on a difference, so
 * listeners hear of a toggle only when that method is next called.
 */
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.tradehistory.model.SettingsChangeEvent;
import com.fenvetro.toschart.tradehistory.model.TradeHistoryMixinModel;

public class TradeHistorySettings implements TradeHistoryMixinModel {

	private final ListenersHandler<SettingsChangeEvent> listeners = new ListenersHandler<SettingsChangeEvent>();

	private final ChartContext context;

	/**
	 * The value is seeded in the constructor, so the first call fires only if the flag changed
	 * after construction.
	 */
	private boolean lastShowTradeExecution;

	public TradeHistorySettings(ChartContext context) {
		this.context = context;
		lastShowTradeExecution = context.getCommonStyleSettings().isShowTradeExecution();
	}

	@Override
	public boolean isShowTradeHistory() {
		boolean current = context.getCommonStyleSettings().isShowTradeExecution();
		if (current != lastShowTradeExecution) {
			lastShowTradeExecution = current;
			// Listeners run before the new value is returned to the caller.
			listeners.fireEvent(SettingsChangeEvent.SHOW_CHANGE);
		}
		return current;
	}

	@Override
	public Closeable addSettingsChangeListener(ModelListener<SettingsChangeEvent> listener) {
		return listeners.addListener(listener);
	}

	@Override
	public DoubleKey getBuyAnchorKey() {
		// Buy markers are anchored to the bottom anchor key and sell markers to the top one.
		return context.getAnchorKeyProvider().getBottomAnchorKey();
	}

	@Override
	public DoubleKey getSellAnchorKey() {
		return context.getAnchorKeyProvider().getTopAnchorKey();
	}
}
