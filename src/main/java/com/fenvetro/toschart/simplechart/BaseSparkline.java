/*
 * Base for sparklines. initChart builds a SimpleChartView whose only mixin is a SparklineMixin
 * reading the shared SparklineSettings, and installs a one-line plot under the provider's value
 * key. Each setter changes a field of that settings object and then rebuilds the subgraph,
 * skipping the rebuild when the value is unchanged. Subclasses must call initChart, normally from
 * their constructor, before any other method, because chartView and valueKey stay null until then.
 */
package com.fenvetro.toschart.simplechart;

import com.fenvetro.toschart.base.SimpleYAxisChoosingLogic;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.data.SimpleTimeAxisConverter;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.SimplePlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.simplechart.laf.SparklineLaf;
import com.fenvetro.toschart.simplechart.models.PlotType;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.simplechart.provider.BaseSimpleDataProvider;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.view.SimpleChartView;

import java.awt.Color;
import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class BaseSparkline implements BufferTrigger {
    /**
     * Fraction passed to the laf font-size converter to get the pixel margin kept above and below
     * the plot.
     */
    private static final float TOP_BOTTOM_OFFSET_SIZE = 0.1f;
    /**
     * One instance for the sparkline's whole life; SparklineMixin gets a supplier returning it, so
     * setter changes are visible without rebuilding the mixin.
     */
    private final SparklineSettings settings = new SparklineSettings();

    private SimpleChartView<SinglePlotIndicatorModel, SparklineLaf> chartView;

    private DoubleKey valueKey;

    protected final void initChart(final SparklineLaf laf, final BaseSimpleDataProvider provider) {
        SimpleChartData data = provider.getChartData();
        MutableVisibleData visibleData = provider.getVisibleData();
        SimpleTimeAxisConverter timeConverter = new SimpleTimeAxisConverter(visibleData, data);
        MutableXAxisConverter xConverter = new SimpleXAxisConverter(visibleData);
        SubgraphMouseData mouseData = new SubgraphMouseData();
        ChartMixins<SinglePlotIndicatorModel, BaseSimpleDataProvider, SparklineLaf> mixins = new ChartMixins<>(
            Collections.singletonList(new SparklineMixin(data, laf, () -> settings)), provider
        );
        SubgraphFactory<SinglePlotIndicatorModel, BaseSimpleDataProvider, SparklineLaf> subgraphFactory = new SubgraphFactory<>(
            data, visibleData, xConverter, timeConverter, mouseData, mixins, laf
        );
        // Held in a local so the same fixed 1.0 tick size goes both to the view and to the y-axis
        // choosing logic it creates.
        CurrentTickSize currentTickSize = () -> 1.0;
        chartView = new SimpleChartView<SinglePlotIndicatorModel, SparklineLaf>(subgraphFactory, new WarningsStorage(), Collections.emptyList(), currentTickSize, null) {
            @Override
            protected MutableYAxisChoosingLogic createYAxisChoosingLogic(final SubgraphModel<SinglePlotIndicatorModel> model) {
                // The same pixel offset is used for top and bottom, so the line is inset equally
                // from both edges.
                int offset = laf.getFontSizeConverter().convertFontSizeToPixels(TOP_BOTTOM_OFFSET_SIZE);
                return new SimpleYAxisChoosingLogic(model, currentTickSize, null, offset, offset);
            }
        };

        // valueKey must be set before recreateSubgraph, which builds the plot model from it;
        // chartView must already exist because the rebuild calls setSubgraph.
        valueKey = provider.getValueKey();
        recreateSubgraph();
    }

    private void recreateSubgraph() {
        // Unlike the simple chart, only a line is plotted, in the color currently held by
        // settings.
        SimplePlotModel simplePlotModel = new SimplePlotModel(valueKey, new SimplePlotPaintingSettings(settings.getPlotColor()), PlotType.LINE);
        SinglePlotIndicatorModel indicator = new SinglePlotIndicatorModel(simplePlotModel);
        SimpleSubgraphModel<SinglePlotIndicatorModel> newModel = SimpleSubgraphModel.singletonSubgraphModel(Collections.singletonList(indicator));

        chartView.setSubgraph(newModel);
    }

    @Override
    public void needBufferUpdate() {
        chartView.needBufferUpdate();
    }

    public JComponent getView() {
        return chartView.getComponent();
    }

    /**
     * Set the plot color for that chart.
     *
     * @param color color that will be used
     */
    public void setColor(@NotNull final Color color) {
        // Compared against the current color so an unchanged value skips the rebuild; a null color
        // throws NullPointerException from equals.
        if (color.equals(settings.plotColor)) {
            return;
        }

        settings.plotColor = color;

        recreateSubgraph();
    }

    /**
     * Show additional point for the last known value for that chart.
     *
     * @param show true to show such point for the last value
     */
    public void showLastPricePoint(final boolean show) {
        if (show == settings.showLastPricePoint) {
            return;
        }

        // The flag lives in the settings object that the mixin receives through its supplier, and
        // the subgraph is rebuilt just as for a color change.
        settings.showLastPricePoint = show;
        recreateSubgraph();
    }

    /**
     * Show line indicating initial value for that chart.
     *
     * @param show true to show a line
     */
    public void showInitialPriceLine(final boolean show) {
        if (show == settings.showInitialPriceLine) {
            return;
        }

        settings.showInitialPriceLine = show;
        recreateSubgraph();
    }

    /**
     * Mutable state shared between the setters and SparklineMixin. Its fields are private yet
     * written directly by BaseSparkline, which Java allows for a nested class. Defaults are a
     * white plot with both the last-value point and the initial-value line shown.
     */
    static class SparklineSettings {
        private Color plotColor = Color.WHITE;
        private boolean showLastPricePoint = true;
        private boolean showInitialPriceLine = true;

        public Color getPlotColor() {
            return plotColor;
        }

        public boolean isShowLastPricePoint() {
            return showLastPricePoint;
        }

        public boolean isShowInitialPriceLine() {
            return showInitialPriceLine;
        }
    }
}
