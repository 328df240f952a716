/*
 * Chart view for FRED data whose y-axis logic supports scaling. It keeps the formatter, tick-size
 * source and y-axis model key handed over by FredChartBuilder, and uses them when the base
 * ChartView asks for y-axis choosing logic.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.fred.chart.model.FredIndicatorModel;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.view.ChartView;
import com.fenvetro.toschart.yaxis.YAxisChoosingLogicWithScaling;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;

import java.util.List;

public class FredChartView extends ChartView<FredIndicatorModel, FredLookAndFeel> {
    private final ChartFormatter formatter;
    private final CurrentTickSize currentTickSize;
    private final KeyPair.Key<YAxisSubgraphModel> yModelKey;

    public FredChartView(SubgraphFactory<FredIndicatorModel, ?, FredLookAndFeel> subgraphFactory,
                         List<WholeComponentMixin<FredLookAndFeel>> wholeComponentMixins,
                         ChartFormatter formatter,
                         KeyPair.Key<YAxisSubgraphModel> yModelKey,
                         CurrentTickSize tickSizeProvider) {
        // Each view gets its own new warnings storage.
        super(subgraphFactory, new WarningsStorage(), wholeComponentMixins);
        this.formatter = formatter;
        this.yModelKey = yModelKey;
        currentTickSize = tickSizeProvider;
    }

    @Override
    protected MutableYAxisChoosingLogic createYAxisChoosingLogic(SubgraphModel<FredIndicatorModel> model) {
        // Built for each subgraph model; tick size and formatter come from the same precision
        // calculator, so axis steps match the displayed digits.
        return new YAxisChoosingLogicWithScaling(model, currentTickSize, formatter, 10, yModelKey);
    }
}
