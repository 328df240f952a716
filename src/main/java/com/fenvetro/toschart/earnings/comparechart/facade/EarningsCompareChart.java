/*
 * Builds and drives a Swing chart that compares earnings series across quarters. The constructor
 * takes one data provider's chart data and visible data and wires them into x-axis converters, an
 * x-axis controller, zooming, crosshair and y-axis mixins, and a subgraph factory that feeds the
 * view. Callers then push data with setDataModel and display choices with setSettings. Both end in
 * recreateSubgraphs, which turns each shown data type into one subgraph with a plot per visible
 * quarter. The chart also serves as its own zooming loopback, forwarding buffer refreshes and the
 * panning-cursor target to the view.
 */
package com.fenvetro.toschart.earnings.comparechart.facade;

import com.fenvetro.toschart.core.data.DelegateXAxisConverter;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.data.SimpleTimeAxisConverter;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.SimplePlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.crosshair.SimpleCrosshairBehaviour;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.indicator.EccIndicatorModel;
import com.fenvetro.toschart.earnings.comparechart.indicator.EccPlotModel;
import com.fenvetro.toschart.earnings.comparechart.laf.EccLookAndFeel;
import com.fenvetro.toschart.earnings.comparechart.mixin.EccMixin;
import com.fenvetro.toschart.earnings.comparechart.model.CompareChartController;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.earnings.comparechart.model.EccExternalModel;
import com.fenvetro.toschart.earnings.comparechart.model.EccSettings;
import com.fenvetro.toschart.earnings.comparechart.provider.EarningsCompareDataProvider;
import com.fenvetro.toschart.earnings.comparechart.view.EccView;
import com.fenvetro.toschart.earnings.comparechart.xaxis.EccXAxisCalculator;
import com.fenvetro.toschart.earnings.comparechart.xaxis.EccXAxisPainter;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.MarginedXAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.view.ChartView;
import com.fenvetro.toschart.xaxis.XAxisComponentMixin;
import com.fenvetro.toschart.xaxis.XAxisController;
import com.fenvetro.toschart.xaxis.XAxisMixin;
import com.fenvetro.toschart.yaxis.DefaultYAxisCalculator;
import com.fenvetro.toschart.yaxis.DefaultYAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.DefaultYAxisPainter;
import com.fenvetro.toschart.yaxis.YAxisMixin;
import com.fenvetro.toschart.yaxis.api.YAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;
import com.fenvetro.toschart.zooming.DefaultXZoomingFacade;
import com.fenvetro.toschart.zooming.SimpleZoomingModel;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;
import com.fenvetro.toschart.zooming.api.ZoomingLoopbacks;
import com.fenvetro.toschart.zooming.decorator.ZoomingComponentMixin;
import com.fenvetro.toschart.zooming.mixin.ZoomingSubgraphMixin;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComponent;

/**
 * Callers feed the chart through CompareChartController. The zooming facade and the y-axis mixin
 * receive this instance as their callback target.
 */
public class EarningsCompareChart implements CompareChartController, ZoomingLoopbacks {

    /**
     * Left gap before the first point, given in font-size units. It is converted to pixels through
     * the look-and-feel, so it scales with the font.
     */
    private static final float SUBGRAPH_LEFT_OFFSET = 3;

    /**
     * Created during field initialization, so it already exists when the constructor body reads
     * its chart and visible data. This one provider backs the axes, zooming, mixins and subgraphs.
     */
    private final EarningsCompareDataProvider mainDataProvider = new EarningsCompareDataProvider(this);
    private final ChartView<IndicatorModel, EccLookAndFeel> chartView;

    /**
     * Null until setSettings is first called; while it is null, recreateSubgraphs shows no
     * subgraphs.
     */
    private EccSettings currentSettings;

    public EarningsCompareChart(EccLookAndFeel laf) {
        SimpleChartData chartData = mainDataProvider.getChartData();
        MutableVisibleData visibleData = mainDataProvider.getVisibleData();
        int offset = laf.getFontSizeConverter().convertFontSizeToPixels(SUBGRAPH_LEFT_OFFSET);
        // The pixel offset is layered over the plain visible-data converter. This single delegate
        // instance goes to the x-axis controller, the zooming facade and the subgraph factory, so
        // all of them map x positions the same way.
        DelegateXAxisConverter xAxisConverter = new DelegateXAxisConverter(new MarginedXAxisConverter(new SimpleXAxisConverter(visibleData), offset, 0));
        TimeAxisConverter timeConverter = new SimpleTimeAxisConverter(visibleData, chartData);
        // X values are rendered as plain decimal numbers. The same formatter reaches the x-axis
        // controller and the view.
        TimeFormatter timeFormatter = Long::toString;
        XAxisController<Pair<String, String>> xAxisController = new XAxisController<>(visibleData, xAxisConverter,
                timeConverter, timeFormatter, new EccXAxisCalculator(), laf);
        WarningsStorage warningsStorage = new WarningsStorage();
        // The tick size given to the view is fixed at 0.1 whatever the data.
        CurrentTickSize tickSize = () -> 0.1;
        SubgraphMouseData mouseData = new SubgraphMouseData();
        // Besides building the mixins, createMixins calls init on the provider, so the provider is
        // initialized before the subgraph factory and view are built from it.
        ChartMixins<IndicatorModel, EarningsCompareDataProvider, EccLookAndFeel> mixins = createMixins(mainDataProvider, xAxisController, xAxisConverter, laf);
        SubgraphFactory<IndicatorModel, EarningsCompareDataProvider, EccLookAndFeel> subgraphFactory = new SubgraphFactory<>(chartData, visibleData,
                xAxisConverter, timeConverter, mouseData, mixins, laf);
        chartView = new EccView(subgraphFactory, warningsStorage, mixins.getWholeComponentMixins(), tickSize, timeFormatter);
    }

    /**
     * Bundles the per-subgraph mixins and the whole-component mixins with the provider. The
     * whole-component mixins are the x-axis strip and the zooming component. The zooming facade
     * gets this chart before chartView is assigned.
     */
    private ChartMixins<IndicatorModel, EarningsCompareDataProvider, EccLookAndFeel> createMixins(EarningsCompareDataProvider dataProvider,
            XAxisController<Pair<String, String>> xAxisController, DelegateXAxisConverter xAxisConverter, EccLookAndFeel laf) {
        MutableVisibleData visibleData = dataProvider.getVisibleData();
        SimpleZoomingModel zoomingModel = new SimpleZoomingModel();
        XZoomingFacade zooming = new DefaultXZoomingFacade(visibleData, xAxisConverter, this);
        ZoomingSubgraphMixin<IndicatorModel, EccLookAndFeel> zoomingMixin = new ZoomingSubgraphMixin<>(zoomingModel, zooming, laf);
        ZoomingComponentMixin<EccLookAndFeel> zoomingComponentMixin = new ZoomingComponentMixin<>(visibleData, zooming, Collections.emptyNavigableSet(), laf);
        SubgraphMixin<IndicatorModel, EccLookAndFeel> crosshair = new CrosshairMixin<>(new SimpleCrosshairBehaviour(true, false));
        YAxisFormatterLogic<IndicatorModel> formatterLogic = new DefaultYAxisFormatterLogic<>();
        YAxisPainter<IndicatorModel> yAxisPainter = new DefaultYAxisPainter<>(false);
        DefaultYAxisCalculator axisCalculator = new DefaultYAxisCalculator();
        SubgraphMixin<IndicatorModel, EccLookAndFeel> yAxis = new YAxisMixin<>(axisCalculator, yAxisPainter, formatterLogic, laf, this);
        XAxisMixin<IndicatorModel, EccLookAndFeel> xAxisMixin = new XAxisMixin<>(xAxisController);
        WholeComponentMixin<EccLookAndFeel> xAxis = new XAxisComponentMixin<>(xAxisController, new EccXAxisPainter(laf));
        // Runs after every mixin is constructed and before the bundle is returned.
        dataProvider.init();
        // Raw-typed arrays let mixins with differing type parameters share one list. Mixins reach
        // ChartMixins in the order listed here.
        return new ChartMixins<>(
                Arrays.asList(new SubgraphMixin[]{crosshair, new EccMixin(), zoomingMixin, yAxis, xAxisMixin}),
                Arrays.asList(new WholeComponentMixin[]{xAxis, zoomingComponentMixin}), dataProvider, Collections.emptyList());
    }

    /**
     * Rebuilds the view's subgraphs from the provider's map of data type to per-quarter data keys,
     * filtered by the current settings. Subgraph indexes count only the shown types. For example,
     * with three types where the second is hidden, the first and third get indexes 0 and 1.
     */
    private void recreateSubgraphs() {
        if (currentSettings == null) {
            chartView.setSubgraphs(Collections.emptyList());
            return;
        }
        List<SubgraphModel<IndicatorModel>> models = new ArrayList<>();
        // The iteration order of this map decides the order of the subgraphs and their indexes.
        Map<DataType, Map<EarningsQuarter, DoubleKey>> dataMapping = mainDataProvider.getDataMapping();
        int index = 0;
        for (Map.Entry<DataType, Map<EarningsQuarter, DoubleKey>> entry : dataMapping.entrySet()) {
            DataType dataType = entry.getKey();
            if (!currentSettings.isShow(dataType)) {
                continue;
            }
            // Each visible quarter that has data becomes one plot. The plot is bound to that
            // quarter's key and colored with the quarter's line color from the settings. Quarters
            // with data that are not visible are dropped. A shown type with no visible quarters
            // still gets a subgraph, with an empty plot list.
            List<EccPlotModel> plotModels = entry.getValue().entrySet().stream()
                    .filter(quarterToKey -> currentSettings.getVisibleQuarters().contains(quarterToKey.getKey()))
                    .map(quarterToKey ->
                            new EccPlotModel(quarterToKey.getValue(), new SimplePlotPaintingSettings<>(currentSettings.getLineColor(quarterToKey.getKey()))))
                    .collect(Collectors.toList());
            EccIndicatorModel model = new EccIndicatorModel(dataType, plotModels);
            models.add(new SimpleSubgraphModel(index++, Collections.singletonList(model)));
        }
        // If every type is hidden or the mapping is empty, the view keeps its previous subgraphs.
        // Null settings, by contrast, clear them.
        if (models.isEmpty()) {
            return;
        }
        chartView.setSubgraphs(models);
    }

    @Override
    public void setDataModel(EccExternalModel dataModel) {
        // Null data clears everything in the provider. In both branches the subgraphs are then
        // rebuilt under the current settings.
        if (dataModel == null) {
            mainDataProvider.removeAllData();
        } else {
            mainDataProvider.setData(dataModel);
        }
        recreateSubgraphs();
    }

    @Override
    public void setSettings(EccSettings chartSettings) {
        // Null settings clear the view. Otherwise the subgraphs are rebuilt from the data already
        // in the provider.
        this.currentSettings = chartSettings;
        recreateSubgraphs();
    }

    @Override
    public void needBufferUpdate() {
        // The null check covers callbacks that arrive before chartView is assigned at the end of
        // the constructor.
        if (chartView != null) {
            chartView.needBufferUpdate();
        }
    }

    @Override
    public JComponent getComponentForPanningCursor() {
        // The panning cursor is applied to the whole chart component, the same one getView
        // returns.
        return chartView.getComponent();
    }

    public JComponent getView() {
        // Returns the component that callers embed in their Swing layout.
        return chartView.getComponent();
    }
}
