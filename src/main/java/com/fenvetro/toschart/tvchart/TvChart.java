/*
 * Builds a single-series price chart from candle close prices and wires it into a Swing component.
 * The constructor creates a QdSimpleDataProvider, connects its visible data to the x and time
 * converters, x-axis controller, subgraph mixins and whole-component mixins, and hands them all to
 * a SimpleChartView. init must be called after construction: it subscribes when the model holds a
 * non-empty key and builds the first subgraph. Model listeners then resubscribe and rebuild the
 * subgraph whenever the subscription key or appearance settings change. close subscribes to the
 * empty key before closing the provider and the model.
 */
package com.fenvetro.toschart.tvchart;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.data.SimpleTimeAxisConverter;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.model.indicator.SimplePlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.fundamentals.painters.YAxisPricePainter;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.models.PlotType;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.simplechart.provider.QdSimpleDataProvider;
import com.fenvetro.toschart.stub.StubComponentMixin;
import com.fenvetro.toschart.stub.api.StubComponentProvider;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.ticksize.SimpleCurrentTickSize;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.tvchart.axis.TvChartXAxisCalculator;
import com.fenvetro.toschart.tvchart.axis.TvChartXAxisController;
import com.fenvetro.toschart.tvchart.axis.TvChartYAxisCalculator;
import com.fenvetro.toschart.tvchart.axis.TvChartYAxisMixin;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.fenvetro.toschart.tvchart.painters.TvChartXAxisPainter;
import com.fenvetro.toschart.tvchart.painters.TvChartYAxisPainter;
import com.fenvetro.toschart.tvchart.toppanel.TopPanelMixin;
import com.fenvetro.toschart.tvchart.toppanel.TvChartExternalDataProvider;
import com.fenvetro.toschart.view.SimpleChartView;
import com.fenvetro.toschart.xaxis.XAxisComponentMixin;
import com.fenvetro.toschart.xaxis.XAxisController;
import com.fenvetro.toschart.xaxis.XAxisMixin;
import com.fenvetro.toschart.yaxis.DefaultYAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.YAxisMixin;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;
import java.util.function.ToDoubleBiFunction;
import java.util.function.UnaryOperator;

import javax.swing.JComponent;

/**
 * Entry point for creating TvChart
 *
 * @param <L> look and feel class
 */
public class TvChart<L extends TvChartLaf> implements BufferTrigger {

    /**
     * Factor applied by FONT_DERIVER to the font size, so a 12-point font becomes 36 points for
     * the last-price label on the y axis.
     */
    private static final float FONT_MULTIPLIER = 3;
    private static final UnaryOperator<Font> FONT_DERIVER = font -> font.deriveFont(font.getSize() * FONT_MULTIPLIER);

    /**
     * Owns the subscription and the chart data; the converters, axes and last-price supplier all
     * read from the data it exposes.
     */
    private final QdSimpleDataProvider provider;
    private final SimpleChartView<SinglePlotIndicatorModel, L> chartView;
    private final TvChartModel model;
    private final L laf;

    public TvChart(L laf,
                   QdAgentProvider historyProvider,
                   TvChartExternalDataProvider topPanelProvider,
                   TvChartModel model,
                   StubComponentProvider stubProvider)
    {
        // Each candle contributes only its close price, so the chart plots one series of closes.
        ToDoubleBiFunction<BaseCandleRecord, RecordCursor> valueExtractor = BaseCandleRecord::getClose;
        // Plain two-decimal formatter bound to the model so time labels follow the subscribed
        // period; it is shared by the x-axis controller, top panel and chart view.
        ChartFormatter formatter = TvChartFormatters.plain(model);
        this.laf = laf;

        // This chart is passed as the provider's BufferTrigger, and the series is stored under the
        // "tvMain" key, which the plot models and last-price supplier reach through
        // provider.getValueKey().
        this.provider = new QdSimpleDataProvider(this, historyProvider, valueExtractor, new DoubleKey("tvMain"));
        provider.init();

        this.model = model;
        // The provider resubscribes before the subgraph is rebuilt and the buffer redrawn, so the
        // new plots paint against the new key's data.
        this.model.addSubscriptionListener(key -> {
           provider.subscribe(key);
           recreateSubgraph();
           needBufferUpdate();
        });
        // recreateSubgraph copies colors, width and plot type into fixed plot models, so any
        // appearance change needs a rebuild rather than just a repaint.
        this.model.addAppearanceSettingsListener(settings -> {
            recreateSubgraph();
            needBufferUpdate();
        });

        // Both converters wrap the provider's visible data, so x positions and time lookups stay
        // in step with the window the provider exposes.
        SimpleChartData chartData = provider.getChartData();
        MutableVisibleData visibleData = provider.getVisibleData();
        MutableXAxisConverter xAxisConverter = new SimpleXAxisConverter(visibleData);
        SimpleTimeAxisConverter timeAxisConverter = new SimpleTimeAxisConverter(visibleData, chartData);
        SubgraphMouseData mouseData = new SubgraphMouseData();

        XAxisController<String> xAxisController = new TvChartXAxisController(visibleData, xAxisConverter, timeAxisConverter, formatter,
                new TvChartXAxisCalculator(), laf, model);

        // Colors are resolved on every call from the current settings and palette, so appearance
        // changes show on the next paint without recreating the painter.
        Supplier<Color> axisBgColor = () -> model.getAppearanceSettings().getAxisBackgroundColor().getColor(laf.getPaletteLookAndFeel());
        Supplier<Color> axisFontColor = () -> model.getAppearanceSettings().getAxisMarkColor().getColor(laf.getPaletteLookAndFeel());
        XAxisComponentMixin<L> xAxisComponentMixin = new XAxisComponentMixin<>(xAxisController,
                new TvChartXAxisPainter(axisBgColor, axisFontColor));
        ChartMixins<SinglePlotIndicatorModel, QdSimpleDataProvider, L> mixins = createMixins(provider, xAxisController, chartData);

        SubgraphFactory<SinglePlotIndicatorModel, QdSimpleDataProvider, L> subgraphFactory = new SubgraphFactory<>(chartData,
                visibleData,
                xAxisConverter,
                timeAxisConverter,
                mouseData,
                mixins,
                laf);

        // The symbol is read from the current subscription key on each call, so a resubscribe
        // changes the tick size without rebuilding this object.
        CurrentTickSize currentTickSize = new SimpleCurrentTickSize(TickSizeProvider.SYMBOL_BASED) {
            @Override
            protected String getSymbol() {
                return model.getSubscriptionKey().getSymbol().getFullSymbol().toString();
            }
        };

        // The stub mixin listens to data-state changes derived from visible data, so it learns
        // when the chart switches between having and lacking visible items.
        TvChartDataStateObservable dataStateObservable = new TvChartDataStateObservable(visibleData);
        WholeComponentMixin<L> stubMixin = new StubComponentMixin<>(stubProvider);
        stubMixin.registerListeners(dataStateObservable);
        TopPanelMixin<L> topPanelMixin = new TopPanelMixin<>(model,topPanelProvider, formatter, laf);

        List<WholeComponentMixin<L>> wholeComponentMixins = Arrays.asList(xAxisComponentMixin, stubMixin, topPanelMixin);

        // The view is created last; recreateSubgraph and needBufferUpdate use chartView, so the
        // model listeners and init only work once the constructor has finished.
        chartView = new SimpleChartView<>(subgraphFactory,
                new WarningsStorage(),
                wholeComponentMixins,
                currentTickSize,
                formatter);
    }

    /**
     * This method will subscribe on data and paint static and dynamic chart elements
     */
    public void init() {
        // With the empty key nothing is subscribed, but the subgraph is still built and the buffer
        // redrawn so the view shows an empty chart.
        if (!model.getSubscriptionKey().equals(RegularSubscriptionKey.emptyKey())) {
            provider.init();
            provider.subscribe(model.getSubscriptionKey());
        }
        recreateSubgraph();
        needBufferUpdate();
    }

    public JComponent getView(){
        return chartView.getComponent();
    }

    /**
     * Will redraw static chart elements
     */
    @Override
    public void needBufferUpdate() {
        chartView.needBufferUpdate();
    }

    /**
     * Required to be called if "PlotSettings has been changed"
     */
    private void recreateSubgraph() {
        // One LINE plot is always added; any other plot type adds a second plot of that type in
        // the area color with the same stroke, e.g. AREA gives the list [LINE, AREA].
        PlotType plotType = model.getAppearanceSettings().getPlotType();
        List<SinglePlotIndicatorModel> indicatorModels = new ArrayList<>();

        Color lineColor = model.getAppearanceSettings().getPlotLineColor().getColor(laf.getPaletteLookAndFeel());
        // Stroke width comes straight from the settings, with square caps and bevel joins.
        BasicStroke plotStroke = new BasicStroke(model.getAppearanceSettings().getPlotLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);

        SimplePlotModel linePlotModel = new SimplePlotModel(
                provider.getValueKey(),
                new SimplePlotPaintingSettings(lineColor, plotStroke, SimplePlotPaintingSettings.DEFAULT_FOREGROUND),
                PlotType.LINE
        );
        SinglePlotIndicatorModel lineIndicator = new SinglePlotIndicatorModel(linePlotModel);
        indicatorModels.add(lineIndicator);

        if (plotType != PlotType.LINE) {
            Color areaColor = model.getAppearanceSettings().getPlotAreaColor().getColor(laf.getPaletteLookAndFeel());
            SimplePlotModel areaPlotModel = new SimplePlotModel(
                    provider.getValueKey(),
                    new SimplePlotPaintingSettings(areaColor, plotStroke, SimplePlotPaintingSettings.DEFAULT_FOREGROUND),
                    plotType);
            SinglePlotIndicatorModel areaIndicator = new SinglePlotIndicatorModel(areaPlotModel);
            indicatorModels.add(areaIndicator);
        }

        // Subgraph 0 is replaced with the new indicator list, discarding the previous plot models.
        chartView.setSubgraph(new SimpleSubgraphModel<>(0, indicatorModels));
    }

    private ChartMixins<SinglePlotIndicatorModel, QdSimpleDataProvider, L> createMixins(QdSimpleDataProvider dataProvider,
                                                                                        XAxisController<String> xAxisController,
                                                                                        ChartData chartData)
    {
        // The subgraph mixins are the plot mixin followed by the x and y axis mixins; the y axis
        // gets the axis-label painter and the last-price painter, and a grid color read from the
        // settings on each call.
        XAxisMixin<SinglePlotIndicatorModel, L> xAxisMixin = new XAxisMixin<>(xAxisController);
        YAxisMixin<SinglePlotIndicatorModel, L> yAxisMixin = new TvChartYAxisMixin<>(new TvChartYAxisCalculator(),
                Arrays.asList(createYAxisPainter(), createLastPricePainter(chartData)),
                new DefaultYAxisFormatterLogic<>(),
                laf,
                this,
                () -> model.getAppearanceSettings().getGridColor().getColor(laf.getPaletteLookAndFeel())
        );
        TvChartMixin<L> minimalisticMixin = new TvChartMixin<>(model);
        List<SubgraphMixin<SinglePlotIndicatorModel, L>> subgraphMixins = Arrays.asList(minimalisticMixin, xAxisMixin, yAxisMixin);

        return new ChartMixins<>(subgraphMixins, dataProvider);
    }

    private YAxisPainter<SinglePlotIndicatorModel> createYAxisPainter() {
        Supplier<Color> axisBgColor = () -> model.getAppearanceSettings().getAxisBackgroundColor().getColor(laf.getPaletteLookAndFeel());
        Supplier<Color> axisFontColor = () -> model.getAppearanceSettings().getAxisMarkColor().getColor(laf.getPaletteLookAndFeel());
        return new TvChartYAxisPainter<>(axisBgColor, axisFontColor);
    }

    private YAxisPainter<SinglePlotIndicatorModel> createLastPricePainter(ChartData chartData) {
        // Reads the value of the last real item under the provider's value key each time it is
        // called, so the label follows new candles.
        DoubleSupplier lastPriceProvider = () -> chartData.getItem(chartData.getRealItemsSize() - 1).getValue(provider.getValueKey());
        Supplier<Color> colorProvider = () -> model.getAppearanceSettings().getPlotLineColor().getColor(laf.getPaletteLookAndFeel());
        return new YAxisPricePainter<>(lastPriceProvider, colorProvider, FONT_DERIVER);
    }

    public TvChartModel getModel() {
        return model;
    }

    public L getLookAndFeel() {
        return laf;
    }

    /**
     * This method will unsubscribe data and call full release of resources
     * The TvChart is unusable after the call
     */
    public void close() {
        // Switching to the empty key first releases the subscription, then the provider and model
        // are closed; the chart cannot be reused afterwards.
        provider.subscribe(RegularSubscriptionKey.emptyKey());
        provider.close();
        model.close();
    }
}
