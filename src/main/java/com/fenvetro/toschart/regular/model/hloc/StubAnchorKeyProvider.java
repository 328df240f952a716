/*
 * Singleton provider that always anchors on the fixed high, low, close and open keys from
 * SymbolUtil and keeps no listeners: addListener stores nothing and returns a handle whose close
 * does nothing, and fireChartChangedEvent has no effect.
 */
package com.fenvetro.toschart.regular.model.hloc;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.model.SymbolUtil;

public enum StubAnchorKeyProvider implements AnchorKeyProvider {

	INSTANCE;

	@Override
	public DoubleKey getTopAnchorKey() {
		return SymbolUtil.HIGH;
	}

	@Override
	public DoubleKey getBottomAnchorKey() {
		return SymbolUtil.LOW;
	}

	@Override
	public DoubleKey getCloseAnchorKey() {
		return SymbolUtil.CLOSE;
	}

	@Override
	public DoubleKey getOpenAnchorKey() {
		return SymbolUtil.OPEN;
	}

	@Override
	public Closeable addListener(ModelListener<String> listener) {
		return () -> {};
	}

	@Override
	public void fireChartChangedEvent() {

	}
}
