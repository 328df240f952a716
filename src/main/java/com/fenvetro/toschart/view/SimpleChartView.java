/*
 * Specializes ChartView by supplying the y-axis choosing logic for each subgraph. Each call builds
 * a new SimpleYAxisChoosingLogic for the given model. All of them share the tick size source and
 * formatter passed to the constructor, and use the inherited DEFAULT_OFFSET.
 */
package com.fenvetro.toschart.view;

import com.fenvetro.toschart.base.SimpleYAxisChoosingLogic;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.ticksize.CurrentTickSize;

import java.util.List;

/**
 * Simple chart view.
 * Using the simplest y range calculation logic.
 */
public class SimpleChartView<I extends IndicatorModel, L> extends ChartView<I, L> {
    private final CurrentTickSize currentTickSize;
    private final ChartFormatter formatter;

    /**
     * The tick size and formatter are only stored here and are used whenever
     * createYAxisChoosingLogic is called; the other arguments go to ChartView.
     */
    public SimpleChartView(SubgraphFactory<I, ?, L> subgraphFactory, WarningsStorage warningsStorage,
                           List<WholeComponentMixin<L>> wholeComponentMixins, CurrentTickSize currentTickSize,
                           ChartFormatter formatter) {
        super(subgraphFactory, warningsStorage, wholeComponentMixins);
        this.currentTickSize = currentTickSize;
        this.formatter = formatter;
    }

    protected MutableYAxisChoosingLogic createYAxisChoosingLogic(SubgraphModel<I> model) {
        return new SimpleYAxisChoosingLogic(model, currentTickSize, formatter, DEFAULT_OFFSET);
    }
}
