/*
 * Shows one line plot of the close value of each incoming record as a Swing component. The
 * constructor builds a QdSimpleDataProvider and then the shared chart data, visible range and axis
 * converters that the x-axis, y-axis, plot and high/low bubble mixins all use, and hands them to a
 * SimpleChartView with a one-plot subgraph. setSubscription stores the key, subscribes the
 * provider and requests a repaint. The formatter and the tick size read the stored key lazily, so
 * they need a subscription to have been set before they run. close resubscribes to the empty key
 * and then closes the bubble registration.
 */
package com.fenvetro.toschart.fundamentals;

import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.bubbles.BubblesMixin;
import com.fenvetro.toschart.bubbles.dataprovider.HiLoBubblesDataProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.data.SimpleTimeAxisConverter;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.core.model.indicator.SimplePlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.fundamentals.axis.FundamentalsChartXAxisCalculator;
import com.fenvetro.toschart.fundamentals.laf.FundamentalsChartLaf;
import com.fenvetro.toschart.fundamentals.laf.FundamentalsChartLafOwner;
import com.fenvetro.toschart.fundamentals.mixins.FundamentalsChartMixin;
import com.fenvetro.toschart.fundamentals.painters.YAxisPricePainter;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.models.PlotType;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.simplechart.provider.BaseSimpleDataProvider;
import com.fenvetro.toschart.simplechart.provider.QdSimpleDataProvider;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.ticksize.SimpleCurrentTickSize;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.view.SimpleChartView;
import com.fenvetro.toschart.xaxis.DefaultXAxisPainter;
import com.fenvetro.toschart.xaxis.XAxisComponentMixin;
import com.fenvetro.toschart.xaxis.XAxisController;
import com.fenvetro.toschart.xaxis.XAxisMixin;
import com.fenvetro.toschart.yaxis.AdvancedYAxisCalculator;
import com.fenvetro.toschart.yaxis.AdvancedYAxisCalculatorBuilder;
import com.fenvetro.toschart.yaxis.DefaultYAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.DefaultYAxisPainter;
import com.fenvetro.toschart.yaxis.YAxisMixin;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

import javax.swing.JComponent;

/**
 * Implementation of {@link BufferTrigger} for displaying a plot for some fundamental parameter.
 */
public class FundamentalsChart implements BufferTrigger {

    /**
     * Passed through convertFontSizeToPixels, so the value is in font-size units, not pixels.
     */
    private static final float PLOT_LINE_WIDTH = 0.1f;
    private static final int PREFERRED_Y_MARKS_COUNT = 2;

    private final QdSimpleDataProvider provider;
    private final FundamentalsChartLafOwner laf;
    /**
     * Holds what close() must release; the constructor adds the bubbles data provider
     * registration.
     */
    private final List<Closeable> closeables = new ArrayList<>();
    private final SimpleChartView<SinglePlotIndicatorModel, FundamentalsChartLafOwner> chartView;
    /**
     * Null until setSubscription; the formatter and tick-size lambdas read it at call time, not at
     * construction.
     */
    private RegularSubscriptionKey key;

    public FundamentalsChart(FundamentalsChartLafOwner laf,
                             QdAgentProvider qdAgentProvider,
                             TickSizeProvider tickSizeProvider) {
        this.laf = laf;
        // The provider receives this chart as its BufferTrigger and stores each record's close
        // price under a new DoubleKey, which the plot, bubbles and y-axis labels all read later.
        QdSimpleDataProvider provider = new QdSimpleDataProvider(this, qdAgentProvider, BaseCandleRecord::getClose,
            new DoubleKey());
        // The lambda defers reading key, which is still null while the constructor runs.
        ChartFormatter formatter = new FundamentalsChartFormatter(tickSizeProvider, () -> key.getSymbol().getBaseSymbol());
        this.provider = provider;

        // Chart data and visible data come from the provider and are shared by the converters,
        // axis controller and subgraph factory, so all of them see one data set and one visible
        // range.
        SimpleChartData chartData = provider.getChartData();
        MutableVisibleData visibleData = provider.getVisibleData();
        SimpleTimeAxisConverter timeAxisConverter = new SimpleTimeAxisConverter(visibleData, chartData);
        MutableXAxisConverter xAxisConverter = new SimpleXAxisConverter(visibleData);
        CurrentTickSize tickSize = createCurrentTickSize(tickSizeProvider);
        SubgraphMouseData mouseData = new SubgraphMouseData();

        // One controller serves both the subgraph XAxisMixin and the separate x-axis component
        // mixin, so the plot and the axis strip share a scale.
        XAxisController<String> xAxisController = new XAxisController<>(visibleData, xAxisConverter, timeAxisConverter,
            formatter, new FundamentalsChartXAxisCalculator(), laf);
        XAxisComponentMixin<FundamentalsChartLafOwner> xAxisComponentMixin = new XAxisComponentMixin<>(xAxisController,
            new DefaultXAxisPainter());
        List<SubgraphMixin<SinglePlotIndicatorModel, FundamentalsChartLafOwner>> mixins =
            List.of(new FundamentalsChartMixin(provider.getValueKey(), laf.getFundamentalsChartLaf()),
                new XAxisMixin(xAxisController, null),
                createYAxisMixin(tickSize),
                new BubblesMixin<>(new FundamentalsChartBubblesSettings(), SimpleColorConverter.converter()));

        // The anchor key provider maps every anchor to the single value key, so the high and low
        // bubbles attach to the plotted line itself.
        HiLoBubblesDataProvider<SinglePlotIndicatorModel> bubblesDataProvider = new HiLoBubblesDataProvider<>(chartData,
            new FundamentalsChartAnchorKeyProvider(provider.getValueKey()));
        // Registered with the provider and also listed in ChartMixins below.
        provider.addDataProvider(bubblesDataProvider);

        ChartMixins<SinglePlotIndicatorModel, BaseSimpleDataProvider, FundamentalsChartLafOwner> chartMixins =
            new ChartMixins<>(mixins, List.of(xAxisComponentMixin), provider, List.of(bubblesDataProvider));
        SubgraphFactory<SinglePlotIndicatorModel, BaseSimpleDataProvider, FundamentalsChartLafOwner> subgraphFactory =
            new SubgraphFactory<>(chartData, visibleData, xAxisConverter, timeAxisConverter, mouseData, chartMixins,
                laf);
        SubgraphModel<SinglePlotIndicatorModel> subgraphModel = createSubgraphModel();
        // Registration needs the subgraph model, so the model is built first; the returned
        // closeable is kept for close().
        closeables.add(bubblesDataProvider
            .register(provider.getAllDataProvider().createAgent(), subgraphModel).getCloseable());
        chartView = new SimpleChartView<>(subgraphFactory, new WarningsStorage(), List.of(xAxisComponentMixin),
            tickSize, formatter);

        chartView.setSubgraph(subgraphModel);
    }

    private CurrentTickSize createCurrentTickSize(TickSizeProvider tickSizeProvider) {
        // Resolves the symbol from the current key on every call, so the tick size follows later
        // setSubscription calls without being rebuilt.
        return new SimpleCurrentTickSize(tickSizeProvider) {
            @Override
            protected String getSymbol() {
                return FundamentalsChart.this.key.getSymbol().getBaseSymbol();
            }
        };
    }

    private YAxisMixin<SinglePlotIndicatorModel, FundamentalsChartLafOwner> createYAxisMixin(
        CurrentTickSize tickSize) {

        AdvancedYAxisCalculator yAxisCalculator = new AdvancedYAxisCalculatorBuilder(tickSize)
            .withPreferredMarkCount(PREFERRED_Y_MARKS_COUNT)
            .build();
        SimpleChartData chartData = provider.getChartData();
        // Reads the last real item: with 120 items it reads index 119. These suppliers assume data
        // is loaded and are called only when the painters run.
        DoubleSupplier lastPriceSupplier = () ->
            chartData.getItem(chartData.getRealItemsSize() - 1).getValue(provider.getValueKey());
        DoubleSupplier initialPriceSupplier = () -> chartData.getItem(0).getValue(provider.getValueKey());
        FundamentalsChartLaf fundamentalsChartLaf = laf.getFundamentalsChartLaf();
        // Default y-axis marks plus two price labels, one for the first item's value and one for
        // the last, each colored by the fundamentals look and feel.
        List<YAxisPainter<SinglePlotIndicatorModel>> painters =
            List.of(new DefaultYAxisPainter(false),
                new YAxisPricePainter(initialPriceSupplier, fundamentalsChartLaf::getInitialPriceLabelColor),
                new YAxisPricePainter(lastPriceSupplier, fundamentalsChartLaf::getLastPriceLabelColor));

        // This chart is passed as the buffer trigger, so y-axis changes can request a repaint.
        return new YAxisMixin<>(yAxisCalculator, painters, new DefaultYAxisFormatterLogic(), laf, this);
    }

    private SubgraphModel<SinglePlotIndicatorModel> createSubgraphModel() {
        // Converts the font-relative width to whole pixels for the stroke.
        int lineWidth = laf.getFontSizeConverter().convertFontSizeToPixels(PLOT_LINE_WIDTH);
        Color plotColor = laf.getFundamentalsChartLaf().getPlotColor();
        SimplePlotPaintingSettings<Color> plotSettings = new SimplePlotPaintingSettings<>(
            plotColor, new BasicStroke(lineWidth), SimplePlotPaintingSettings.DEFAULT_FOREGROUND);
        SimplePlotModel plotModel = new SimplePlotModel(provider.getValueKey(), plotSettings, PlotType.LINE);
        SinglePlotIndicatorModel singlePlotIndicatorModel = new SinglePlotIndicatorModel(plotModel, IndicatorType.SYMBOL);

        // The subgraph holds exactly one indicator with a single line plot keyed by the provider's
        // value key.
        return SimpleSubgraphModel.singletonSubgraphModel(List.of(singlePlotIndicatorModel));
    }

    @Override
    public void needBufferUpdate() {
        chartView.needBufferUpdate();
    }

    public JComponent getView() {
        return chartView.getComponent();
    }

    /**
     * Set subscription for this fundamentals chart
     *
     * @param key {@link RegularSubscriptionKey} to subscribe.
     */
    public void setSubscription(RegularSubscriptionKey key) {
        // The key is stored before subscribing so the formatter and tick size already see the new
        // symbol when the repaint runs.
        this.key = key;
        provider.subscribe(key);
        needBufferUpdate();
    }

    public void close() {
        // Switching to the empty key stops the data feed before the registered resources are
        // closed.
        setSubscription(RegularSubscriptionKey.emptyKey());
        closeables.forEach(Closeable::close);
    }
}
