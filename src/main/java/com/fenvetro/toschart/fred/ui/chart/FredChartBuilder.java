/*
 * Assembles a FRED economic-data chart from a shared FredChartModel, a FredMainDataProvider and a
 * look-and-feel. The constructor connects the model to the data provider, so that subscription
 * changes reach the provider and painting-setting changes request a repaint. buildChart then
 * creates the converters, formatter and tick size, adds a mixin for each enabled extra component,
 * and wraps the resulting view in a FredChart. Subclasses supply the QD agent provider and may
 * supply a top panel. The ZoomingLoopbacks callbacks reach the view only after buildChart has run.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.data.DelegateXAxisConverter;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.data.SimpleTimeAxisConverter;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.fred.chart.model.FredHlocModel;
import com.fenvetro.toschart.fred.chart.model.FredIndicatorModel;
import com.fenvetro.toschart.fred.dataprovider.FredMainDataProvider;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.ui.chart.axis.FredVerticalScaleLinesPainter;
import com.fenvetro.toschart.fred.ui.chart.axis.FredXAxisController;
import com.fenvetro.toschart.fred.ui.chart.axis.FredYAxisMixin;
import com.fenvetro.toschart.fred.ui.chart.databox.FredDataBoxMixin;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartModel;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsMutableModel;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.xaxis.DefaultXAxisPainter;
import com.fenvetro.toschart.xaxis.SimpleXAxisCalculator;
import com.fenvetro.toschart.xaxis.XAxisComponentMixin;
import com.fenvetro.toschart.xaxis.XAxisController;
import com.fenvetro.toschart.xaxis.XAxisMixin;
import com.fenvetro.toschart.xaxis.painter.VerticalScaleLinesPainter;
import com.fenvetro.toschart.zooming.DefaultXZoomingFacade;
import com.fenvetro.toschart.zooming.SimpleZoomingModel;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;
import com.fenvetro.toschart.zooming.api.ZoomingLoopbacks;
import com.fenvetro.toschart.zooming.decorator.ZoomingComponentMixin;
import com.fenvetro.toschart.zooming.mixin.ZoomingSubgraphMixin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Abstract base; also serves as the zooming facade's loopback, receiving buffer-update requests
 * and the panning-cursor component request.
 */
public abstract class FredChartBuilder implements ZoomingLoopbacks {

    /**
     * Optional parts of the chart, checked one by one in buildChart; the plot mixin itself is
     * always added.
     */
    public enum FredChartExtraComponent {
        TOP_PANEL, X_AXIS, Y_AXIS, ZOOMING, CROSSHAIR, DATA_BOX
    }

    private final FredChartModel fredChartModel;
    /**
     * Built by the field initializer, so createQdAgentProvider runs during base-class
     * construction, before the constructor body calls init.
     */
    private final FredMainDataProvider dataProvider = new FredMainDataProvider(this, createQdAgentProvider());
    private final FredLookAndFeel laf;
    private final Set<FredChartExtraComponent> extraComponents;
    /**
     * Null until buildChart runs; each later buildChart call replaces it.
     */
    private FredChartView view;

    protected FredChartBuilder(FredLookAndFeel laf) {
        this(laf, EnumSet.allOf(FredChartExtraComponent.class));
    }

    /**
     * The set is kept as given and read only when buildChart runs.
     */
    protected FredChartBuilder(FredLookAndFeel laf, Set<FredChartExtraComponent> extraComponents) {
        this.laf = laf;
        this.extraComponents = extraComponents;
        dataProvider.init();
        fredChartModel = new FredChartModel();
        // Every subscription change on the model is forwarded to the data provider as its new
        // subscription key.
        fredChartModel.addSubscriptionListener(dataProvider::setSubscriptionKey);
        // A change to any painting setting requests a buffer repaint; before buildChart this does
        // nothing because view is still null.
        fredChartModel.addPaintingSettingsListener(settings -> needBufferUpdate());
    }

    public FredChart buildChart() {
        SimpleChartData chartData = dataProvider.getChartData();
        MutableVisibleData visibleData = dataProvider.getVisibleData();
        List<WholeComponentMixin<FredLookAndFeel>> decorators = new ArrayList<>();
        List<SubgraphMixin<FredIndicatorModel, FredLookAndFeel>> subgraphMixins = new ArrayList<>();
        DelegateXAxisConverter xAxisConverter = new DelegateXAxisConverter(new SimpleXAxisConverter(visibleData));
        SubgraphModel<FredIndicatorModel> subgraphModel = createSubgraphModel();
        FredValuePrecisionCalculator precisionCalculator = new FredValuePrecisionCalculator(chartData, subgraphModel);
        ChartFormatter formatter = new FredChartFormatter(getSubscriptionModel(), precisionCalculator);
        SimpleTimeAxisConverter timeAxisConverter = new SimpleTimeAxisConverter(visibleData, chartData);
        FredTickSizeProvider tickSizeProvider = new FredTickSizeProvider(precisionCalculator);
        // Created even when Y_AXIS is excluded, because the view below always needs its subgraph
        // model key.
        FredYAxisMixin yAxis = new FredYAxisMixin(laf, this, tickSizeProvider, fredChartModel, fredChartModel);

        // The axis controller feeds two mixins: one draws vertical scale lines inside the
        // subgraph, the other paints the axis component around it.
        if (extraComponents.contains(FredChartExtraComponent.X_AXIS)) {
            XAxisController<String> xAxisController = new FredXAxisController(visibleData, xAxisConverter,
                timeAxisConverter, formatter, new SimpleXAxisCalculator(), laf, fredChartModel);
            VerticalScaleLinesPainter verticalScaleLinesPainter = new FredVerticalScaleLinesPainter(xAxisController.getModel(), fredChartModel);
            XAxisMixin<FredIndicatorModel, FredLookAndFeel> xAxis = new XAxisMixin<>(xAxisController, verticalScaleLinesPainter);
            XAxisComponentMixin<FredLookAndFeel> xAxisMixin = new XAxisComponentMixin<>(xAxisController,
                new DefaultXAxisPainter());
            subgraphMixins.add(xAxis);
            decorators.add(xAxisMixin);
        }
        // Subgraph zooming and the scrollbar decorator share one facade, so both act on the same
        // visible data.
        if (extraComponents.contains(FredChartExtraComponent.ZOOMING)) {
            XZoomingFacade zooming = new DefaultXZoomingFacade(visibleData, xAxisConverter, this);
            decorators.add(createZoomingMixin(zooming));
            ZoomingSubgraphMixin<FredIndicatorModel, FredLookAndFeel> subgraphZooming =
                new ZoomingSubgraphMixin<>(new SimpleZoomingModel(), zooming, laf);
            subgraphMixins.add(subgraphZooming);
        }

        if (extraComponents.contains(FredChartExtraComponent.TOP_PANEL)) {
            createTopPanelMixin().ifPresent(decorators::add);
        }

        // Created before the CROSSHAIR check because the data box also uses it, even when the
        // crosshair mixin is left out.
        FredCrosshairBehaviour crosshairBehaviour = new FredCrosshairBehaviour(getPaintingModel(), laf);
        if (extraComponents.contains(FredChartExtraComponent.CROSSHAIR)) {
            SubgraphMixin<FredIndicatorModel, FredLookAndFeel> crosshair = new CrosshairMixin<>(crosshairBehaviour);
            subgraphMixins.add(crosshair);
        }
        if (extraComponents.contains(FredChartExtraComponent.DATA_BOX)) {
            FredDataBoxMixin dataBoxMixin = new FredDataBoxMixin(getSubscriptionModel(), crosshairBehaviour);
            subgraphMixins.add(dataBoxMixin);
        }

        if (extraComponents.contains(FredChartExtraComponent.Y_AXIS)) {
            subgraphMixins.add(yAxis);
        }
        // Added unconditionally, so the background, recession shading and plot are drawn whatever
        // extra components are chosen.
        FredSubgraphMixin fred = new FredSubgraphMixin(fredChartModel);
        subgraphMixins.add(fred);

        ChartMixins<FredIndicatorModel, FredMainDataProvider, FredLookAndFeel> chartMixins = new ChartMixins<>(subgraphMixins, decorators, dataProvider,
            Collections.emptyList());
        SubgraphMouseData mouseData = new SubgraphMouseData();
        SubgraphFactory<FredIndicatorModel, FredMainDataProvider, FredLookAndFeel> subgraphFactory = new SubgraphFactory<>(chartData,
            visibleData, xAxisConverter, timeAxisConverter, mouseData, chartMixins, laf,
            BorderFactory.createLineBorder(laf.getSubgraphBorderLaf().getBorderColor()));
        // The y-axis key ties the view's scaling logic to the model of the FredYAxisMixin created
        // above.
        view = new FredChartView(subgraphFactory, decorators, formatter, yAxis.getSubgraphModelKey(), tickSizeProvider);
        // The chart always has exactly one subgraph, the symbol subgraph from createSubgraphModel.
        view.setSubgraphs(Collections.singletonList(subgraphModel));
        return new FredChart(view, fredChartModel);
    }

    /**
     * Builds the scrollbar decorator and puts the crosshair-mode chooser button among its
     * components.
     */
    private ZoomingComponentMixin<FredLookAndFeel> createZoomingMixin(XZoomingFacade zooming) {
        MutableVisibleData visibleData = dataProvider.getVisibleData();
        NavigableSet<Prioritized<JComponent>> scrollbarComponents = new TreeSet<>(Prioritized.COMPARATOR);
        AbstractButton crossButton = new CrosshairModeChooser(getPaintingModel(), laf).getView();
        // The scrollbar set is ordered by Prioritized.COMPARATOR; 999 is the button's rank within
        // that order.
        scrollbarComponents.add(new Prioritized<>(999, crossButton));
        return new ZoomingComponentMixin<>(visibleData, zooming, scrollbarComponents, laf);
    }

    protected abstract QdAgentProvider createQdAgentProvider();

    /**
     * The chart-type and plot-colour suppliers read the model each time they are called, so later
     * painting-setting changes reach the HLOC model without rebuilding it.
     */
    private SubgraphModel<FredIndicatorModel> createSubgraphModel() {
        FredHlocModel hlocModel = new FredHlocModel(SymbolUtil.OPEN, SymbolUtil.HIGH, SymbolUtil.LOW, SymbolUtil.CLOSE,
            () -> fredChartModel.getPaintingSettings().getChartType(),
            () -> fredChartModel.getPaintingSettings().getPlotColor());
        FredIndicatorModel symbolIndicator = new FredIndicatorModel(hlocModel);
        // Subgraph index 0 holds a single indicator, the symbol's OHLC series.
        return new SimpleSubgraphModel<>(0, Collections.singletonList(symbolIndicator));
    }

    /**
     * Empty by default, so TOP_PANEL adds nothing unless a subclass overrides this.
     */
    protected Optional<WholeComponentMixin<FredLookAndFeel>> createTopPanelMixin() {
        return Optional.empty();
    }

    /**
     * Returns the same FredChartModel instance as getPaintingModel, seen through the subscription
     * interface.
     */
    protected FredSubscriptionMutableModel getSubscriptionModel() {
        return fredChartModel;
    }

    protected FredPaintingSettingsMutableModel getPaintingModel() {
        return fredChartModel;
    }

    /**
     * The data provider also reports the time span of the loaded source data.
     */
    protected FredSourceDataInfoProvider getFredSourceDataInfoProvider() {
        return dataProvider;
    }

    @Override
    public void needBufferUpdate() {
        // Guards against calls from the painting-settings listener that arrive before buildChart
        // has created a view.
        if (view != null) {
            view.needBufferUpdate();
        }
    }

    @Override
    public JComponent getComponentForPanningCursor() {
        // Panning needs a real component, so a call before buildChart fails instead of returning
        // null.
        if (view == null) {
            throw new IllegalStateException("Panning isn't supposed to work without a chart view");
        }
        return view.getComponent();
    }
}
