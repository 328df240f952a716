/*
 * Base for single-series charts fed by a QdSimpleDataProvider. initChart wires the provider's data
 * and visible range into axis converters, an x-axis controller, a y-axis mixin and a subgraph
 * factory, then builds the SimpleChartView. After that, the subgraph model is rebuilt whenever the
 * subscription or plot color changes, each time as one subgraph with one indicator drawn as line
 * and area under the provider's value key. initChart must run before any other method, since
 * provider and chartView are null until then.
 */
package com.fenvetro.toschart.simplechart;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.data.SimpleTimeAxisConverter;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.SimplePlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.laf.SimpleChartLaf;
import com.fenvetro.toschart.simplechart.mixins.TitleMixin;
import com.fenvetro.toschart.simplechart.models.PlotType;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.simplechart.provider.QdSimpleDataProvider;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.view.SimpleChartView;
import com.fenvetro.toschart.xaxis.SimpleXAxisCalculator;
import com.fenvetro.toschart.xaxis.XAxisController;
import com.fenvetro.toschart.yaxis.DefaultYAxisCalculator;
import com.fenvetro.toschart.yaxis.DefaultYAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.DefaultYAxisPainter;
import com.fenvetro.toschart.yaxis.YAxisMixin;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractSimpleChart<L extends SimpleChartLaf> implements BufferTrigger {
    protected QdSimpleDataProvider provider;
    protected SimpleChartView<SinglePlotIndicatorModel, L> chartView;
    private List<SubgraphMixin<SinglePlotIndicatorModel, L>> additionalMixins;
    private RegularSubscriptionKey key;
    /**
     * Default plot color; setColor compares against it, so repeating the current color does not
     * rebuild the subgraph.
     */
    private Color plotColor = Color.LIGHT_GRAY;
    /**
     * Read through the getTitle method reference handed to TitleMixin, so the mixin sees the value
     * current at each call rather than the one present at init.
     */
    private String title = "";


    /**
     * The provider and mixin list are stored first because createMixins reads both fields.
     */
    protected void initChart(
        final L laf,
        final ChartFormatter formatter,
        final QdSimpleDataProvider provider,
        final List<SubgraphMixin<SinglePlotIndicatorModel, L>> additionalMixins
    ) {
        this.provider = provider;
        this.additionalMixins = additionalMixins;

        // The provider is initialised before its chart data and visible data are fetched, and
        // those same two objects are passed to both converters and to the subgraph factory.
        provider.init();

        SimpleChartData chartData = provider.getChartData();
        MutableVisibleData visibleData = provider.getVisibleData();
        MutableXAxisConverter xAxisConverter = new SimpleXAxisConverter(visibleData);
        SimpleTimeAxisConverter timeAxisConverter = new SimpleTimeAxisConverter(visibleData, chartData);
        SubgraphMouseData mouseData = new SubgraphMouseData();
        XAxisController<String> xAxisController = new XAxisController<>(visibleData, xAxisConverter, timeAxisConverter, formatter, new SimpleXAxisCalculator(), laf);
        // The y-axis mixin is subclassed only so that wrapSubgraph hands back the panel as it is,
        // wrapped in a CloseableValue with no component added.
        YAxisMixin<SinglePlotIndicatorModel, L> yAxisMixin = new YAxisMixin<SinglePlotIndicatorModel, L>(new DefaultYAxisCalculator(), new DefaultYAxisPainter(false), new DefaultYAxisFormatterLogic(), laf, this) {
            @Override
            public CloseableValue<JComponent> wrapSubgraph(
                final JComponent panel,
                final SubgraphModel<SinglePlotIndicatorModel> subgraphModel,
                @Deprecated final ConvertersAndFormatters converters,
                final L chartLaf
            ) {
                return new CloseableValue<>(panel);
            }
        };
        ChartMixins<SinglePlotIndicatorModel, QdSimpleDataProvider, L> mixins = createMixins(xAxisController, provider, yAxisMixin, chartData, laf);
        SubgraphFactory<SinglePlotIndicatorModel, QdSimpleDataProvider, L> subgraphFactory = new SubgraphFactory<>(
            chartData, visibleData, xAxisConverter, timeAxisConverter, mouseData, mixins, laf
        );

        // The tick-size supplier always yields 1.0; initChart itself never calls setSubgraph, so
        // the first model arrives with setSubscription or setColor.
        chartView = new SimpleChartView<>(subgraphFactory, new WarningsStorage(), Collections.emptyList(), () -> 1.0, formatter);
    }

    /**
     * Records the key, subscribes the provider to it, replaces the subgraph with a fresh model and
     * then asks the view to repaint its buffer.
     */
    public void setSubscription(final RegularSubscriptionKey key) {
        this.key = key;
        provider.subscribe(key);
        chartView.setSubgraph(recreateSubgraph());
        needBufferUpdate();
    }

    public void closeSubscription() {
        // Closing is a subscription to RegularSubscriptionKey.emptyKey(), so getKey afterwards
        // returns that empty key, not null.
        setSubscription(RegularSubscriptionKey.emptyKey());
    }

    public RegularSubscriptionKey getKey() {
        return key;
    }

    public JComponent getView() {
        return chartView.getComponent();
    }

    @Override
    public void needBufferUpdate() {
        chartView.needBufferUpdate();
    }

    public Color getColor() {
        return plotColor;
    }

    public void setColor(final Color color) {
        // A null color throws NullPointerException here; an equal color returns early and keeps
        // the existing subgraph.
        if (color.equals(plotColor)) {
            return;
        }

        plotColor = color;
        chartView.setSubgraph(recreateSubgraph());
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


    protected SubgraphModel<SinglePlotIndicatorModel> recreateSubgraph() {
        // The model plots the provider's value key as both a line and an area in the current
        // plotColor, so rebuilding is how a color change reaches the painters.
        SimplePlotModel simplePlotModel = new SimplePlotModel(provider.getValueKey(), new SimplePlotPaintingSettings(plotColor), PlotType.LINE, PlotType.AREA);
        SinglePlotIndicatorModel symbolIndicator = new SinglePlotIndicatorModel(simplePlotModel);
        // Index 0 and a singleton indicator list make the chart a single subgraph holding one
        // plot.
        return new SimpleSubgraphModel<>(0, Collections.singletonList(symbolIndicator));
    }

    private ChartMixins<SinglePlotIndicatorModel, QdSimpleDataProvider, L> createMixins(
        final XAxisController<String> xAxisController,
        final QdSimpleDataProvider dataProvider,
        final YAxisMixin<SinglePlotIndicatorModel, L> yAxisMixin,
        final ChartData data,
        final L laf
    ) {
        // The value key comes from the provider field rather than the dataProvider parameter; both
        // refer to the same object when called from initChart.
        SimpleChartMixin<L> minimalisticMixin = new SimpleChartMixin<>(xAxisController, data, provider.getValueKey(), laf);
        TitleMixin<SinglePlotIndicatorModel, L> titleMixin = new TitleMixin<>(this::getTitle, laf::getTextColor);

        // Built-in mixins come first in the order y-axis, simple chart, title, followed by the
        // additional mixins in their given order.
        List<SubgraphMixin<SinglePlotIndicatorModel, L>> allMixins = Stream.concat(
            Stream.of(yAxisMixin, minimalisticMixin, titleMixin),
            additionalMixins.stream()
        ).collect(Collectors.toList());

        return new ChartMixins<>(
            allMixins,
            Collections.emptyList(),
            dataProvider,
            Collections.emptyList()
        );
    }
}
