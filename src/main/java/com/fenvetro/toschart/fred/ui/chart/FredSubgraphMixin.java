/*
 * Subgraph mixin that draws the FRED plot and sets the y range. It supplies the buffer-layer
 * painters (background fill, recession shading and the plot) and fills the y-data accumulator from
 * each indicator's HLOC model. The painters read the chart model when they draw, so setting
 * changes need only a buffer repaint.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.fred.chart.model.FredHlocModel;
import com.fenvetro.toschart.fred.chart.model.FredIndicatorModel;
import com.fenvetro.toschart.fred.chart.painters.FredPlotPainter;
import com.fenvetro.toschart.fred.chart.painters.FredRecessionPainter;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartModel;
import com.fenvetro.toschart.regular.painter.PaletteFillPainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.util.HashSet;
import java.util.Set;

class FredSubgraphMixin extends SubgraphMixin<FredIndicatorModel, FredLookAndFeel> {
    private final FredChartModel chartModel;

    FredSubgraphMixin(FredChartModel chartModel) {
        this.chartModel = chartModel;
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super FredLookAndFeel>>> createBufferLayerPainters(SubgraphModel<FredIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        // A HashSet is enough because the painters' relative order comes from their priorities,
        // not from insertion order.
        Set<Prioritized<? extends BackgroundPainter<? super FredLookAndFeel>>> result = new HashSet<>();
        // Priorities 0 for fill, 300 for recession shading and 1000 for the plot set the painters'
        // relative order.
        result.add(Prioritized.create(1000, new FredPlotPainter(subgraphModel, converters)));
        // The background colour is looked up on every paint, so it follows the current painting
        // settings.
        result.add(Prioritized.create(0, new PaletteFillPainter(() -> chartModel.getPaintingSettings().getBackgroundColor())));
        result.add(Prioritized.create(300, new FredRecessionPainter(chartModel, converters)));
        return result;
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, Set<FredIndicatorModel> indicators,
                                     VisibleChartData visibleChartData, ChartData chartData,
                                     TimeAxisConverter timeAxisConverter, FredLookAndFeel lafOwner) {
        // Uses the plot painter's own accumulation, so the y range covers exactly what is plotted;
        // an empty set adds nothing.
        for (FredIndicatorModel indicator : indicators) {
            FredHlocModel hlocModel = indicator.getHlocModel();
            FredPlotPainter.fillYDataAccumulator(result, hlocModel, visibleChartData, timeAxisConverter, lafOwner);
        }
    }
}
