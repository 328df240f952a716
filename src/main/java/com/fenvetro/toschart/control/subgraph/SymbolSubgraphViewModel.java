/*
 * Price-subgraph view that builds one absolute Y model a single time and carries a zero line built
 * from the symbol indicator. Its updateYAxises runs once, inside the base constructor; the
 * initialized field has no initializer, so it keeps its true value after construction and later
 * calls change nothing. Closing the view also closes the zero line.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.SymbolIndicator;
import com.fenvetro.toschart.core.ZeroLine;

import java.util.List;

public class SymbolSubgraphViewModel extends SubgraphViewModel {

    private boolean initialized;

    /**
     * Initialized after the base constructor returns, when the context and the base indicator are
     * already set.
     */
    private final ZeroLine zeroLine = new ZeroLine(getContext(), (SymbolIndicator)getBaseIndicator());

    public SymbolSubgraphViewModel(int index, ChartContext context, SymbolSubgraphModel storeableModel, List<Indicator> volumeIndicators) {
        super(index, context, storeableModel, volumeIndicators);
    }

    public SymbolSubgraphViewModel(int index, ChartContext context, SubgraphStorableModel storableModel) {
        super(index, context, storableModel);
    }

    @Override
    public boolean isPriceSubgraph() {
        return true;
    }

    public ZeroLine getZeroLine() {
        return zeroLine;
    }

    @Override
    protected void updateYAxises() {
        if (initialized)
            return;
        initialized = true;
        yModel = getContext().createYModel(false);
        leftYModel = yModel;
    }

    @Override
    void onClose() {
        super.onClose();
        zeroLine.close();
    }
}
