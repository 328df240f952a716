/*
 * Anchors every bubble role (top, bottom, open and close) to one value key, because the chart has
 * one value per item. The key is final, so listener registration returns a no-op closeable and the
 * change event does nothing.
 */
package com.fenvetro.toschart.fundamentals;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;

public class FundamentalsChartAnchorKeyProvider implements AnchorKeyProvider {

    private final DoubleKey valueKey;

    public FundamentalsChartAnchorKeyProvider(DoubleKey valueKey) {
        this.valueKey = valueKey;
    }

    @Override
    public DoubleKey getTopAnchorKey() {
        return valueKey;
    }

    @Override
    public DoubleKey getBottomAnchorKey() {
        return valueKey;
    }

    @Override
    public DoubleKey getCloseAnchorKey() {
        return valueKey;
    }

    @Override
    public DoubleKey getOpenAnchorKey() {
        return valueKey;
    }

    @Override
    public Closeable addListener(ModelListener<String> listener) {
        // The listener is never kept or called; the returned closeable does nothing.
        return () -> {};
    }

    @Override
    public void fireChartChangedEvent() {

    }

}
