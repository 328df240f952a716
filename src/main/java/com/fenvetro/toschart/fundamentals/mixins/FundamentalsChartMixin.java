/*
 * Connects a single-plot fundamentals chart subgraph to the chart framework. For buffered
 * background painting it supplies three painters, each tagged with a priority: a fill, a line
 * painter for each indicator's plot, and an initial-price line tied to the value key given at
 * construction. For y-axis scaling it feeds each indicator's visible plot values into the y
 * accumulator. The painters take their converters and formatters from the ConvertersAndFormatters
 * passed in.
 */
package com.fenvetro.toschart.fundamentals.mixins;

import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.core.model.item.DoubleKey;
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
import com.fenvetro.toschart.facade.painters.fill.SimpleFillPainter;
import com.fenvetro.toschart.fundamentals.laf.FundamentalsChartLaf;
import com.fenvetro.toschart.fundamentals.laf.FundamentalsChartLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.simplechart.painters.InitialPriceLinePainter;
import com.fenvetro.toschart.thinkscript.painter.plot.SimpleLinePainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class FundamentalsChartMixin extends SubgraphMixin<SinglePlotIndicatorModel, FundamentalsChartLafOwner> {
    /**
     * Initial-price line width in font-size units; the stroke builder converts it to pixels
     * through the owner's font-size converter.
     */
    private static final float INITIAL_PRICE_LINE_WIDTH = 0.1f;
    /**
     * One static line painter shared by every mixin instance and every indicator; it maps plot
     * colors with the simple color converter.
     */
    private static final SimpleLinePainter<Color, FundamentalsChartLafOwner, PlotPaintingSettings<Color>, SimplePlotModel>
            LINE_PAINTER = new SimpleLinePainter<>(SimpleColorConverter.converter());

    private final DoubleKey valueKey;
    private final FundamentalsChartLaf laf;

    public FundamentalsChartMixin(DoubleKey valueKey, FundamentalsChartLaf laf) {
        this.valueKey = valueKey;
        this.laf = laf;
    }

    /**
     * Builds a new painter set on each call; priorities 0, 401 and 1000 place the initial-price
     * line between the fill and the plot line.
     */
    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super FundamentalsChartLafOwner>>> createBufferLayerPainters(
            SubgraphModel<SinglePlotIndicatorModel> subgraphModel, ConvertersAndFormatters converters)
    {
        Set<Prioritized<? extends BackgroundPainter<? super FundamentalsChartLafOwner>>> result = new HashSet<>();
        result.add(Prioritized.create(0, SimpleFillPainter.INSTANCE));
        result.add(Prioritized.create(1000,
                new PlotPainter(subgraphModel, converters)));
        // Width comes from the FontSizeConverterOwner passed to the function, so the line follows
        // that owner's font-size conversion rather than a fixed pixel width.
        Function<FontSizeConverterOwner, Stroke> strokeBuilder = (converterOwner) ->
                new BasicStroke(converterOwner.getFontSizeConverter().convertFontSizeToPixels(INITIAL_PRICE_LINE_WIDTH));
        // The level color is read from the look and feel once here, so a painter set keeps the
        // color it was built with.
        BackgroundPainter<FundamentalsChartLafOwner> initialPricePainter =
                new InitialPriceLinePainter<>(valueKey, laf.getInitialPriceLevelColor(), converters, strokeBuilder);
        result.add(Prioritized.create(401,
                initialPricePainter));
        return result;
    }

    /**
     * Adds the visible values under each indicator's plot key to the accumulator, so the y range
     * spans every plot in the subgraph.
     */
    @Override
    public void fillYDataAccumulator(YDataAccumulator result,
            Set<SinglePlotIndicatorModel> indicators,
            VisibleChartData visibleData,
            ChartData chartData,
            TimeAxisConverter timeConverter,
            FundamentalsChartLafOwner laf)
    {
        indicators.stream()
                .map(SinglePlotIndicatorModel::getPlot)
                .forEach(plot -> BaseDataSequencePainter.fillAccumulatorByKey(result, plot.getValuesKey(), visibleData));
    }

    /**
     * Draws every indicator in the subgraph with the shared line painter, using one x converter
     * for all of them and a y converter and formatter looked up for each indicator.
     */
    private static class PlotPainter implements BackgroundPainter<FundamentalsChartLafOwner> {
        private final ConvertersAndFormatters cf;
        private final SubgraphModel<SinglePlotIndicatorModel> subgraphModel;
        private final XAxisConverter xConverter;

        private PlotPainter(SubgraphModel<SinglePlotIndicatorModel> subgraphModel,
                ConvertersAndFormatters cf) {
            this.cf = cf;
            this.subgraphModel = subgraphModel;
            // The x converter is fetched once, when the painter is built, and reused on every
            // paint.
            this.xConverter = cf.getXConverter();
        }

        @Override
        public void paint(ChartGraphics<? extends FundamentalsChartLafOwner> graphics, VisibleChartData visibleData) {
            subgraphModel.getIndicators().stream().forEach(indicator -> {
                YAxisConverter yConverter = cf.getYConverter(indicator);
                ChartFormatter formatter = cf.getYFormatter(indicator);
                LINE_PAINTER.paintBackground(graphics, indicator.getPlot(), visibleData, xConverter, yConverter,
                        formatter);
            });
        }
    }
}
