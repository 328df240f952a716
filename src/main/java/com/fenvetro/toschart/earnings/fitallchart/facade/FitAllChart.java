/*
 * Wires together the earnings fit-all chart. The constructor builds a FitAllChartDataProvider
 * around this object as its BufferTrigger, derives axis converters from the provider's data, and
 * assembles the mixins and a SubgraphFactory for a FitAllChartView. Each setSettings or setData
 * call rebuilds the four stacked subgraphs (candles, volatility, straddle, estimates) from the
 * current settings and requests a repaint, first from the view and then from an optional external
 * trigger. Rebuilding reads currentSettings, so setSettings must run before the first setData. A
 * private mouse-data subclass hides the crosshair after its data is cleaned until the mouse
 * re-enters.
 */
package com.fenvetro.toschart.earnings.fitallchart.facade;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.data.SimpleTimeAxisConverter;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.core.model.indicator.SimplePlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.crosshair.SimpleCrosshairBehaviour;
import com.fenvetro.toschart.earnings.fitallchart.indicator.EstimateDataPlot;
import com.fenvetro.toschart.earnings.fitallchart.indicator.EstimatesIndicator;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicator;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicatorType;
import com.fenvetro.toschart.earnings.fitallchart.indicator.PlotsIndicator;
import com.fenvetro.toschart.earnings.fitallchart.indicator.StockPriceIndicator;
import com.fenvetro.toschart.earnings.fitallchart.laf.FitAllChartLookAndFeel;
import com.fenvetro.toschart.earnings.fitallchart.mixin.FitAllChartMainMixin;
import com.fenvetro.toschart.earnings.fitallchart.mixin.TimeAndQuarterMixin;
import com.fenvetro.toschart.earnings.fitallchart.model.DataKeys;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartExternalModel;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartSettings;
import com.fenvetro.toschart.earnings.fitallchart.painter.viewmodel.EstimateViewEntity;
import com.fenvetro.toschart.earnings.fitallchart.painter.viewmodel.EstimatesViewModel;
import com.fenvetro.toschart.earnings.fitallchart.provider.FitAllChartDataProvider;
import com.fenvetro.toschart.earnings.fitallchart.view.FitAllChartView;
import com.fenvetro.toschart.earnings.fitallchart.view.FitAllValueFormatProvider;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.PointShapeType;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.view.ChartView;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class FitAllChart implements BufferTrigger {
    private final FitAllChartDataProvider mainDataProvider;
    private final ChartView<IndicatorModel, FitAllChartLookAndFeel> chartView;
    /**
     * Passed to FitAllChartMainMixin through createMixins; getEstimatesViewEntities reads this
     * same instance.
     */
    private final EstimatesViewModel estimatesViewModel = new EstimatesViewModel();

    /**
     * Null until setSettings is called, and every create*Subgraph method dereferences it.
     */
    private FitAllChartSettings currentSettings;
    /**
     * Starts as BufferTrigger.NOTHING rather than null, so needBufferUpdate can call it without a
     * check.
     */
    private BufferTrigger externalTrigger = BufferTrigger.NOTHING;

    public FitAllChart(FitAllChartLookAndFeel laf,
                       BiFunction<Point, Container, Point> convertPointToAncestor,
                       FitAllValueFormatProvider fitAllValueFormatProvider,
                       Runnable quarterClickCallback) {
        mainDataProvider = new FitAllChartDataProvider(this);
        SimpleChartData chartData = mainDataProvider.getChartData();
        // The same visible-data object goes to both converters and the subgraph factory, so all of
        // them see one visible range.
        MutableVisibleData visibleData = mainDataProvider.getVisibleData();
        MutableXAxisConverter xAxisConverter = new SimpleXAxisConverter(visibleData);
        TimeAxisConverter timeConverter = new SimpleTimeAxisConverter(visibleData, chartData);
        // Tick size is fixed at 0.1 for this chart.
        CurrentTickSize tickSize = () -> 0.1;
        WarningsStorage warningsStorage = new WarningsStorage();
        SubgraphMouseData mouseData = new FitAllMouseData();
        ChartMixins<IndicatorModel, FitAllChartDataProvider, FitAllChartLookAndFeel> mixins =
                createMixins(mainDataProvider, estimatesViewModel, convertPointToAncestor, laf, quarterClickCallback);
        SubgraphFactory<IndicatorModel, FitAllChartDataProvider, FitAllChartLookAndFeel> subgraphFactory =
                new SubgraphFactory<>(chartData, visibleData, xAxisConverter, timeConverter, mouseData, mixins, laf);

        chartView = new FitAllChartView(subgraphFactory,
                warningsStorage,
                mixins.getWholeComponentMixins(),
                tickSize,
                fitAllValueFormatProvider,
                laf);
    }

    private static ChartMixins<IndicatorModel, FitAllChartDataProvider, FitAllChartLookAndFeel> createMixins(
            FitAllChartDataProvider dataProvider,
            EstimatesViewModel estimatesViewModel,
            BiFunction<Point, Container, Point> convertPointToAncestor,
            FitAllChartLookAndFeel laf,
            Runnable quarterClickCallback) {

        SimpleCrosshairBehaviour behaviour = new SimpleCrosshairBehaviour(true, false);
        SubgraphMixin<IndicatorModel, FitAllChartLookAndFeel> crosshair = new CrosshairMixin<>(behaviour);
        // The only init call for the provider; the constructor depends on it happening during
        // mixin creation.
        dataProvider.init();

        FitAllChartMainMixin mainMixin = new FitAllChartMainMixin(estimatesViewModel, convertPointToAncestor,
                quarterClickCallback, laf);
        return new ChartMixins<>(
            Arrays.asList(
                crosshair,
                mainMixin,
                new TimeAndQuarterMixin()
            ),
            Collections.emptyList(),
            dataProvider,
            Collections.emptyList()
        );
    }

    private void recreateSubgraphs() {
        List<SubgraphModel<IndicatorModel>> models = new ArrayList<>();
        // Indices follow insertion order, 0 for candles through 3 for estimates, so reordering
        // these lines changes each subgraph's index.
        int currentIndex = 0;
        models.add(createCandleSubgraph(currentIndex++));
        models.add(createVolatilitySubgraph(currentIndex++));
        models.add(createStradleSubgraph(currentIndex++));
        models.add(createEstimateSubgraph(currentIndex++));
        // The whole subgraph list is replaced on every call, and only then is a repaint requested.
        chartView.setSubgraphs(models);
        needBufferUpdate();
    }

    private SubgraphModel<IndicatorModel> createCandleSubgraph(int index) {
        // Candle-style price bars built from the OPEN, HIGH, LOW and CLOSE data keys with the
        // current HLOC settings.
        RegularHlocModel<ChartColor> hlocModel = new RegularHlocModel<>(ChartHlocStyle.CANDLE,
                currentSettings.getHlocSettings(), DataKeys.OPEN, DataKeys.HIGH, DataKeys.LOW, DataKeys.CLOSE,
                ChartColor.class);
        FitAllChartIndicator indicatorModel = new StockPriceIndicator(hlocModel);
        return new SimpleSubgraphModel<>(index, Collections.singletonList(indicatorModel));
    }

    private SubgraphModel<IndicatorModel> createVolatilitySubgraph(int index) {
        List<RegularPlotModel<ChartColor, PlotPaintingSettings<ChartColor>>> plots = new ArrayList<>();
        // Each volatility line is added only when enabled; with both disabled the subgraph still
        // exists, holding an indicator with an empty plot list.
        if (currentSettings.isShowImpliedVolatility()) {
            PlotPaintingSettings<ChartColor> impVolatilityPlotSettings = new SimplePlotPaintingSettings<>(
                    currentSettings.getImpliedVolatilityColor());
            plots.add(new RegularPlotModel<>(DataKeys.IMP_VOLATILITY, null, impVolatilityPlotSettings));
        }
        if (currentSettings.isShowHistoricalVolatility()) {
            PlotPaintingSettings<ChartColor> historicVolPlotSettings = new SimplePlotPaintingSettings<>(
                    currentSettings.getHistoricalVolatilityColor());
            plots.add(new RegularPlotModel<>(DataKeys.HISTORIC_VOLATILITY, null, historicVolPlotSettings));
        }
        FitAllChartIndicator indicatorModel = new PlotsIndicator(FitAllChartIndicatorType.VOLATILITY, plots);
        return new SimpleSubgraphModel<>(index, Collections.singletonList(indicatorModel));
    }

    private SubgraphModel<IndicatorModel> createStradleSubgraph(int index) {
        // The straddle subgraph always holds exactly one plot, colored from settings.
        PlotPaintingSettings<ChartColor> straddlePlotSettings = new SimplePlotPaintingSettings<>(
                currentSettings.getStraddleColor());
        RegularPlotModel<ChartColor, PlotPaintingSettings<ChartColor>> straddlePlot =
                new RegularPlotModel<>(DataKeys.STRADDLE, null, straddlePlotSettings);
        FitAllChartIndicator indicatorModel = new PlotsIndicator(FitAllChartIndicatorType.STRADDLE,
                Collections.singletonList(straddlePlot));
        return new SimpleSubgraphModel<>(index, Collections.singletonList(indicatorModel));
    }

    private SubgraphModel<IndicatorModel> createEstimateSubgraph(int index) {
        EstimateType selectedEstimateType = currentSettings.getSelectedEstimateType();
        Map<EstimateDataSource, CommonObjectKey<EstimateData>> dataMappings =
                mainDataProvider.getEstimateDataMappings(selectedEstimateType);
        List<EstimateDataPlot> plots = new ArrayList<>();
        // Each visible source's plot is 0.1 narrower than the one before, floored at 0.1: roughly
        // 0.6, 0.5, 0.4, 0.3 and 0.2 for the first five, then 0.1 for the sixth and any later
        // ones.
        double widthWeight = 0.6;
        for (EstimateDataSource visibleSource : currentSettings.getVisibleSources()) {
            // A source with no entry in the provider's mapping for the selected type yields a null
            // key, which is passed to the plot unchanged.
            CommonObjectKey<EstimateData> dataKey = dataMappings.get(visibleSource);
            ChartColor estimateSourceColor = currentSettings.getEstimateSourceColor(visibleSource);
            PointShapeType shapeType = currentSettings.getShapeType(visibleSource);
            plots.add(new EstimateDataPlot(dataKey, visibleSource, estimateSourceColor, shapeType, widthWeight));
            widthWeight = Math.max(0.1, widthWeight - 0.1);
        }
        FitAllChartIndicator indicatorModel = new EstimatesIndicator(selectedEstimateType, plots,
                currentSettings.isShowEstimateRanges());
        return new SimpleSubgraphModel<>(index, Collections.singletonList(indicatorModel));
    }

    public void setData(@NotNull FitAllChartExternalModel dataModel) {
        // Data goes to the provider first, and createEstimateSubgraph then reads the provider's
        // estimate mappings during the rebuild.
        mainDataProvider.setData(dataModel);
        recreateSubgraphs();
    }

    public void setSettings(FitAllChartSettings settings) {
        // The settings object is stored as given and the subgraphs are rebuilt at once;
        // getCurrentSettings returns this same object.
        this.currentSettings = settings;
        recreateSubgraphs();
    }

    public FitAllChartSettings getCurrentSettings() {
        return currentSettings;
    }

    /**
     * Replaces the previous trigger; later needBufferUpdate calls reach only the most recent one.
     */
    public void setExternalBufferTrigger(BufferTrigger externalTrigger) {
        this.externalTrigger = externalTrigger;
    }

    public Map<EstimateDataSource, EstimateViewEntity> getEstimatesViewEntities() {
        return estimatesViewModel.getViewEntities();
    }

    public JComponent getChartComponent() {
        return chartView.getComponent();
    }

    @Override
    public void needBufferUpdate() {
        // The view's buffer is marked stale first, then the external trigger is told.
        chartView.needBufferUpdate();
        externalTrigger.needBufferUpdate();
    }

    /**
     * Reports the crosshair as outside all subgraphs between cleanData and the next MOUSE_ENTERED
     * event.
     */
    private static class FitAllMouseData extends SubgraphMouseData {
        /**
         * Starts true, so the crosshair is shown before any enter event arrives.
         */
        boolean mouseInSubgraphs = true;

        @Override
        public void registerEvent(MouseEvent event) {
            // The flag is updated before the event reaches the superclass.
            if (event.getID() == MouseEvent.MOUSE_ENTERED) {
                mouseInSubgraphs = true;
            }

            super.registerEvent(event);
        }

        @Override
        public void cleanData() {
            // Cleared here and restored only by MOUSE_ENTERED; other mouse events leave it false.
            mouseInSubgraphs = false;
            super.cleanData();
        }

        @Override
        public CrosshairPoint getCrosshairPoint(SubgraphModel<?> subgraphModel) {
            // While the flag is false, the superclass position is ignored and an out-of-subgraphs
            // point is returned.
            if (!mouseInSubgraphs) {
                return CrosshairPoint.outOfSubgraphs();
            }

            return super.getCrosshairPoint(subgraphModel);
        }
    }
}
