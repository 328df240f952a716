/*
 * Builds and runs one chart from a ChartContext and a ChartPainter. The constructor creates the
 * x-axis, drawing, alert and grouping controllers, and listens to the chart model, the context,
 * the order storages and the user script storage. It then builds the view. The subgraphs map is
 * rebuilt by updateSubgraphs from the chart model's subgraph models, and prepareLayout places it
 * on screen by sizing the panes, setting hidden flags and adding each visible view to the
 * multi-pane. The current chart mode name picks the mixin set that supplies both the data provider
 * and the subgraph controller class. switchMode closes the old data listeners and wires new ones.
 * Adding, replacing and removing indicators goes through chartModel, usually followed by
 * manageSubscriptions. The closed flag set by close makes later layout and order callbacks return
 * early.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.drawings.sync.DrawingsSharedStateController;
import com.fenvetro.drawings.sync.SyncDrawingStorage;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.gui.util.EventDispatchThreadUtil;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.ChartPanel;
import com.fenvetro.toschart.control.MarketDataUpdateState;
import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.control.purgedrawing.PurgeDrawingController;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubGraph;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphLayoutManager;
import com.fenvetro.toschart.control.subgraph.SubgraphMultiPane;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.control.subgraph.SymbolSubgraphModel;
import com.fenvetro.toschart.control.subgraph.SymbolSubgraphViewModel;
import com.fenvetro.toschart.control.subgraph.ThinkscriptSubgraphController;
import com.fenvetro.toschart.control.tickcounter.TickCounterController;
import com.fenvetro.toschart.core.chartsets.ChartingSetsManager;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.DelegateXAxisConverter;
import com.fenvetro.toschart.core.groupingarea.GroupingArea;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.mytools.MyToolsFlyoutPanelController;
import com.fenvetro.toschart.core.mytools.MyToolsPanelContextProvider;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;
import com.fenvetro.toschart.core.mytools.view.MyToolsFlyoutPanel;
import com.fenvetro.toschart.core.orderalerts.AlertPaintable;
import com.fenvetro.toschart.core.orderalerts.DrawingAlertPaintable;
import com.fenvetro.toschart.core.orderalerts.DrawingAlertStorage;
import com.fenvetro.toschart.core.orderalerts.DrawingAlertsChangeListener;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.core.xaxis.CompositeXAxisConverter;
import com.fenvetro.toschart.core.xaxis.XAxis;
import com.fenvetro.toschart.core.xaxis.XAxisController;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.SharedDrawingsManager;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.elstudies.ComparisonStudyHelper;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.MissingUserScriptsLogic;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.CloseableMultiplexor;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.facade.painters.MarginedXAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.SubgraphPainter;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.persistence.PersistenceHelper;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.script.UserScriptsStorageListener;
import com.fenvetro.toschart.strategies.CompiledStrategy;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.flyout.FlyoutPanel;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.ThreadLocalLog;
import com.fenvetro.util.Timing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Coordinates one chart: it owns the subgraph controllers keyed by SubgraphId, the per-chart
 * controllers created in the constructor, and the listener wiring between the chart model, the
 * context and the current mode's data provider.
 */
@SuppressWarnings("OverlyCoupledClass")
public class Chart {

    private static final Logging log = Logging.getLogging(Chart.class);

    /**
     * Margin given to MarginedXAxisConverter on both sides, once for each chart mode's x-axis
     * converter in initXAxisConverters.
     */
    private static final int FIRST_BAR_SHIFT = 3;

    public static final CompositeCandleSymbol EMPTY_SYMBOL = CompositeCandleSymbol.parseComposite("");
    /**
     * These localized texts, with English fallbacks, are the noData reasons that
     * getCurrentDataState returns. Each one is picked by its own availability check.
     */
    private static final String MONKEY_CHARTS_NOT_SUPPORTED_FOR_TICKS = LocalizerHook.getString_u("toschart.core.Chart.MonkeyChartsNotSupportedForTicks",
            "Monkey Profile Charts aren't supported for ticks.");
    private static final String TODAY_CHARTS_NOT_AVAILABLE_ON_WEEKENDS = LocalizerHook.getString_u("toschart.core.Chart.TodayChartsNotAvailableOnWeekends",
            "Charts with \"Today\" time period are not available on weekends and exchange holidays. Please extend period or select Daily Charts.");
    private static final String COMP_CHARTS_NOT_SUPPORTED_FOR_TICKS = LocalizerHook.getString_u("toschart.core.Chart.CompositeChartsNotSupportedForTicks",
            "Composite charts aren't supported for tick aggregates");
    private static final String COMP_CHARTS_NOT_SUPPORTED_FOR_PRICE_AGGREGATIONS = LocalizerHook.getString_u("toschart.core.Chart.CompositeChartsNotSupportedForPrice",
            "Composite charts aren't supported for price aggregates");
    /**
     * The %s is filled with Utils.buildSubscriptionLabel(context) when data exists for the
     * subscription but the chart still can't be drawn.
     */
    private static final String NO_DATA_FOR_SUBSCRIPTION = LocalizerHook.getString_u("toschart.core.Chart.NoDataForSubscription",
            "There is no data for %s subscription. Try to change time frame and periodicity.");

    static {
        // transient fields for Persistence
        PersistenceHelper.setTransientProperty(Chart.class, "subgraphs");
        // Debug output for this class starts switched off, so the log.debugEnabled() checks in
        // replaceIndicator and replaceIndicators skip their messages while it stays off.
        log.configureDebugEnabled(false);
    }

    /**
     * Smallest pane area that fits price and volume as separate subgraphs: one splitter plus
     * (coefficient + 1) minimal subgraph heights. With a splitter of 5, a coefficient of 2.0 and a
     * minimal height of 30, this gives 5 + 3.0 * 30 = 95. prepareSizesForLayout compares it with
     * the free height to decide whether volume must overlap the price pane.
     */
    private final double pricePlusVolumeHeight;

    private final ChartModel chartModel;
    /**
     * Not final because createView assigns it, and createView is protected and routes through the
     * overridable createChartView. It is null until the constructor reaches createView.
     */
    private ChartView chartView;

    private final ChartContext context;
    private final ChartPainter painter;
    /**
     * Insertion order is display order. The SYMBOL_ID entry is the base subgraph, and
     * getSubgraphsAbove, getSubgraphsBelow and getFirstVisibleSubgraph all depend on this order.
     * updateSubgraphs clears and refills the map, and the static block marks it transient for
     * persistence.
     */
    private final Map<SubgraphId, SubgraphController<?>> subgraphs = new LinkedHashMap<>(4);
    private final XAxis xAxis;

    private final XAxisController xAxisController;
    private final TickCounterController tickCounterController;
    private final ActiveDrawingManager drawingManager;

    private final PurgeDrawingController purgeDrawingController;
    private final ChartingSetsManager setsManager;

    private final MarketConfigurationController marketConfigurationController;
    private final SharedDrawingsManager sharedDrawingsManager;
    private final DrawingAlertStorage drawingAlertStorage;

    /**
     * Stays null unless initMyTools runs with the MY_TOOLS feature. Each later call closes and
     * replaces it.
     */
    private MyToolsFlyoutPanelController myToolsController;

    private final GroupingArea groupingArea;
    private BroadcastingGroup broadcastingGroup = BroadcastingGroup.DEFAULT;
    /**
     * Read-only view taken once over the list from chartModel.takeAllIndicators(). Being a view,
     * it shows later changes made to that same list object, but not a list object that the model
     * swaps in.
     */
    private final List<Indicator> indicatorsRo;

    /**
     * Copy-on-write lets a listener add or remove listeners while fireChartEvent is iterating; the
     * loop then runs over the snapshot taken when it started.
     */
    private final List<ChartEventListener> chartEventListeners = new CopyOnWriteArrayList<>();

    private final ChartModesMixins chartMixins;
    /**
     * Groups the three subscriptions tied to the current mode's chart data: the event bridge, the
     * zero-volume observer and the keep-zoom handler. switchMode closes them together and then
     * replaces this field.
     */
    private Closeable switchModeCloseable;

    private final RegularChartStorableController storableController;
    /**
     * Set only by close(). prepareLayout and the order and drawing-alert listeners check it and
     * then do nothing.
     */
    private boolean closed;

    /**
     * Detaches the IndicatorReplacer from the user script storage; close() calls it.
     */
    private final Closeable scriptStorageListenerRemoval;

    /**
     * The order of steps matters. The x-axis exists before its controller, the converters are
     * wrapped after the regular composite converter is set, and the data provider is given to the
     * context before createView and manageSubscriptions. Listeners that touch chartView or the
     * base subgraph are attached only after createView has built them.
     */
    public Chart(ChartContext context, ChartPainter painter,
                 MissingUserScriptsLogic missingUserScriptsLogic,
                 ChartModesMixins chartMixins) {
        this.context = context;
        this.painter = painter;
        this.chartMixins = chartMixins;

        final ChartBehaviour behaviour = painter.getBehaviour();
        // Example: with splitter height 5, coefficient 2.0 and minimal height 30,
        // pricePlusVolumeHeight = 5 + (2.0 + 1.0) * 30 = 95.
        pricePlusVolumeHeight = (SubgraphMultiPane.SPLITTER_HEIGHT + (behaviour.getBaseSubgraphHeightCoefficient() + 1.0) * behaviour.getMinimalSubgraphHeight());

        chartModel = context.getChartModel();
        indicatorsRo = Collections.unmodifiableList(chartModel.takeAllIndicators());

        xAxis = createXAxis();
        tickCounterController = new TickCounterController(context);

        sharedDrawingsManager = new SharedDrawingsManager(this);
        drawingManager = new ActiveDrawingManager(this);
        purgeDrawingController = new PurgeDrawingController(context);
        setsManager = new ChartingSetsManager(this, context.getConfigurationProvider().getSetConfigurationProvider());
        marketConfigurationController = new MarketConfigurationController(this);
        // createXAxisController passes xAxis to the XAxisController, so xAxis must already be
        // created at this point.
        xAxisController = createXAxisController();
        drawingAlertStorage = new DrawingAlertStorage(context);

        groupingArea = new GroupingArea(context);

        RegularChartDataStateObservable dataStateObserver = new RegularChartDataStateObservable(this);

        // The shared-drawings controller is created first because it goes into the storable
        // controller's shared components. It also receives the shared study id mapping once the
        // scripted indicators are initialised.
        DrawingsSharedStateController sharedChartDrawingsStorable = createSharedChartDrawingsStorable(context);
        storableController = createStorableController(context, chartMixins, sharedChartDrawingsStorable);

        // This must follow createXAxisController. That call sets the regular provider's converter
        // delegate to a CompositeXAxisConverter, and initXAxisConverters then wraps each mode's
        // current delegate in margins. In the other order, the composite would replace the margin
        // wrapper.
        initXAxisConverters();

        addDrawingAlertChangeListener();
        addOrderStorageListeners();

        // Zooming is registered first, so it sees every chart event before the listeners added
        // later in this constructor.
        addChartEventListener(context.getZooming());
        ChartEventManager eventManager = context.getEventManager();
        eventManager.initChart(this);

        ConfigurationProviderWrapper configProvider = context.getConfigurationProvider();
        UserScriptsStorage userScriptsStorage = configProvider.getUserScriptsStorage();
        // Keeps indicators in step with edits to user scripts: updated scripts swap their
        // indicators for fresh copies, and deleted scripts remove theirs.
        scriptStorageListenerRemoval = userScriptsStorage.addListener(new IndicatorReplacer());

        // Returns a mapping of shared script ids, which the shared-drawings controller needs to
        // match shared drawings to the studies created here.
        Map<String, String> sharedScriptIds = ChartInitialiser.initScriptedIndicators(this, missingUserScriptsLogic);
        sharedChartDrawingsStorable.addSharedStudiesIdMapping(sharedScriptIds);

        ChartInitialiser.initSymbolModelInDeserialization(this);
        chartModel.updateAllIndicatorsList();

        // getChartMixins() resolves through the chart mode name in the common style settings, so
        // the provider started here belongs to the mode the chart was restored with.
        OldApiDataProvider currentMainDataProvider = getChartMixins().getMainDataProvider();
        currentMainDataProvider.init();

        ChartData chartData = currentMainDataProvider.getChartData();

        // This is the same wiring that switchMode repeats for a new mode. All three handles go
        // into switchModeCloseable so that they can be released together.
        Closeable chartDataEventsBridgeClosable = chartData.addListener(new ChartDataEventsBridge(this));
        Closeable zvCloseable = context.getZeroVolumeController().setObservableData(chartData);
        Closeable keepZoomHandler = new KeepZoomHandler(context, chartData, currentMainDataProvider.getVisibleData());

        switchModeCloseable = new CloseableMultiplexor(Arrays.asList(
            chartDataEventsBridgeClosable,
            zvCloseable,
            keepZoomHandler
        ));

        // manageSubscriptions at the end of the constructor reads context.getDataProvider(), so
        // the provider has to be set here first.
        context.setDataProvider(currentMainDataProvider);

        // Builds chartView, fills the subgraphs map and lays it out. The listeners below use
        // chartView and getBaseSubgraph(), which only work after this call.
        createView();

        List<WholeComponentMixin<ChartLookAndFeel>> wholeComponentMixins = chartMixins.getRegularMixins().getWholeComponentMixins();
        for (WholeComponentMixin<ChartLookAndFeel> wholeComponentMixin : wholeComponentMixins) {
            // Each whole-component mixin of the regular set registers itself with the data-state
            // observable created above.
            wholeComponentMixin.registerListeners(dataStateObserver);
        }

        // Any chart model event rebuilds the subgraph controllers. Only SUBGRAPHS_CHANGED also
        // reruns the layout.
        chartModel.addListener(new ModelListener<ChartModelEvent>() {
            @Override
            public void onModelChange(ChartModelEvent event) {
                updateSubgraphs();
                if (event == ChartModelEvent.SUBGRAPHS_CHANGED) {
                    prepareLayout();
                }
            }
        });

        addChartEventListener(new ChartEventListener() {
            @Override
            public void handleEvent(ChartEvent event) {
                ChartEventType eventType = event.getEventType();
                // Timeframe and subgraph-settings changes can change which subgraphs exist and how
                // they look, so both trigger a full rebuild and layout.
                if (eventType == ChartEventType.TIMEFRAME_CHANGED || eventType == ChartEventType.SUBGRAPH_SETTINGS_CHANGED) {
                    onLayoutChanged();
                }
            }
        });

        chartModel.addListener(new ModelListener<ChartModelEvent>() {
            @Override
            public void onModelChange(ChartModelEvent event) {
                // A comparison study drawn on the right axis switches the chart to percentage
                // view. This listener only ever turns the setting on.
                if (event != ChartModelEvent.SUBGRAPHS_CHANGED) return;

                for (Indicator indicator : chartModel.getSymbolSubgraphModel().getAllIndicators()) {
                    if (ComparisonStudyHelper.isComparisonStudy(indicator) && !indicator.isLeftAxis()) {
                        getContext().getCommonStyleSettings().setPercentageView(true);
                    }
                }
            }
        });

        context.getMouseData().addListener(new ModelListener<MouseData.SubgraphMouseEvent>() {
            @Override
            public void onModelChange(MouseData.SubgraphMouseEvent event) {
                // Any subgraph mouse event requests a repaint of the active pane only.
                eventManager.stateChanged(ChartChangeEvent.createActivePaneRepaintEvent());
            }
        });

        context.addListener(new ModelListener<ContextEvent<?>>() {
            @Override
            public void onModelChange(ContextEvent<?> event) {
                // A look-and-feel change rebuilds the controllers and the layout, validates the
                // panel, and then repaints with a background pass because colours are baked into
                // the buffers.
                if (event.getType() == ContextEvent.ContextEventType.LOOK_AND_FEEL_CHANGED) {
                    updateSubgraphs();
                    prepareLayout();
                    getChartPanel().getAllSubgraphsPanel().validate();
                    // colors changed, so the buffers are rebuilt
                    revalidateBuffersIfNeeded(true);
                }
            }
        });

        // The My Tools panel is positioned against the base subgraph's indicator panel, so its
        // bounds are recomputed whenever that panel is resized.
        IndicatorPanel<?> indicatorPanel = getBaseSubgraph().getView().getIndicatorPanel();
        indicatorPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                chartView.updateMyToolsPanelBounds();
            }
        });

        // Restores the encoded mixin state only after everything is wired, then subscribes for
        // data through the current provider.
        storableController.applyState(chartModel.getEncodedMixinsState());
        manageSubscriptions();
    }

    /**
     * Links the synchronised drawing storage and the drawings service into one controller for
     * drawings that are shared across charts.
     */
    private static DrawingsSharedStateController createSharedChartDrawingsStorable(ChartContext context) {
        SyncDrawingStorage drawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        DrawingsService drawingsService = context.getConfigurationProvider().getDrawingsService();
        return new DrawingsSharedStateController(drawingStorage, drawingsService, context);
    }

    /**
     * Builds three component sets. The configuration set holds the mixins plus the regular
     * drawings storable, the style set holds only the mixins, and the shared set holds the mixins
     * plus the shared-drawings controller.
     */
    private static RegularChartStorableController createStorableController(ChartContext context, ChartModesMixins<?, ?> chartMixins, DrawingsSharedStateController sharedDrawingsStorable) {
        Storable regularDrawingsStorable = context.getDrawingStorage().getStorable();

        RegularChartStorableController.StorableComponents configurationComponents = new RegularChartStorableController.StorableComponents(
            chartMixins, regularDrawingsStorable);
        RegularChartStorableController.StorableComponents styleComponents = new RegularChartStorableController.StorableComponents(
            chartMixins);
        RegularChartStorableController.StorableComponents sharedComponents = new RegularChartStorableController.StorableComponents(
            chartMixins, sharedDrawingsStorable);

        return new RegularChartStorableController(
            configurationComponents, styleComponents, sharedComponents);
    }

    /**
     * Wraps the current converter delegate of every mode that has a mixin set; modes returning
     * null are skipped. Each call adds another margin layer, so this runs once, from the
     * constructor.
     */
    private void initXAxisConverters() {
        for (ChartModeName chartModeName : ChartModeName.values()) {
            ChartMixins<?, ? extends OldApiDataProvider, ChartLookAndFeel> chartMixins = getChartMixins(chartModeName);
            if (chartMixins == null) continue;
            DelegateXAxisConverter xAxisConverter = chartMixins.getMainDataProvider().getXAxisConverter();
            xAxisConverter.setDelegate(new MarginedXAxisConverter(xAxisConverter.getDelegate(), FIRST_BAR_SHIFT, FIRST_BAR_SHIFT));
        }
    }

    private void addOrderStorageListeners() {
        OrderStorage orderStorage = getOrders();
        // New alerts replace old ones wholesale: an active trading drawing is passivated, every
        // subgraph's alerts are cleared, and then updateAlerts places the new set.
        orderStorage.addAlertChangeListener(new AlertsChangeListener() {
            @Override
            public void onAlertsChange(Collection<ChartedOrder> newAlerts) {
                if (context.getActiveTradingDrawing() != null) {
                    context.getCommands().passivateActiveDrawing();
                }

                for (SubgraphController<?> subgraph : getSubgraphs()) {
                    subgraph.clearAlerts();
                }

                updateAlerts(newAlerts);
            }
        });

        orderStorage.addOrderChangeListener(new OrdersChangeListener() {
            @Override
            public void onOrdersChange(Collection<ChartedOrder> newOrders) {
                // Order updates go only to the base subgraph. The refillRegulators call that
                // follows rebuilds that subgraph's regulators for the new orders.
                if (closed) return;

                if (context.getActiveTradingDrawing() != null) {
                    context.getCommands().passivateActiveDrawing();
                }

                SubgraphController<?> baseSubgraph = getBaseSubgraph();
                baseSubgraph.updateOrders(newOrders);
                baseSubgraph.refillRegulators();
            }
        });
    }

    /**
     * An alert with a study name goes to the subgraph that OrderLogic picks for it, and it is
     * dropped if none matches. An alert without a study name goes to the base subgraph. Either way
     * the paintable is initialised before it is added. Afterwards every subgraph, hidden or not,
     * refills its regulators.
     */
    private void updateAlerts(Collection<ChartedOrder> newAlerts) {
        for (ChartedOrder alert : newAlerts) {
            String studyName = OrderStorage.getStudyNameFromAlert(alert);
            AlertPaintable paintable = new AlertPaintable(alert);
            if (studyName != null) {
                SubgraphController<?> subGraph = OrderLogic.getAppropriateSubgraph(paintable, context);
                paintable.init(context);
                if (subGraph != null) {
                    subGraph.getModel().addOrder(paintable);
                }
            } else {
                paintable.init(context);
                getBaseSubgraph().getModel().addOrder(paintable);
            }
        }

        for (SubgraphController<?> subgraphController : subgraphs.values()) {
            subgraphController.refillRegulators();
        }
    }

    private void addDrawingAlertChangeListener() {
        drawingAlertStorage.addAlertChangeListener(new DrawingAlertsChangeListener() {
            @Override
            public void onDrawingAlertsChange(Collection<DrawingAlertPaintable> oldAlerts,
                                              Collection<DrawingAlertPaintable> newAlerts) {
                // Drawing alerts live only on the base subgraph. The old set is removed before the
                // new one is added, so an alert present in both sets ends up added once.
                if (closed) return;

                SubgraphViewModel baseSubgraphViewModel = getBaseSubgraph().getModel();
                baseSubgraphViewModel.removeAllOrders(oldAlerts);
                baseSubgraphViewModel.addAllOrders(newAlerts);
            }
        });
    }

    public SharedDrawingsManager getSharedDrawingsManager() {
        return sharedDrawingsManager;
    }

    /**
     * Only the regular mode gets the CompositeXAxisConverter that is built from its chart data and
     * visible data. The other modes keep their existing delegates and only get margins later.
     */
    private XAxisController createXAxisController() {
        OldApiDataProvider regularMainDataProvider = (OldApiDataProvider) chartMixins.getRegularMixins().getMainDataProvider();

        CompositeXAxisConverter regularChartXAxisConverter = new CompositeXAxisConverter(
            regularMainDataProvider.getChartData(), regularMainDataProvider.getVisibleData());
        regularMainDataProvider.getXAxisConverter().setDelegate(regularChartXAxisConverter);

        return new XAxisController(this, context, xAxis, regularChartXAxisConverter,
            painter.getBehaviour().getFeatures());
    }

    protected ChartView createChartView(ChartPainter painter) {
        return new ChartView(this, painter);
    }

    public XAxisController getXAxisController() {
        return xAxisController;
    }

    public TickCounterController getTickCounterController() {
        return tickCounterController;
    }

    public GroupingArea getGroupingArea() {
        return groupingArea;
    }

    /**
     * Needs chartView, so it works only once createView has run.
     */
    public JComponent getAllSubgraphsPanel() {
        return chartView.getChartPanel().getAllSubgraphsPanel();
    }

    private XAxis createXAxis() {
        return new XAxis(getContext(), painter.getxAxisPainter());
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Both symbol getters return the same SymbolIndicator; takeSymbolDelegate only widens the type
     * to Indicator.
     */
    public SymbolIndicator takeSymbolIndicator() {
        return chartModel.getSymbolSubgraphModel().getSymbolIndicator();
    }

    public Indicator takeSymbolDelegate() {
        return chartModel.getSymbolSubgraphModel().getSymbolIndicator();
    }

    public VolumeIndicator takeVolumeIndicator() {
        return chartModel.getVolumeSubgraphModel().getVolumeIndicator();
    }

    public BroadcastingGroup getBroadcastingGroup() {
        return broadcastingGroup;
    }

    public void setBroadcastingGroup(BroadcastingGroup broadcastingGroup) {
        this.broadcastingGroup = broadcastingGroup;
    }

    /**
     * Must run on the event dispatch thread. It returns a new list holding only the indicators
     * marked user-storable, so callers may change it freely.
     */
    public List<Indicator> getStorableIndicators() {
        EventDispatchThreadUtil.checkEventDispatchThread();
        List<Indicator> storableIndicators = new ArrayList<>();
        for (Indicator ind : takeIndicators()) { // No copying (it's optimization)
            if (ind.isUserStorable()) {
                storableIndicators.add(ind);
            }
        }
        return storableIndicators;
    }

    public List<Indicator> takeIndicators() {
        return indicatorsRo;
    }

    /**
     * The casts rely on filterBySubtype returning only instances of the class it is given. The
     * three typed getters differ only in the class they pass.
     */
    public List<ChartingScript> takeStudies() {
        return (List<ChartingScript>) getIndicatorsBySubtype(ChartingScript.class);
    }

    public List<CompiledStrategy> takeStrategies() {
        return (List<CompiledStrategy>) getIndicatorsBySubtype(CompiledStrategy.class);
    }

    public List<Swami> takeSwamiIndicators() {
        return (List<Swami>) getIndicatorsBySubtype(Swami.class);
    }

    /**
     * Returns null when the map has no SYMBOL_ID entry, as happens before the first
     * updateSubgraphs and after close.
     */
    public SubgraphController<?> getBaseSubgraph() {
        return subgraphs.get(SubgraphId.SYMBOL_ID);
    }

    protected List<? extends Indicator> getIndicatorsBySubtype(Class<? extends Indicator> clazz) {
        return chartModel.takeAllIndicators().filterBySubtype(clazz);
    }

    /**
     * @return {@code true} if the layout was rebuilt because the volume overlapping mode changed.
     */
    private boolean prepareSizesForLayout(Component component) {
        int height = component.getHeight();
        // A component with zero height has not been laid out yet. Returning false lets
        // prepareLayout go on without changing volume overlap.
        if (height == 0) return false;

        final VolumeIndicator volumeIndicator = takeVolumeIndicator();
        final int xAxisHeight = Utils.getXAxisHeight(context, painter.getxAxisPainter());

        // The free height for the panes is the component height minus the x-axis height, and minus
        // the My Tools panel when one exists. Example: 600 - 20 - 30 = 550.
        int multiPanelHeight = height - xAxisHeight;

        JPanel progButtonsPanel = getChartView().getMyToolsPanelView();
        if (progButtonsPanel != null) {
            multiPanelHeight -= progButtonsPanel.getHeight();
        }

        // True when the symbol subgraph's view model already carries the volume indicator, which
        // updateSubgraphs arranges only while volume is overlapped.
        final boolean symbolHasVolume = subgraphs.get(SubgraphId.SYMBOL_ID).getModel().takeIndicators().contains(volumeIndicator);
        boolean showUpperSubgraph = context.getCommonStyleSettings().isShowUpperSubgraph();

        if (showUpperSubgraph) {
            // need to toggle volume view if not enough free space
            if (multiPanelHeight >= pricePlusVolumeHeight && volumeIndicator.isOverlappedDueLackOfSpace()) {
                // Space-based overlap is switched on when the free height drops below
                // pricePlusVolumeHeight and off when it reaches it again. With a threshold of 95,
                // a free height of 80 overlaps and 95 separates.
                volumeIndicator.setOverlappedDueLackOfSpace(false);
            } else if (multiPanelHeight < pricePlusVolumeHeight && !volumeIndicator.isOverlappedDueLackOfSpace()) {
                volumeIndicator.setOverlappedDueLackOfSpace(true);
            }
        } else {
            // When the upper subgraph is hidden, the price pane doesn't need its room, so overlap
            // due to lack of space is cleared.
            volumeIndicator.setOverlappedDueLackOfSpace(false);
        }

        if (!volumeIndicator.isOverlapped() && symbolHasVolume ||
            volumeIndicator.isOverlapped() && !symbolHasVolume) {
            // Chart changes mode from overlapped to non-overlapped (or vice-versa) so need to update panel model
            chartModel.getVolumeSubgraphModel().setHeight(painter.getBehaviour().getMinimalSubgraphHeight());
            // The current controllers no longer match the overlap state, for example when overlap
            // has just turned on but the symbol subgraph lacks volume. The volume pane height is
            // reset and the whole chart is rebuilt, which calls prepareLayout again. Returning
            // true stops the outer call.
            onLayoutChanged();
            return true;
        }

        // The x-axis is hidden for small charts and in preview mode.
        final boolean xAxisHidden = context.isChartHeightSmall() || context.isPreviewMode();
        xAxis.setVisible(!xAxisHidden);

        // Only reached when no rebuild was needed. Exclamation messages and the My Tools bounds
        // are refreshed for the new size.
        context.getExclamation().updateMessages();
        chartView.updateMyToolsPanelBounds();

        return false;
    }

    public boolean isLeftAxisVisible() {
        CommonStyleSettings css = context.getCommonStyleSettings();
        // Global switches come first: the left axis must be enabled, studies shown, and the chart
        // mode's configuration must show studies.
        if (!css.isLeftAxisEnabled() || !css.isShowStudies() || !css.getChartMode().getConfiguration().showStudies()) {
            return false;
        }

        boolean visible = false;
        // Otherwise the axis is visible if any visible subgraph has left-axis indicators. The
        // volume subgraph also counts as visible only when volume is shown and not zero.
        for (SubgraphController<?> subgrpah : getSubgraphs()) {
            boolean subgraphIsVisible = !subgrpah.isHidden();
            if (subgrpah.isVolumeSubgraph()) {
                subgraphIsVisible &= isVolumeSubgraphVisible();
            }
            visible |= subgraphIsVisible && subgrpah.getModel().hasLeftAxisIndicators();
        }

        return visible;
    }

    private boolean isVolumeSubgraphVisible() {
        return StyleSettingsHelper.isShowVolume(context) && !context.isZeroVolume();
    }

    /**
     * Call this method to repaint all subgraphs and update variables depending on size of subgraphs.
     */
    public void prepareLayout() {
        // Once closed, layout requests are ignored. Otherwise all views are removed and added back
        // in map order.
        if (closed) return;
        removeSubgraphsFromView();

        // A true result means prepareSizesForLayout already rebuilt and laid out the chart through
        // onLayoutChanged, so this pass stops.
        if (prepareSizesForLayout(getChartPanel())) return;

        // Hidden flags are decided here, before the views are added, because only subgraphs that
        // are not hidden go into the multi-pane.
        prepareSubgraphs();

        ChartSubgraphPanel allSubgraphsPanel = getChartPanel().getAllSubgraphsPanel();
        boolean hasSubgraph = false;
        for (SubgraphController<?> subgraph : subgraphs.values()) {
            if (!subgraph.getModel().isHidden()) {
                allSubgraphsPanel.getSubgraphMultiPane().add(subgraph.getView());
                hasSubgraph = true;
            }
        }

        // Reattaches the tick counter to the base subgraph's indicator panel, which may be a new
        // panel after a rebuild.
        updateTickCounterView();

        allSubgraphsPanel.revalidate();
    }

    /**
     * Clears the indicator panel mouse data along with the views, so no mouse state remains
     * pointing at panels that were removed.
     */
    private void removeSubgraphsFromView() {
        getChartPanel().getAllSubgraphsPanel().getSubgraphMultiPane().removeAll();
        context.getMouseData().getIndicatorPanelMouseData().cleanData();
    }

    private void onLayoutChanged() {
        updateSubgraphs();
        prepareLayout();
    }

    /**
     * Every old controller is closed before the map is cleared, so none stays attached. The
     * rebuild then walks the model's subgraph models in order.
     */
    private void updateSubgraphs() {
        // Dispose old subgraphs
        for (SubgraphController<?> subgraphController : subgraphs.values())
            subgraphController.close();

        removeSubgraphsFromView();

        subgraphs.clear();
        Map<SubgraphId, SubgraphStorableModel> subgraphModels = chartModel.getSubgraphModels();
        int index = 0;
        // An iterator is used so that empty non-upper models can be removed from the map returned
        // by chartModel.getSubgraphModels() during the walk.
        for (Iterator<SubgraphId> iterator = subgraphModels.keySet().iterator(); iterator.hasNext(); ) {
            SubgraphId subgraphId = iterator.next();
            SubgraphStorableModel model = subgraphModels.get(subgraphId);

            if (model.getAllIndicators().isEmpty() && !SubgraphId.isUpperSubgraph(subgraphId)) {
                iterator.remove();
                continue;
            }

            final SubgraphPainter subgraphPainter = painter.getSubgraphPainter();
            final ChartBehaviour behaviour = painter.getBehaviour();

            // While volume is overlapped, the symbol subgraph gets a view model that also holds
            // the volume subgraph's indicators, and the volume model gets no controller. Example:
            // SYMBOL, VOLUME and a study model yield indexes 0 and 1 for SYMBOL and the study.
            if (takeVolumeIndicator().isOverlapped()) {
                if (SubgraphId.SYMBOL_ID.equals(subgraphId)) {
                    SymbolSubgraphViewModel viewModel = new SymbolSubgraphViewModel(index++, context, (SymbolSubgraphModel) model,
                        chartModel.getVolumeSubgraphModel().getAllIndicators());
                    subgraphs.put(subgraphId, createSubgraph(subgraphPainter, behaviour, viewModel));
                    continue;
                } else if (SubgraphId.VOLUME_ID.equals(subgraphId)) {
                    continue;
                }
            }

            // Models without a base indicator get no controller and use no index.
            if (model.getBaseIndicator() == null) continue;

            subgraphs.put(subgraphId, createSubgraph(subgraphPainter, behaviour,
                SubgraphViewModel.createModel(index++, context, model)));
        }

        // The new controllers start empty, so existing orders and alerts are placed again before
        // listeners hear SUBGRAPHS_CHANGED.
        assignOrdersAndAlerts();
        fireChartEvent(ChartEventType.SUBGRAPHS_CHANGED, null);
    }

    private SubgraphController<?> createSubgraph(SubgraphPainter subgraphPainter, ChartBehaviour behaviour, SubgraphViewModel viewModel) {
        // The controller class follows the current chart mode name. Any mode other than the three
        // named ones gets a ThinkscriptSubgraphController with the regular mixins.
        switch (context.getCommonStyleSettings().getChartModeName()) {
            case SEASONALITY:
                return new SeasonalitySubgraphController(viewModel, subgraphPainter, behaviour,
                    chartMixins.getSeasonalityMixins());
            case MONKEY_BARS:
                return new MonkeyBarsSubgraphController(viewModel, subgraphPainter, behaviour,
                    chartMixins.getMonkeyBarsMixins());
            case MONKEY_BARS_EXPANDED:
                return new MonkeyBarsExpandedSubgraphController(viewModel, subgraphPainter, behaviour,
                    chartMixins.getMonkeyBarsExpandedMixins());
            default:
                return new ThinkscriptSubgraphController(viewModel, subgraphPainter, behaviour,
                    chartMixins.getRegularMixins());
        }
    }


    public int getHeightThreshold() {
        // The minimum chart height from the layout manager, plus one text line height from the
        // context.
        return SubgraphLayoutManager.getMinChartHeight(painter.getBehaviour()) + Utils.getTextHeight(context);
    }


    /**
     * Assigns existing orders and alerts to appropriate subgraphs.
     */
    private void assignOrdersAndAlerts() {
        // Order alerts are placed first (by study name or onto the base subgraph). Then the base
        // subgraph receives the orders, and then every drawing alert from the storage.
        updateAlerts(getOrders().getAlerts());
        getBaseSubgraph().updateOrders(getOrders().getOrders());
        for (DrawingAlertPaintable drawingAlert : drawingAlertStorage.getDrawingAlerts()) {
            getBaseSubgraph().getModel().addOrder(drawingAlert);
        }
    }

    private void updateTickCounterView() {
        SubgraphController<?> baseSubgraph = getBaseSubgraph();
        IndicatorPanel<?> indicatorPanel = baseSubgraph.getView().getIndicatorPanel();
        tickCounterController.setViewToPanel(indicatorPanel);
    }

    private void manageHiddingSubgraphs() {
        // Must run on the event dispatch thread. With no symbol name set, every hidden flag is
        // left as it is.
        EventDispatchThreadUtil.checkEventDispatchThread();
        if (context.getSymbolName() == null || context.getSymbolName().isEmpty()) return;
        boolean showSymbol = context.getCommonStyleSettings().isShowUpperSubgraph();
        final VolumeIndicator volumeIndicator = takeVolumeIndicator();
        // Volume is hidden when it is switched off in the style settings or when the context
        // reports zero volume.
        volumeIndicator.assignHidden(!isVolumeSubgraphVisible());
        boolean overlappedVolume = context.getCommonStyleSettings().isOverlappedVolume();
        boolean showVolume = !volumeIndicator.isHiddenZ() && !overlappedVolume;
        // An explicit overlapped-volume setting overrides space-based overlap, so the space flag
        // is cleared.
        if (overlappedVolume && volumeIndicator.isOverlappedDueLackOfSpace()) {
            volumeIndicator.setOverlappedDueLackOfSpace(false);
        }
        boolean anySubgraphVisible = showSymbol || showVolume;

        // Visibility of symbol and volume subgraphs are managed in special way
        for (SubgraphController<?> subgraphController : subgraphs.values()) {
            // A subgraph is hidden when it has no base indicator, when that indicator is hidden,
            // or when it holds the symbol indicator while the upper subgraph is switched off.
            Indicator baseIndicator = subgraphController.getModel().getBaseIndicator();
            boolean noVisibleIndicator = baseIndicator == null || baseIndicator.isHiddenZ() ||
                baseIndicator instanceof SymbolIndicator && !showSymbol;
            subgraphController.getModel().setHidden(noVisibleIndicator);
            anySubgraphVisible |= !noVisibleIndicator;
        }
        // If nothing would be visible, the base subgraph is shown anyway so the chart never ends
        // up empty. Otherwise it follows the upper-subgraph setting.
        if (!anySubgraphVisible) {
            getBaseSubgraph().getModel().setHidden(false);
        } else {
            getBaseSubgraph().getModel().setHidden(!showSymbol);
        }

        SubgraphController<?> firstVisibleSubgraph = getFirstVisibleSubgraph();
        // The first-subgraph flag moves to the first visible subgraph in map order.
        // SUBGRAPHS_CHANGED is fired only when it actually moves.
        if (firstVisibleSubgraph.getModel().isFirstSubgraph()) return;
        for (SubgraphController<?> subgraph: subgraphs.values()) {
            subgraph.getModel().setFirstSubgraph(false);
        }
        firstVisibleSubgraph.getModel().setFirstSubgraph(true);
        fireChartEvent(ChartEventType.SUBGRAPHS_CHANGED, null);
    }

    private void prepareSubgraphs() {
        // Must run on the event dispatch thread. Any active drawing is passivated, and all
        // drawings are removed from the shared manager and from every indicator.
        EventDispatchThreadUtil.checkEventDispatchThread();
        if (context.getActiveDrawing() != null) {
            context.getCommands().passivateActiveDrawing();
        }
        sharedDrawingsManager.removeAllDrawings();
        for (SubgraphController<?> subgraph : subgraphs.values()) {
            for (Indicator indicator : subgraph.getModel().takeIndicators()) {
                indicator.removeAllDrawings();
            }
        }
        // Hidden flags are decided before the regulators are refilled, so hidden subgraphs are
        // skipped.
        manageHiddingSubgraphs();

        for (SubgraphController<?> subgraph : subgraphs.values()) {
            if (!subgraph.getModel().isHidden()) {
                subgraph.refillRegulators();
            }
        }

        // local study drawings
        context.getDrawingStorage().reloadDrawings();
    }

    public void updateSystemIndicators(int from) {
        // nop
    }

    /**
     * Returns the first subgraph in display order whose model is not hidden, or null if all are
     * hidden or none exist.
     */
    public SubgraphController<?> getFirstVisibleSubgraph() {
        for (SubgraphController<?> current : subgraphs.values()) {
            if (!current.getModel().isHidden()) {
                return current;
            }
        }
        return null;
    }

    /**
     * Returns the first study whose essence name equals scriptName exactly. Studies without an
     * essence are skipped, and null is returned when nothing matches.
     */
    public ChartingScript findIndicatorByEssenceName(String scriptName) {
        for (ChartingScript indicator : takeStudies()) {
            ScriptEssence essence = indicator.getEssence();
            if (essence == null || !essence.getName().equals(scriptName)) continue;
            return indicator;
        }
        return null;
    }

    public ChartDataState getCurrentDataState() {
        // The checks run in a fixed order. An empty symbol gives the empty state. When the chart
        // can't be drawn, an invalid period for the mode comes first. Without data, the checks are
        // the weekend or holiday rule, then composite tick aggregation, then composite price-range
        // aggregation, and finally a waiting state. With data, it reports no data for the
        // subscription.
        if (isCurrentSymbolEmpty()) return ChartDataState.empty();
        if (context.unableToDrawChart()) {
            ChartAggregationPeriod aggregationPeriod = context.takeAggregationPeriod();
            if (!context.getChartMode().isValidPeriod(aggregationPeriod)) {
                return ChartDataState.noData(MONKEY_CHARTS_NOT_SUPPORTED_FOR_TICKS);
            }
            if (!context.isDataExists()) {
                if (!isIntradayDataAvailable()) {
                    return ChartDataState.noData(TODAY_CHARTS_NOT_AVAILABLE_ON_WEEKENDS);
                }
                if (!isTickAggregationDataAvailable()) {
                    return ChartDataState.noData(COMP_CHARTS_NOT_SUPPORTED_FOR_TICKS);
                }
                if (!isPriceAggregationDataAvailable()) {
                    return ChartDataState.noData(COMP_CHARTS_NOT_SUPPORTED_FOR_PRICE_AGGREGATIONS);
                }
                return ChartDataState.waitingForData(StringConstants.WAITING_FOR_DATA);
            } else return ChartDataState.noData(String.format(NO_DATA_FOR_SUBSCRIPTION,
                    Utils.buildSubscriptionLabel(context)));
        }
        return ChartDataState.hasData();
    }

    private boolean isCurrentSymbolEmpty() {
        // A name that is only whitespace counts as empty too.
        return context.getSymbolName() == null || context.getSymbolName().trim().length() < 1;
    }

    /**
     * Only regular symbols, options, and futures limited to trading hours are checked. Every other
     * symbol is always treated as having intraday data.
     */
    private boolean isIntradayDataAvailable() {
        String symbolName = context.getSymbolName();
        // Intraday data is not available for the holidays.
        if (!SymbolUtil.isRegularSymbol(symbolName) &&
            !SymbolUtil.isOptionSymbol(symbolName) &&
            (!SymbolUtil.isFuturesSymbol(symbolName) || !context.isTradingHoursOnly())) return true;

        long currentChartTime = context.getCurrentChartTime();

        // For week-to-date, the first day of the range must not be a holiday. For other ranges,
        // data is missing only when the range is TODAY and the current chart day is not a trading
        // day.
        if (context.takeDateRange() == ChartRange.WTD) {
            Timing.Day day = TimeDef.CHART_DATA.getByTime(ChartRange.WTD.getBeginDate(currentChartTime, context.getChartSymbol()));
            return !day.isHoliday();
        } else {
            Timing.Day day = TimeDef.CHART_DATA.getByTime(currentChartTime);
            return (day.isTrading() || context.takeDateRange() != ChartRange.TODAY);
        }
    }

    private boolean isTickAggregationDataAvailable() {
        // Tick aggregation fails only for a real composite that is not a futures spread. Non-tick
        // periods and a null symbol always pass.
        if (!context.takeAggregationPeriod().isTick()) return true;
        CompositeCandleSymbol compositeSymbol = context.getChartSymbol();
        if (compositeSymbol == null) return true;
        CompositeSymbol baseComposite = compositeSymbol.getBaseComposite();
        return baseComposite.isFuturesSpread() || !baseComposite.isTrueComposite();
    }

    private boolean isPriceAggregationDataAvailable() {
        // Price-range aggregation needs a single symbol. Other aggregation types and a null symbol
        // always pass.
        if (context.takeCurrentAggregationSettings().getType() != ChartAggregationType.PRICE_RANGE) return true;
        CompositeCandleSymbol compositeSymbol = context.getChartSymbol();
        return compositeSymbol == null || compositeSymbol.isSingular();
    }

    /**
     * This method should be invoked on EDT.
     */
    void revalidateBuffersIfNeeded(boolean isPaintBackground) {
        // The argument picks the pass. The background pass (true, logged as 1) refreshes models,
        // the x-axis buffer, regulators and order grouping, and then fully repaints every visible
        // subgraph that is ready. The active pass (false, logged as 0) only sends pending events,
        // which the background pass sends as well.
        ThreadLocalLog.quietEnter("Chart paint " + (isPaintBackground ? "BACKGROUND" : "ACTIVE"));
        try {
            context.getCommands().logEventReceived(isPaintBackground ? 1 : 0);

            if (isPaintBackground) {
                updatePreparableModels();

                if (!context.isPreviewMode()) {
                    // Preview mode doesn't mark the x-axis buffer for update.
                    xAxis.needBufferUpdate();
                }

                for (SubgraphController<?> subgraph : subgraphs.values()) {
                    if (!subgraph.getModel().isHidden()) {
                        subgraph.refillRegulators();
                    }
                }
                // Orders are grouped after the regulators are refilled and before the repaint, so
                // the repaint shows the grouping.
                OrderGroupLogic.group(this);

                for (SubgraphController<?> subgraph : subgraphs.values()) {
                    if (!subgraph.getModel().isHidden() && subgraph.isReadyForRendering()) {
                        subgraph.getView().onModelChange(SubgraphModel.SubgraphEvent.FULL_REPAINT);
                    }
                }
            }

            firePendingEvents();

            context.getCommands().logEventProcessed(isPaintBackground ? 1 : 0);
        } finally {
            // Leaving in finally keeps the thread-local log balanced even when a step throws.
            ThreadLocalLog.quietLeave();
        }
    }

    /**
     * This method should be invoked on EDT.
     */
    public void updatePreparableModels() {
        ThreadLocalLog.quietEnter("Chart.updatePreparableModels");
        // Must run on the event dispatch thread. The market data update state is cleared once the
        // pass is done, so the next pass sees only newer updates.
        EventDispatchThreadUtil.checkEventDispatchThread();
        MarketDataUpdateState marketDataUpdateState = context.getMarketDataUpdateState();
        if (!marketDataUpdateState.hasFullDataUpdate()) {
            marketDataUpdateState.getFirstUpdatedIndex();
        }

        for (Indicator indicator : takeIndicators()) {

        }

        marketDataUpdateState.clearState();
        ThreadLocalLog.quietLeave();
        context.getExclamation().updateMessages();
    }

    private void firePendingEvents() {
        Set<ChartChangeEvent> pendingEvents = gatherPendingEvents();
        firePendingEvents(pendingEvents);
    }

    /**
     * Must run on the event dispatch thread. It yields at most one SUBSCRIPTION_SHOULD_BE_CHANGED
     * event and resets the context flag, so a second call in a row returns an empty set.
     */
    public Set<ChartChangeEvent> gatherPendingEvents() {
        EventDispatchThreadUtil.checkEventDispatchThread();

        if (!context.isNeedResubscription()) {
            return Collections.emptySet();
        }

        context.setNeedResubscription(false);
        return Collections.singleton(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
    }

    /**
     * Sends each event to the chart event manager in the order of the set it is given.
     */
    public void firePendingEvents(Set<ChartChangeEvent> pendingEvents) {
        for (ChartChangeEvent event : pendingEvents) {
            context.getEventManager().stateChanged(event);
        }
    }

    public SubgraphController<?> getSubGraphUnderMouse(MouseEvent e) {
        // Matches by component ancestry, not by coordinates. The first subgraph whose view
        // contains the event's source component wins, and a null event or null source gives null.
        if (e == null || e.getComponent() == null) return null;

        Component source = e.getComponent();
        for (SubgraphController<?> subgraph : subgraphs.values())
            if (SwingUtilities.isDescendingFrom(source, subgraph.getView()))
                return subgraph;

        return null;
    }

    /**
     * If <code>useLeftAxis</code> is <code>true</code> sets this display study using Left Y Axis
     * and resets left axis looking for other studies & resets their left axis flag.
     */
    public void changeIndicatorLeftAxis(Indicator indicator, boolean useLeftAxis) {
        // An indicator without a subgraph is ignored. Setting true first clears the flag on every
        // indicator in the subgraph, so at most one of them uses the left axis there. Setting
        // false clears only this indicator. Both cases send a subgraph-settings event.
        SubgraphController<?> subgraph = indicator.getSubgraph();
        if (subgraph == null) return;
        List<Indicator> indicators = subgraph.getModel().takeIndicators();

        if (useLeftAxis) {
            for (Indicator i : indicators) {
                i.assignLeftAxis(false);
            }
        }

        indicator.assignLeftAxis(useLeftAxis);
        context.getEventManager().stateChanged(ChartChangeEvent.createSubgraphSettingsChangedEvent());
    }

    public void addIndicator(Indicator indicator) {
        // Indicators must belong to this chart's context. The assert checks it only when
        // assertions are enabled.
        assert indicator.getContext() == context;

        SubgraphId id;
        // BASE and VOLUME locations map to the fixed ids. Any other location gets a new id from
        // createNewForSet, based on the ids already in the model.
        switch (indicator.getPreferredIndicatorLocation()) {
            case BASE:
                id = SubgraphId.SYMBOL_ID;
                break;
            case VOLUME:
                id = SubgraphId.VOLUME_ID;
                break;
            default:
                id = SubgraphId.createNewForSet(chartModel.getSubgraphModels().keySet());
        }

        addIndicatorToSubgraph(indicator, id);
    }

    public void addIndicatorToSubgraph(Indicator indicator, SubgraphId id) {
        // Each indicator is initialised against this context before the model stores it.
        initIndicator(indicator);
        chartModel.addIndicatorToSubgraph(indicator, id);
    }

    private void initIndicator(Indicator indicator) {
        Indicator oldIndicator = indicator;
        // Only the instance returned here is compared and, if it is a Swami, initialised. A
        // different instance is logged as an error with a stack trace.
        indicator = StudiesDefaultHelper.recreateIfWrongContext(context, indicator);
        Indicator newIndicator = indicator;
        if (newIndicator != oldIndicator) {
            log.error("recreateIfWrongContext returned a new Indicator instance in initIndicator", new RuntimeException());
        }
        if (indicator instanceof Swami) {
            ((Swami) indicator).init(context);
        }
    }

    public void replaceIndicator(Indicator oldInstance, Indicator newInstance) {
        // Replacing an indicator with itself does nothing. When the old one isn't in the model, a
        // debug note is logged and the method returns without resubscribing or recording the
        // timing.
        if (newInstance == oldInstance) return;
        long start = System.currentTimeMillis();
        initIndicator(newInstance);
        boolean oldIndicatorFound = chartModel.replaceIndicator(oldInstance, newInstance);
        if (!oldIndicatorFound) {
            if (log.debugEnabled()) {
                log.debug("ThinkScriptIndicator can't be replaced because it isn't presented in the list");
            }
            return;
        }
        manageSubscriptions();
        // Records the elapsed milliseconds of a successful replacement in the replaceIndicator
        // histogram.
        Histogram.addValue("replaceIndicator", System.currentTimeMillis() - start);
    }

    public void replaceIndicators(Map<Indicator, Indicator> indicatorsMap) {
        long start = System.currentTimeMillis();
        // Every replacement is initialised first. Subscriptions are then managed once for the
        // whole batch, even when some entries had no match in the model.
        indicatorsMap.values().forEach(this::initIndicator);

        List<Indicator> notReplacedIndicators = chartModel.replaceIndicators(indicatorsMap);
        if (!notReplacedIndicators.isEmpty() && log.debugEnabled()) {
            log.debug("Some ThinkScriptIndicators can't be replaced because they aren't presented in the list");
        }

        manageSubscriptions();

        Histogram.addValue("replaceIndicators", System.currentTimeMillis() - start);
    }

    public Closeable addIndicatorReplacementListener(IndicatorReplacementListener listener) {
        return chartModel.addIndicatorReplacementListener(listener);
    }

    public void removeStudies() {
        // Collects the user-storable non-base studies first and removes them afterwards, so no
        // removal runs while takeIndicators() is being iterated.
        List<Indicator> studies = new ArrayList<>();
        for (Indicator indicator : takeIndicators()) {
            if (indicator.isUserStorable() && !SymbolHelper.isBaseStudy(indicator)) {
                studies.add(indicator);
            }
        }
        removeIndicators(studies);
    }

    public void removeIndicators(List<? extends Indicator> indicators) {
        // Each removal calls manageSubscriptions on its own, once per indicator.
        for (Indicator indicator : indicators) {
            removeIndicator(indicator);
        }
    }

    public void removeIndicator(Indicator indicator) {
        removeIndicatorInternal(indicator);
        // recalculate
        manageSubscriptions();
    }

    protected void removeIndicatorInternal(Indicator indicator) {
        chartModel.remove(indicator);
    }

    public void moveToSubgraph(Indicator indicator, SubgraphId id, int index) {
        SubgraphStorableModel subgraphModel = chartModel.getSubgraphModels().get(id);
        // Within the same subgraph, the list is reordered in place; an index at or beyond the end
        // appends. Example: moving A in [A, B, C] to index 2 gives [B, C] after removal, and since
        // 2 >= 2 the result is [B, C, A]. Otherwise the indicator is removed and added to the
        // target, which initialises it again.
        if (subgraphModel != null && subgraphModel.getAllIndicators().contains(indicator)) {
            List<Indicator> indicatorList = new ArrayList<>(subgraphModel.getStorableIndicators());

            assert indicatorList.contains(indicator);
            indicatorList.remove(indicator);

            if (index >= indicatorList.size()) {
                indicatorList.add(indicator);
            } else {
                indicatorList.add(index, indicator);
            }
            chartModel.setIndicatorsToSubgraph(id, indicatorList);
        } else {
            removeIndicatorInternal(indicator);
            addIndicatorToSubgraph(indicator, id);
        }
    }

    public SubgraphController<?> getSubgraphByYCoord(double yCoord) {
        for (SubgraphController<?> subgraph : subgraphs.values()) {
            SubGraph<?> view = subgraph.getView();
            // Hidden subgraphs are skipped. Each view covers the half-open range from y to y +
            // height: with y = 100 and height = 50, 100 matches and 150 does not.
            if (subgraph.getModel().isHidden()) continue;
            if (view.getY() <= yCoord && view.getY() + view.getHeight() > yCoord) return subgraph;
        }
        return null;
    }

    public void reinitIndicators() {
        updateSystemIndicators(0);
    }

    /**
     * Either add to list or remove from it.
     *
     * @param indicator_name - indicator name
     * @param add_flag       - if <code>true</code> will add otherwise will remove from list
     */
    public void updateCompiledStudyOnChart(String indicator_name, boolean add_flag) {
        // Adding happens only when no CompiledStudy with that name is on the chart, and it throws
        // IllegalStateException when no predefined script has that name. Removing works on a copy
        // of the study list and removes every CompiledStudy with that name.
        if (add_flag) {
            boolean addOIS = true;
            for (ChartingScript indicator : takeStudies()) {
                if (indicator instanceof CompiledStudy
                    && indicator.takeName().equals(indicator_name)) {
                    addOIS = false;
                    break;
                }
            }

            if (addOIS) {
                ScriptEssence essence = GuiUtils.getPreDefinedScript(indicator_name);
                if (essence == null) throw new IllegalStateException("Null essence for " + indicator_name);
                addIndicator(createPredefinedStudyByName(indicator_name));
            }

        } else {
            List<ChartingScript> list = new ArrayList<>(takeStudies());
            for (ChartingScript indicator : list) {
                if (indicator instanceof CompiledStudy
                    && indicator.takeName().equals(indicator_name)) {
                    removeIndicator(indicator);
                }
            }
        }
    }

    private Study createPredefinedStudyByName(String studyName) {
        // Builds the predefined study for this context and applies the user's saved defaults
        // before returning it.
        ScriptEssence scriptEssence = GuiUtils.getPreDefinedScript(studyName);
        Study study = (Study) CompiledStudy.resolveStudy(scriptEssence, getContext());
        study.applyUserDefaults();
        return study;
    }

    public Collection<SubgraphController<?>> getSubgraphs() {
        // Returns the map's live values view: it changes whenever updateSubgraphs rebuilds the
        // map.
        return subgraphs.values();
    }

    public List<SubgraphController<?>> getSubgraphsAbove(final SubgraphController<?> subgraphController) {
        // Collects subgraphs in display order until the given one is reached. If the given one is
        // absent, every subgraph is returned.
        List<SubgraphController<?>> subgraphsAbove = new ArrayList<>();
        for (SubgraphController<?> subgraph : subgraphs.values()) {
            if (subgraph == subgraphController) break;
            subgraphsAbove.add(subgraph);
        }
        return subgraphsAbove;
    }

    public List<SubgraphController<?>> getSubgraphsBelow(final SubgraphController<?> subgraphController) {
        // Collects the subgraphs after the given one in display order. If the given one is absent,
        // the result is empty.
        List<SubgraphController<?>> subgraphsBelow = new ArrayList<>();
        boolean givenSubgraphFound = false;
        for (SubgraphController<?> subgraph : subgraphs.values()) {
            if (!givenSubgraphFound && subgraph == subgraphController) {
                givenSubgraphFound = true;
            } else if (givenSubgraphFound) {
                subgraphsBelow.add(subgraph);
            }
        }
        return subgraphsBelow;
    }

    public ChartContext getContext() {
        return context;
    }

    public void activateHighlightDrawings(SubgraphController<?> subgraph) {
        // Must run on the event dispatch thread. When the mouse is on a drawing, the style's
        // active tool is selected; otherwise the previous tool is restored.
        EventDispatchThreadUtil.checkEventDispatchThread();
        boolean isMouseOnDrawing = subgraph.activateHighlightDrawings();
        if (isMouseOnDrawing) {
            context.changeCurrTool(context.getStyleSettings().takeActiveTool());
        } else {
            context.restoreCurrTool();
        }
    }

    public void deactivateHighlightedDrawings(boolean deactivate_all) {
        // Clears the highlight on the context's active drawing, then passes the flag on to every
        // subgraph.
        EventDispatchThreadUtil.checkEventDispatchThread();

        Drawing activeDrawing = context.getActiveDrawing();
        if (activeDrawing != null) {
            activeDrawing.setHighlighted(false);
        }

        for (SubgraphController<?> subgraph : subgraphs.values()) {
            subgraph.deactivateHighlightedDrawings(deactivate_all);
        }
    }

    public List<Indicator> findUnfittedIndicators() {
        // Must run on the event dispatch thread. It collects the non-hidden indicators of lower
        // subgraphs whose view is not visible even though their base indicator is displayable,
        // which means the view had no room.
        EventDispatchThreadUtil.checkEventDispatchThread();
        List<Indicator> unfittedIndicators = new ArrayList<>();
        Map<SubgraphId, SubgraphStorableModel> subgraphModels = chartModel.getSubgraphModels();
        for (final SubgraphId id : subgraphModels.keySet()) {
            if (SubgraphId.isUpperSubgraph(id)) continue;

            SubgraphController<?> subgraph = subgraphs.get(id);
            if (subgraph == null) continue;

            if (subgraph.getView().isVisible() || subgraph.getBaseIndicator() == null ||
                !subgraph.getBaseIndicator().isDisplayable()) continue;

            unfittedIndicators.addAll(subgraph.getModel().getNonHiddenIndicators());
        }

        return unfittedIndicators;
    }

    public CompiledStudy findStudyByName(String studyName) {
        // Returns the first CompiledStudy whose name equals studyName, or null.
        for (Indicator indicator : takeIndicators()) {
            if (indicator instanceof CompiledStudy) {
                CompiledStudy study = (CompiledStudy) indicator;
                if (study.takeName().equals(studyName)) {
                    return study;
                }
            }
        }
        return null;
    }

    public OrderStorage getOrders() {
        return context.getOrders();
    }

    public void showTheoreticalOptionPriceStudy(boolean show) {
        // Adds the study only when it is missing and removes it only when it is present, so
        // repeated calls with the same flag change nothing more.
        Study existingStudy = context.getCommands().getChart().findStudyByName(
            "TheoreticalOptionPrice"
        );
        if (show) {
            if (existingStudy == null) {
                context.getCommands().addIndicator("TheoreticalOptionPrice");
            }
        } else {
            if (existingStudy != null) {
                context.getCommands().getChart().removeIndicator(existingStudy);
            }
        }
    }

    public void resetSizesToDefault() {
        getChartPanel().getAllSubgraphsPanel().getSubgraphMultiPane().resetSizesToDefault();
    }

    public boolean isResizingInProcess() {
        return getChartPanel().getAllSubgraphsPanel().getSubgraphMultiPane().isResizingInProcess();
    }

    public boolean isDefaultSizes() {
        return getChartPanel().getAllSubgraphsPanel().getSubgraphMultiPane().isDefaultSizes();
    }

    public String getChartGroupId() {
        return chartModel.getGroupId();
    }

    public void addChartEventListener(final ChartEventListener listener) {
        // A listener that equals one already registered is not added again.
        if (!chartEventListeners.contains(listener)) {
            chartEventListeners.add(listener);
        }
    }

    public boolean removeChartEventListener(final ChartEventListener listener) {
        return chartEventListeners.remove(listener);
    }

    public void fireChartEvent(final ChartEventType eventType, final Object eventData) {
        // Listeners are called synchronously in registration order on the snapshot. An exception
        // thrown by one listener stops delivery to those after it.
        final ChartEvent event = new ChartEvent(this, eventType, eventData);
        for (ChartEventListener listener : chartEventListeners) {
            listener.handleEvent(event);
        }
    }

    public PurgeDrawingController getPurgeDrawingController() {
        return purgeDrawingController;
    }

    public ChartingSetsManager getSetsManager() {
        return setsManager;
    }

    public DrawingAlertStorage getDrawingAlertStorage() {
        return drawingAlertStorage;
    }

    public void clearChartDefault() {
        setsManager.deleteStyle("DEF_X_STYLE");
    }

    public void saveChartDefault() {
        setsManager.saveStyle("DEF_X_STYLE", true);
    }

    public ActiveDrawingManager getDrawingManager() {
        return drawingManager;
    }

    public void close() {
        // The flag is set first so that listener callbacks fired during teardown return early. The
        // controllers are then closed and the map cleared, so getBaseSubgraph returns null
        // afterwards.
        closed = true;
        subgraphs.values().forEach(SubgraphController::close);
        subgraphs.clear();

        // All four mixin sets are closed, not only the one for the current mode.
        chartMixins.getRegularMixins().close();
        chartMixins.getSeasonalityMixins().close();
        chartMixins.getMonkeyBarsMixins().close();
        chartMixins.getMonkeyBarsExpandedMixins().close();

        chartEventListeners.clear();

        context.getDrawingStorage().close();
        context.getDrawingDefaultsStorage().close();
        context.getConfigurationProvider().close();
        if (myToolsController != null) {
            myToolsController.close();
        }

        // Detaches the IndicatorReplacer last, after the configuration provider is closed.
        scriptStorageListenerRemoval.close();
    }

    /**
     * @return outer chart panel
     */
    public ChartPanel getChartPanel() {
        // Goes through chartView, so it is usable only after createView has run.
        return getChartView().getChartPanel();
    }

    /**
     * Dialogs are parented to the chart panel's top-level ancestor.
     */
    public boolean showConfirmDialog(final String message, final String title) {
        return DialogUtils.showConfirmDialog(getChartPanel().getTopLevelAncestor(), message, title);
    }

    public void showMessageDialog(final String message, final String title) {
        Dialogs.showInfo(getChartPanel().getTopLevelAncestor(), message, title);
    }


    /**
     * Shows error message
     *
     * @param msg - error message
     */
    public void showError(final String msg) {
        Dialogs.showError(getChartPanel().getTopLevelAncestor(),
            msg, StringConstants.ERROR_DIALOG_TITLE);
    }

    /**
     * @return parent frame
     */
    public Frame getParentFrame() {
        return JOptionPane.getFrameForComponent(
            getChartPanel().getTopLevelAncestor());
    }

    public Window getParentWindow() {
        Container topLevelAncestor = getChartPanel().getTopLevelAncestor();
        // When the panel is not in a window yet, the JOptionPane root frame is used instead.
        return topLevelAncestor == null ? JOptionPane.getRootFrame() : (Window) topLevelAncestor;
    }

    public ChartModel getChartModel() {
        return chartModel;
    }

    protected void createView() {
        // The view must exist before updateSubgraphs and prepareLayout, because both reach the
        // chart panel through it. Listeners are attached only after the first layout.
        chartView = createChartView(painter);

        updateSubgraphs();
        prepareLayout();
        initListeners();
    }

    private void initListeners() {
        JComponent chartPanel = getChartPanel();

        // Mouse wheel
        chartPanel.addMouseWheelListener(getXAxisController().getChartMouseWheelListener());

        // Preview charts get the mouse wheel listener but no key handling.
        if (!context.isPreviewMode()) {
            context.getKeyHandler().registerListeners();
        }
    }

    public ChartView getChartView() {
        return chartView;
    }


    public MarketConfigurationController getMarketConfigurationController() {
        return marketConfigurationController;
    }

    public void setCursor(final Cursor cursor) {
        ChartPanel chartPanel = getChartPanel();
        // The cursor is set only when it is a different object from the current one.
        if (chartPanel.getCursor() != cursor) {
            chartPanel.setCursor(cursor);
        }
    }


    public ChartEventManager getChartEventManager() {
        return context.getEventManager();
    }

    public ChartBehaviour getBehaviour() {
        return painter.getBehaviour();
    }

    public void hideMyToolsFlyoutPanel() {
        chartView.getChartLayeredPane().hideFlyoutPanel();
    }

    public void unhideMyToolsFlyoutPanel() {
        chartView.getChartLayeredPane().unhideFlyoutPanel();
    }

    public void initMyTools() {
        // Does nothing without the MY_TOOLS feature. Any earlier controller is closed, so each
        // call leaves exactly one controller.
        if (!painter.getBehaviour().getFeatures().contains(ChartFeature.MY_TOOLS)) {
            return;
        }
        if (myToolsController != null) {
            myToolsController.close();
        }

        final MyToolsModel myToolsModel = ChartGroupManager.getInstance().getMyToolsModel();
        final ActionListener myToolsContentSwitchListener = new MyToolsContentSwitchListener();

        myToolsController = new MyToolsFlyoutPanelController(myToolsModel,
            new MyToolsPanelContextProvider(this)) {
            @Override
            protected void openView() {
                // Once the base view is open, the content-switch listener is attached and the
                // flyout view is placed in the chart's layered pane.
                super.openView();
                final MyToolsFlyoutPanel myToolsPanel = (MyToolsFlyoutPanel) getView();
                assert myToolsPanel != null;
                myToolsPanel.addContentSwitchListener(myToolsContentSwitchListener);
                FlyoutPanel view = myToolsPanel.getView();
                chartView.getChartLayeredPane().setFlyoutPanel(view);
            }

            @Override
            protected void closeView() {
                // Does nothing when no view is open. Otherwise the listener is detached before the
                // view closes, the flyout is removed from the layered pane, and a pin-changed
                // event is sent.
                if (getView() == null) return;
                final MyToolsFlyoutPanel myToolsPanel = (MyToolsFlyoutPanel) getView();
                myToolsPanel.removeContentSwitchListener(myToolsContentSwitchListener);
                super.closeView();
                chartView.getChartLayeredPane().removeFlyoutPanel();
                ChartChangeEvent changeEvent = new ChartChangeEvent(
                    ChartChangeEvent.ChartChangeEventType.MY_TOOLS_PANEL_PIN_CHANGED
                );
                Chart.this.getChartEventManager().stateChanged(changeEvent);
            }
        };
    }

    public <T extends SubgraphMixin<?, ?>> T getSubgraphMixin(Class<T> clazz) {
        // Returns the first mixin of the current mode's set whose class is the requested class or
        // a subclass of it, or null.
        List<? extends SubgraphMixin<? extends IndicatorModel, ChartLookAndFeel>> subgraphMixins = getChartMixins().getSubgraphMixins();
        for (SubgraphMixin<?, ChartLookAndFeel> mixin : subgraphMixins) {
            if (clazz.isAssignableFrom(mixin.getClass())) {
                return (T) mixin;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public ChartMixins<?, ? extends OldApiDataProvider, ChartLookAndFeel> getChartMixins() {
        // Resolved on each call from the chart mode name in the common style settings.
        return getChartMixins(getContext().getCommonStyleSettings().getChartModeName());
    }

    @SuppressWarnings("unchecked")
    private ChartMixins<?, ? extends OldApiDataProvider, ChartLookAndFeel> getChartMixins(ChartModeName modeName) {
        // Any mode name other than the three special ones maps to the regular mixins.
        switch (modeName) {
            case SEASONALITY:
                return chartMixins.getSeasonalityMixins();
            case MONKEY_BARS:
                return chartMixins.getMonkeyBarsMixins();
            case MONKEY_BARS_EXPANDED:
                return chartMixins.getMonkeyBarsExpandedMixins();
            default:
                return chartMixins.getRegularMixins();
        }
    }

    @SuppressWarnings("unchecked")
    public void switchMode(ChartModeName newMode) {
        // Nothing happens when the mode is already active. The old data subscriptions and the old
        // provider are closed before the mode name changes, while getChartMixins() still resolves
        // to the old set.
        CommonStyleSettings css = context.getCommonStyleSettings();
        if (css.getChartModeName() == newMode) return;

        switchModeCloseable.close();
        getChartMixins().getMainDataProvider().close();

        css.setChartModeName(newMode);
        ChartMixins<?, ? extends OldApiDataProvider, ChartLookAndFeel> newMixinsSet = getChartMixins();

        // The new mode's provider is started and wired exactly as in the constructor, then given
        // to the context.
        newMixinsSet.getMainDataProvider().init();
        ChartData chartData = newMixinsSet.getMainDataProvider().getChartData();
        MutableVisibleData visibleData = newMixinsSet.getMainDataProvider().getVisibleData();

        Closeable chartDataEventsBridgeClosable = chartData.addListener(new ChartDataEventsBridge(this));
        Closeable zvCloseable = context.getZeroVolumeController().setObservableData(chartData);
        Closeable keepZoomHandler = new KeepZoomHandler(context, chartData, visibleData);

        switchModeCloseable = new CloseableMultiplexor(Arrays.asList(
            chartDataEventsBridgeClosable,
            zvCloseable,
            keepZoomHandler
        ));

        context.setDataProvider(newMixinsSet.getMainDataProvider());
        // Undo history is dropped because its edits belong to the previous mode.
        context.getUndoManager().discardAllEdits();

        List<Tool> tools = Arrays.asList(context.getTools());
        // When the active tool isn't offered in the new mode, another entry of the tool list is
        // made active.
        if (!tools.contains(context.getStyleSettings().takeActiveTool())) {
            context.getCommands().setActiveTool(context.getTools()[1]);
        }

        // Rebuilds the controllers so that they use the new mode's controller class and mixins,
        // then asks for a resubscription.
        updateSubgraphs();

        context.getEventManager().stateChanged(new ChartChangeEvent(
            ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));

        // Assigns the current symbol name to itself once the new mode is fully wired.
        context.setSymbolName(context.getSymbolName());
    }

    public void manageSubscriptions() {
        // Uses whatever provider the context currently holds, so after switchMode this targets the
        // new mode's provider.
        RegularSubscriptionKey key = context.getSubscriptionKey();
        context.getDataProvider().manageSubscriptions(key);
    }

    /**
     * When this chart's My Tools panel enters customizing mode, customizing is switched off in
     * every other chart that ChartGroupManager lists under the "all" tag. Leaving customizing mode
     * does nothing.
     */
    private class MyToolsContentSwitchListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            final MyToolsFlyoutPanel myToolsPanel = (MyToolsFlyoutPanel) myToolsController.getView();
            assert myToolsPanel != null;
            boolean onCustomizingMode = myToolsPanel.isOnCustomizingMode();
            if (!onCustomizingMode) return;

            Collection<Chart> allCharts = ChartGroupManager.getInstance().getChartsByTag("all");

            for (Chart chart : allCharts) {
                if (chart == Chart.this) continue;

                disableMyToolsCustomizing(chart);
            }
        }

        /**
         * Charts without a My Tools controller or without an open view are skipped.
         */
        private void disableMyToolsCustomizing(Chart chart) {
            MyToolsFlyoutPanelController chartMyToolsController = chart.getMyToolsController();
            if (chartMyToolsController == null) return;

            final MyToolsFlyoutPanel chartMyToolsPanel = (MyToolsFlyoutPanel) chartMyToolsController.getView();
            if (chartMyToolsPanel == null) return;

            chartMyToolsPanel.enableCustomizingMode(false);
        }
    }

    public MyToolsFlyoutPanelController getMyToolsController() {
        return myToolsController;
    }

    public RegularChartStorableController getStorableController() {
        return storableController;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Created scripts need no action. Updated and deleted scripts affect only the indicators on
     * this chart whose essence matches.
     */
    private class IndicatorReplacer implements UserScriptsStorageListener {

        @Override
        public void userScriptCreated(ScriptCode newScript, boolean isCandlestick) {
        }

        @Override
        public void userScriptUpdated(ScriptCode oldScript, ScriptCode scriptCode, boolean isCandlestick) {
            // The study default is refreshed even when no indicator on the chart uses the script.
            ScriptEssence essence = scriptCode.getEssence();
            getContext().updateDefaultForStudy(essence);

            List<ThinkscriptBasedIndicator> changedIndicators = getChangedThinkScriptIndicators(essence);
            if (changedIndicators.isEmpty()) return;

            Map<Indicator, Indicator> indicatorsOnChart = new HashMap<>();
            Map<ThinkscriptBasedIndicator, ThinkscriptBasedIndicator> allReplaced = new HashMap<>();

            // Each matching indicator is copied with the new essence and renamed to the script's
            // current name. All of them are then replaced in one batch, so subscriptions are
            // managed once.
            for (ThinkscriptBasedIndicator oldInstance : changedIndicators) {
                assert isIndicatorOnChart(oldInstance) : "bug in getChangedThinkScriptIndicators";

                ThinkscriptBasedIndicator newInstance = oldInstance.copy(scriptCode.getEssence(), getContext());
                newInstance.rename(scriptCode.getCurrentName());
                allReplaced.put(oldInstance, newInstance);
                indicatorsOnChart.put(oldInstance, newInstance);
            }

            replaceIndicators(indicatorsOnChart);

            getContext().getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
        }

        @Override
        public void userScriptDeleted(ScriptCode deletedScript) {
            // Clears the study default, then removes each matching indicator separately; each
            // removal triggers its own manageSubscriptions.
            getContext().clearDefaultForStudy(deletedScript.getId(), false);
            getChangedThinkScriptIndicators(deletedScript.getEssence()).forEach(Chart.this::removeIndicator);
        }

        /**
         * Used only by the assertion in userScriptUpdated.
         */
        private boolean isIndicatorOnChart(ThinkscriptBasedIndicator oldInstance) {
            return takeIndicators().contains(oldInstance);
        }

        /**
         * Matches indicators by essence.isSame rather than by reference or name, and returns a new
         * list in takeIndicators() order.
         */
        private List<ThinkscriptBasedIndicator> getChangedThinkScriptIndicators(ScriptEssence essence) {
            return takeIndicators().stream()
                .filter(i -> i instanceof ThinkscriptBasedIndicator)
                .map(i -> (ThinkscriptBasedIndicator) i)
                .filter(indicator -> indicator.getEssence().isSame(essence))
                .collect(Collectors.toList());
        }
    }
}
