/*
 * Builds and wires a product-curve chart. The constructor creates one data provider, shared x-axis
 * converters and controller, a set of mixins and a subgraph factory, then the chart view. It
 * registers a settings listener so subgraphs are rebuilt whenever settings change.
 * recreateSubgraphs subscribes the configured curves through the central service, finds each
 * curve's subscription key, and builds a base subgraph plus an optional delta subgraph. The
 * controller also acts as the zooming loopback: it supplies the view component for the panning
 * cursor and forwards buffer-update requests to the view.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.data.DelegateXAxisConverter;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.data.SimpleTimeAxisConverter;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.crosshair.SimpleCrosshairBehaviour;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.notification.NotificationMixin;
import com.fenvetro.toschart.notification.NotificationStorableModel;
import com.fenvetro.toschart.productcurve.core.PdcIndicatorModel;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.core.PdcPlotPaintingSettings;
import com.fenvetro.toschart.productcurve.databox.PdcDataBoxMixin;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.productcurve.mixin.PdcMixin;
import com.fenvetro.toschart.productcurve.subscription.ProductCurveSubscriptionKey;
import com.fenvetro.toschart.productcurve.subscription.ProductCurvesCentral;
import com.fenvetro.toschart.shortcuts.ShortcutComponentMixin;
import com.fenvetro.toschart.shortcuts.api.ChartShortcutsService;
import com.fenvetro.toschart.stub.DefaultChartStubPainter;
import com.fenvetro.toschart.stub.StubComponent;
import com.fenvetro.toschart.stub.StubComponentMixin;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.view.ChartView;
import com.fenvetro.toschart.xaxis.SimpleXAxisCalculator;
import com.fenvetro.toschart.xaxis.XAxisController;
import com.fenvetro.toschart.xaxis.XAxisMixin;
import com.fenvetro.toschart.xaxis.XAxisMixinWithShuttleAndZooming;
import com.fenvetro.toschart.yaxis.DefaultYAxisPainter;
import com.fenvetro.toschart.yaxis.TickSizeBasedYAxisCalculator;
import com.fenvetro.toschart.yaxis.YAxisMixin;
import com.fenvetro.toschart.yaxis.api.YAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;
import com.fenvetro.toschart.yaxis.painter.YAxisShuttlePainter;
import com.fenvetro.toschart.zooming.DefaultXZoomingFacade;
import com.fenvetro.toschart.zooming.SimpleZoomingModel;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;
import com.fenvetro.toschart.zooming.api.ZoomingLoopbacks;
import com.fenvetro.toschart.zooming.decorator.ZoomingComponentMixin;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;
import com.fenvetro.toschart.zooming.mixin.ZoomingSubgraphMixin;
import com.fenvetro.toschart.zooming.mixin.action.ShowZoomingMenuAction;

import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class PdcController implements ZoomingLoopbacks {
    private final ProductCurvesCentral central;
    private final ProductCurveSettings settings;
    private final ChartView<PdcIndicatorModel, PdcLookAndFeel> view;

    public PdcController(ProductCurvesCentral central, ProductCurveSettings settings,
                         TickSizeProvider tickSizeProvider, ChartShortcutsService shortcutsService,
                         PdcLookAndFeel laf)
    {
        this.central = central;
        this.settings = settings;

        // region creation of commonly-used instances
        PdcDataProvider dataProvider = new PdcDataProvider(central, settings, this);
        // Visible data and full chart data both come from the provider, so the converters, the
        // x-axis controller, the mixins and the subgraphs all read the same data state.
        MutableVisibleData visibleChartData = dataProvider.getVisibleData();
        SimpleChartData chartData = dataProvider.getChartData();
        // One delegate converter instance is shared by the x-axis controller, the zooming facade
        // built in createMixins, and the subgraph factory.
        DelegateXAxisConverter converter = new DelegateXAxisConverter(new SimpleXAxisConverter(visibleChartData));
        SimpleTimeAxisConverter timeAxisConverter = new SimpleTimeAxisConverter(visibleChartData, chartData);
        XAxisController<String> xAxisController = new XAxisController<String>(visibleChartData, converter, timeAxisConverter,
            new PdcTimeFormatter(settings), new SimpleXAxisCalculator(), laf);
        WarningsStorage warningsStorage = new WarningsStorage();
        SubgraphMouseData mouseData = new SubgraphMouseData();
        CurrentTickSize currentTickSize = new PdcCurrentTickSize(settings, tickSizeProvider);
        // createMixins also calls dataProvider.init() before returning, so the provider is
        // initialized here, before the view exists.
        ChartMixins<PdcIndicatorModel, PdcDataProvider, PdcLookAndFeel> mixins = createMixins(
            dataProvider, xAxisController, converter, mouseData, currentTickSize,
            warningsStorage, shortcutsService, laf);
        SubgraphFactory<PdcIndicatorModel, PdcDataProvider, PdcLookAndFeel> subgraphFactory =
            new SubgraphFactory<PdcIndicatorModel, PdcDataProvider, PdcLookAndFeel>(chartData, visibleChartData,
                converter, timeAxisConverter, mouseData, mixins, laf,
                BorderFactory.createLineBorder(laf.getSubgraphBorderLaf().getBorderColor()));
        // endregion

        // subgraphs should be re-created on each settings change
        settings.addListener(e -> recreateSubgraphs());

        // The view gets only the whole-component mixins; the subgraph mixins reach it through the
        // subgraph factory.
        view = new PdcChartView(subgraphFactory, warningsStorage, mixins.getWholeComponentMixins(), settings,
            tickSizeProvider, laf);

        // Each whole-component mixin registers its listeners on this one observable, which is
        // built from both the settings and the visible data.
        final PdcDataStateObservable dataStateObservable = new PdcDataStateObservable(settings, visibleChartData);
        for (WholeComponentMixin<PdcLookAndFeel> wcm : mixins.getWholeComponentMixins())
            wcm.registerListeners(dataStateObservable);

        // The settings listener fires only on later changes, so the first set of subgraphs has to
        // be built explicitly here.
        recreateSubgraphs(); // initial subgraphs
    }

    /**
     * The base subgraph is always built; the delta subgraph is added only when the settings ask
     * for it, so the list holds one or two models.
     */
    protected void recreateSubgraphs() {
        List<ProductCurve> productCurves = settings.getProductCurves();
        // Subscriptions are replaced with the current curve list. The returned map goes from each
        // subscription key to the curves using it, and several curves may share one key.
        Map<ProductCurveSubscriptionKey, List<ProductCurve>> keyMap = central.setSubscribers(productCurves);
        List<SubgraphModel<PdcIndicatorModel>> subgraphModels = new ArrayList<>(2);
        subgraphModels.add(createBaseSubgraphModel(productCurves, keyMap));
        if (settings.shouldShowDeltaSubgraph())
            subgraphModels.add(createDeltaSubgraphModel(productCurves, keyMap));
        view.setSubgraphs(subgraphModels);
    }

    /**
     * Produces subgraph index 0 with one indicator per curve, each holding a single plot keyed by
     * the price key and value key. For example, three curves give three indicators. The plot is
     * visible unless the curve is hidden, and it carries the curve's approximators.
     */
    private static SimpleSubgraphModel<PdcIndicatorModel> createBaseSubgraphModel(
        List<ProductCurve> productCurves, Map<ProductCurveSubscriptionKey, List<ProductCurve>> keyMap)
    {
        List<PdcIndicatorModel> indicators = new ArrayList<PdcIndicatorModel>();
        for (ProductCurve productCurve : productCurves) {
            ProductCurveSubscriptionKey key = findKey(productCurve, keyMap);
            // The assert holds only if the map lists every curve. With assertions disabled, a
            // missing key becomes a NullPointerException on the next key access.
            assert key != null;
            PdcPlotPaintingSettings settings = new PdcPlotPaintingSettings(
                productCurve.getColor(), PdcPlotPaintingSettings.SIMPLE_STROKE);
            PdcPlotModel plotModel = new PdcPlotModel(key.getPriceKey(), key.getPdcValueKey(),
                PdcUtils.getText(key), settings, productCurve.getApproximators(), !productCurve.isHidden());
            PdcIndicatorModel indicatorModel = new PdcIndicatorModel(
                IndicatorType.JAVA, !productCurve.isTodayCurve(), Collections.singletonList(plotModel));
            indicators.add(indicatorModel);
        }
        return new SimpleSubgraphModel<>(0, indicators);
    }

    /**
     * Scans the entries linearly and returns the first key whose curve list contains the curve,
     * using equals. It returns null if no entry matches, so each lookup costs one pass over all
     * keys and lists.
     */
    private static ProductCurveSubscriptionKey findKey(ProductCurve productCurve,
                                                       Map<ProductCurveSubscriptionKey, List<ProductCurve>> keyMap)
    {
        for (Map.Entry<ProductCurveSubscriptionKey, List<ProductCurve>> entry : keyMap.entrySet())
            if (entry.getValue().contains(productCurve))
                return entry.getKey();
        return null;
    }

    /**
     * Produces subgraph index 1 as one VOLUME indicator that holds all curves' plots. The plots
     * use the delta key instead of the price key and an empty approximator map.
     */
    private static SimpleSubgraphModel<PdcIndicatorModel> createDeltaSubgraphModel(
        List<ProductCurve> productCurves, Map<ProductCurveSubscriptionKey, List<ProductCurve>> keyMap)
    {
        List<PdcPlotModel> plots = new ArrayList<PdcPlotModel>();
        for (ProductCurve productCurve : productCurves) {
            ProductCurveSubscriptionKey key = findKey(productCurve, keyMap);
            assert key != null;
            PdcPlotPaintingSettings settings = new PdcPlotPaintingSettings(
                productCurve.getColor(), PdcPlotPaintingSettings.SIMPLE_STROKE);
            PdcPlotModel plotModel = new PdcPlotModel(key.getDeltaKey(), key.getPdcValueKey(),
                PdcUtils.getText(key), settings, Collections.emptyMap(), !productCurve.isHidden());
            plots.add(plotModel);
        }
        return new SimpleSubgraphModel<>(1, Collections.singletonList(
            new PdcIndicatorModel(IndicatorType.VOLUME, false, plots)));
    }

    /**
     * The icon follows the zoom model's mode: pan icon in panning mode, pointer icon otherwise.
     */
    private static JButton createZoomingButton(ZoomingLookAndFeel laf, ComponentFactory factory,
                                               SimpleZoomingModel model)
    {
        JButton button = factory.createFlatButton();
        button.setAction(new ShowZoomingMenuAction(button, new Point(), true, model, laf));
        // setAction copies the action's name into the button text, so the text is cleared
        // afterwards to leave an icon-only button.
        button.setText(""); //$NON-NLS-1$
        button.setFocusPainted(false);
        button.setMargin(new Insets(1, 1, 1, 1));
        button.setIcon(laf.getPointerIcon());
        // Without this listener the icon would stay the pointer icon after the mode changes.
        model.addListener(e -> button.setIcon(model.isPanningMode() ? laf.getPanIcon() : laf.getPointerIcon()));
        return button;
    }

    /**
     * One zoom model and one zooming facade are shared by the zooming button, the zooming subgraph
     * mixin, the zooming component mixin and the decorated x-axis, so zoom state stays consistent
     * across them.
     */
    protected ChartMixins<PdcIndicatorModel, PdcDataProvider, PdcLookAndFeel> createMixins(PdcDataProvider dataProvider,
        XAxisController<String> xAxisController, DelegateXAxisConverter xAxisConverter,
        MouseData mouseData, CurrentTickSize currentTickSize, WarningsStorage chartWarnings, ChartShortcutsService shortcutsService,
        PdcLookAndFeel laf)
    {
        SimpleZoomingModel zoomModel = new SimpleZoomingModel();
        JButton zoomingModeButton = createZoomingButton(laf.getZoomingLookAndFeel(), laf.getComponentFactory(), zoomModel);
        SubgraphMixin<PdcIndicatorModel, PdcLookAndFeel> pdcMixin = new PdcMixin(settings, chartWarnings);
        SubgraphMixin<PdcIndicatorModel, PdcLookAndFeel> crosshairMixin = new CrosshairMixin<>(SimpleCrosshairBehaviour.INSTANCE);
        MutableVisibleData visibleData = dataProvider.getVisibleData();
        // The facade receives this controller as its loopback before the view field is assigned.
        XZoomingFacade zoomingBehaviour = new DefaultXZoomingFacade(
            visibleData, xAxisConverter, this, 1);
        ZoomingSubgraphMixin<PdcIndicatorModel, PdcLookAndFeel> zoomingSubgraphMixin = new ZoomingSubgraphMixin<>(
            zoomModel, zoomingBehaviour, laf);
        SubgraphMixin<PdcIndicatorModel, PdcLookAndFeel> dataBoxMixin = new PdcDataBoxMixin(Collections.emptyList());

        YAxisFormatterLogic<PdcIndicatorModel> formatterLogic = new PdcYAxisFormatterLogic(settings);
        // List order decides the order in which the two y-axis painters are applied.
        List<YAxisPainter<PdcIndicatorModel>> painters = Arrays.<YAxisPainter<PdcIndicatorModel>>asList(
            new DefaultYAxisPainter<>(false),
            new YAxisShuttlePainter<>(mouseData, formatterLogic));
        TickSizeBasedYAxisCalculator calculator = new TickSizeBasedYAxisCalculator(currentTickSize);
        // The y-axis calculator derives ticks from the current tick size, which depends on the
        // curves in the settings.
        SubgraphMixin<PdcIndicatorModel, PdcLookAndFeel> yAxis =
            new YAxisMixin<>(calculator, painters, formatterLogic, laf, this);

        XAxisMixin<PdcIndicatorModel, PdcLookAndFeel> xAxis =
            new XAxisMixin<>(xAxisController);

        NotificationMixin<PdcIndicatorModel, PdcLookAndFeel> notificationMixin =
            new NotificationMixin<>(chartWarnings, new NotificationStorableModel(), this);

        // Extra components are kept sorted by priority through the comparator; the zooming button
        // is the only one added here.
        NavigableSet<Prioritized<JComponent>> components = new TreeSet<>(Prioritized.COMPARATOR);
        components.add(new Prioritized<JComponent>(2001, zoomingModeButton));
        ZoomingComponentMixin<PdcLookAndFeel> zoomingMixin = new ZoomingComponentMixin<>(visibleData, zoomingBehaviour, components, laf);

        WholeComponentMixin<PdcLookAndFeel> decoratedXAxis = new XAxisMixinWithShuttleAndZooming<>(xAxisController, mouseData,
            zoomingBehaviour);

        WholeComponentMixin<PdcLookAndFeel> stubComponent = createStubComponentMixin(laf);

        // The shortcut mixin wraps the zooming mixin, so the shortcuts act on zooming.
        final WholeComponentMixin<PdcLookAndFeel> schm = new ShortcutComponentMixin<>(shortcutsService, zoomingMixin);

        // The provider is initialized only after every mixin that uses its visible data has been
        // built.
        dataProvider.init();
        // The first list holds the per-subgraph mixins and the second the whole-component mixins,
        // each kept in the order given here.
        return new ChartMixins<>(
            Arrays.<SubgraphMixin<PdcIndicatorModel, PdcLookAndFeel>>asList(
                dataBoxMixin, crosshairMixin, pdcMixin, zoomingSubgraphMixin, yAxis, xAxis, notificationMixin),
            Arrays.<WholeComponentMixin<PdcLookAndFeel>>asList(decoratedXAxis, zoomingMixin, schm, stubComponent),
            dataProvider, Collections.emptyList());
    }

    /**
     * Subclasses can override this method to supply a different stub mixin.
     */
    protected StubComponentMixin<PdcLookAndFeel> createStubComponentMixin(PdcLookAndFeel laf) {
        return new StubComponentMixin<>(new StubComponent(new DefaultChartStubPainter(), laf));
    }

    public JComponent getView() {
        return view.getComponent();
    }

    @Override
    public JComponent getComponentForPanningCursor() {
        return getView();
    }

    @Override
    public void needBufferUpdate() {
        // This controller is handed out as a loopback during createMixins, before the view is
        // assigned, so calls made that early are ignored.
        if (view != null) view.needBufferUpdate();
    }
}
