/*
 * Paints the plot area of a subgraph: a background fill, the line series and, when the model's
 * plot type is AREA, an area series, and it feeds the y-axis range from each indicator's values.
 * createBufferLayerPainters builds a prioritized set of painters per call, reading the plot type
 * at that time. Each PlotPainter walks all indicators and draws only the plots whose type equals
 * its own, using its own line painter for LINE, the shared AREA entry of PAINTERS for plain areas
 * and GRADIENT_PAINTER when the model asks for a gradient.
 */
package com.fenvetro.toschart.tvchart;

import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.painter.PaletteFillPainter;
import com.fenvetro.toschart.simplechart.models.PlotType;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.simplechart.painters.SimpleAreaPainter;
import com.fenvetro.toschart.thinkscript.painter.plot.SimpleLinePainter;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class TvChartMixin<L extends TvChartLaf> extends SubgraphMixin<SinglePlotIndicatorModel,L> {
    /**
     * This map is static and shared by every instance. Each constructor overwrites the LINE entry,
     * so PlotPainter draws LINE with its own painter bound to its model instead of this entry.
     */
    private static final Map<PlotType, DataSequencePainter<TvChartLaf,SimplePlotModel>> PAINTERS = new EnumMap<>(PlotType.class);
    /**
     * Gradient variant of the area painter, chosen over the AREA entry of PAINTERS whenever the
     * model's isWithGradient is true.
     */
    private static final DataSequencePainter<TvChartLaf,SimplePlotModel> GRADIENT_PAINTER;

    private final TvChartModel model;

    static {
        PAINTERS.put(PlotType.AREA, new SimpleAreaPainter<>(SimpleColorConverter.converter()));
        GRADIENT_PAINTER = new SimpleAreaPainter<>(SimpleColorConverter.converter(), true);
    }

    public TvChartMixin(TvChartModel model) {
        this.model = model;
        // The width supplier is read at paint time and never goes below 2, e.g. a setting of 1
        // draws at 2 and a setting of 3 at 3.
        PAINTERS.put(PlotType.LINE, new SimpleLinePainter<>(SimpleColorConverter.converter(),
                () -> Math.max(model.getAppearanceSettings().getPlotLineWidth(), 2)));
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<SinglePlotIndicatorModel> subgraphModel,
                                                                                              ConvertersAndFormatters cf)
    {
        Set<Prioritized<? extends BackgroundPainter<? super L>>> result = new HashSet<>();

        result.add(Prioritized.create(0,new PaletteFillPainter(()->model.getAppearanceSettings().getPlotBackgroundColor())));
        result.add(Prioritized.create(1000,new PlotPainter(subgraphModel,cf,model, PlotType.LINE)));
        // The line painter is always added; an area painter exists only when the current plot type
        // is AREA, so a type change needs a new call here.
        if (model.getAppearanceSettings().getPlotType() == PlotType.AREA) {
            result.add(Prioritized.create(999,new PlotPainter(subgraphModel,cf,model, PlotType.AREA)));
        }

        return result;
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, Set<SinglePlotIndicatorModel> indicators, VisibleChartData visibleData, ChartData chartData, TimeAxisConverter timeConverter, L laf) {
        // Each plot's values key is read over the visible data, so the y range covers every
        // plotted series, line and area alike.
        indicators.stream()
                .map(SinglePlotIndicatorModel::getPlot)
                .forEach(plot -> BaseDataSequencePainter.fillAccumulatorByKey(result, plot.getValuesKey(), visibleData));
    }

    /**
     * Paints one plot type for every SinglePlotIndicatorModel of the subgraph; the indicator list
     * is captured at construction, so a rebuilt subgraph needs new painters.
     */
    private static class PlotPainter implements BackgroundPainter<TvChartLaf> {
        private final ReadOnlyList<SinglePlotIndicatorModel> indicators;
        private final ConvertersAndFormatters cf;
        private final XAxisConverter xConverter;
        private final TvChartModel model;
        private final PlotType plotType;
        /**
         * Per-instance line painter whose width supplier follows this painter's model.
         */
        private final DataSequencePainter<TvChartLaf,SimplePlotModel> linePainter;

        PlotPainter(SubgraphModel<SinglePlotIndicatorModel> subgraph, ConvertersAndFormatters cf, TvChartModel model,
                    PlotType type) {
            this.cf = cf;
            this.xConverter = cf.getXConverter();
            this.indicators = subgraph.getIndicatorsByClass(SinglePlotIndicatorModel.class);
            this.model = model;
            this.plotType = type;
            this.linePainter = new SimpleLinePainter<>(SimpleColorConverter.converter(),
                    () -> Math.max(model.getAppearanceSettings().getPlotLineWidth(), 2));
        }

        @Override
        public void paint(ChartGraphics<? extends TvChartLaf> g, VisibleChartData data) {
            for (SinglePlotIndicatorModel indicator : indicators) {
                // Converter and formatter are looked up per indicator, so each plot is scaled by
                // its own y axis.
                YAxisConverter yConverter = cf.getYConverter(indicator);
                ChartFormatter yFormatter = cf.getYFormatter(indicator);
                SimplePlotModel plot = indicator.getPlot();

                for (PlotType type : plot.getPlotTypes()) {
                    if (type != plotType) {
                        continue;
                    }
                    // The gradient flag is checked on each paint, so toggling it changes the area
                    // style without rebuilding painters.
                    if (plotType == PlotType.AREA && model.getAppearanceSettings().isWithGradient()) {
                        GRADIENT_PAINTER.paintBackground(g, plot, data, xConverter, yConverter, yFormatter);
                    } else {
                        // Only LINE and AREA reach this point; LINE uses this painter's own line painter.
                        DataSequencePainter<TvChartLaf,SimplePlotModel> painter =
                                type == PlotType.LINE ? linePainter : PAINTERS.get(type);
                        painter.paintBackground(g, plot, data, xConverter, yConverter, yFormatter);
                    }
                }
            }
        }
    }
}
