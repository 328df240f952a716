/*
 * Serves as the central per-chart model that the chart's controllers, painters and mouse handlers
 * query for settings, symbol, aggregation and colours. The constructor wires everything to one
 * ChartModel (style settings), one ChartLookAndFeel, one ConfigurationProviderWrapper and one
 * ChartEventManager, and that event manager also serves as the Commands object. Values such as the
 * effective chart mode, the aggregation period and the subscription key are derived on each call
 * from the style settings and ExtendedSymbol. Changes to the symbol, style settings, look and
 * feel, data provider and small-size flags are broadcast as ContextEvents through the inherited
 * fireEvent. Many methods go through commands.getChart(), so they only work once the event manager
 * has a chart attached.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.drawings.sync.DrawingDefaultsStorage;
import com.fenvetro.drawings.sync.SyncDrawingDefaultsStorage;
import com.fenvetro.gui.LookAndFeelSize;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.tos.thinkscript.script.BasePublicMorozovClassLoader;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.thinkscript.version.RecalculationVersion;
import com.fenvetro.tos.thinkscript.version.VersionFamily;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.toschart.actions.undo.ExtendedUndoManager;
import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.base.painter.PainterMultiplexor;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.ChartKeyHandler;
import com.fenvetro.toschart.control.MarketDataUpdateState;
import com.fenvetro.toschart.control.MonkeyBarsExpandedSettingsImpl;
import com.fenvetro.toschart.control.MonkeyBarsSettingsWrapper;
import com.fenvetro.toschart.control.exclamations.ExclamationsController;
import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.control.mousehandling.IndicatorPanelMouseEventHandler;
import com.fenvetro.toschart.control.mousehandling.YAxisMouseEventHandler;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.dataprovider.DoubleSeq;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.orderalerts.TradingPaintable;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.correction.DefaultCorrectionsModel;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.describer.client.api.DescriberChartStateOwner;
import com.fenvetro.toschart.describer.client.api.DescriberMixinSettings;
import com.fenvetro.toschart.describer.client.api.DescriberMixinSettingsController;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.DrawingStorage;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.elstudies.PublicMorozovClassLoader;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.properties.ChartGroupProperties;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.manualexpansion.api.ManualExpansionModel;
import com.fenvetro.toschart.manualexpansion.api.MutableManualExpansionModel;
import com.fenvetro.toschart.model.CandleTypePalette;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartTypePalette;
import com.fenvetro.toschart.model.ColorStyleSettings;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.ForexStyleSettings;
import com.fenvetro.toschart.model.FuturesStyleSettings;
import com.fenvetro.toschart.model.MonkeyProfileTypePalette;
import com.fenvetro.toschart.model.OptionsStyleSettings;
import com.fenvetro.toschart.model.OtherStyleSettings;
import com.fenvetro.toschart.model.Panning;
import com.fenvetro.toschart.model.Pointing;
import com.fenvetro.toschart.model.PriceRangeAggregationSettings;
import com.fenvetro.toschart.model.Scrolling;
import com.fenvetro.toschart.model.StubConfigurationProvider;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.Zooming;
import com.fenvetro.toschart.options.MutableOptionModel;
import com.fenvetro.toschart.patterns.mixins.PatternsChartStateOwner;
import com.fenvetro.toschart.percentscale.MutablePercentScaleModel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptDynamicKeys;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.integration.StrategyConfigurationProvider;
import com.fenvetro.toschart.thinkscript.integration.SymbolData;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.painter.order.EntryOrderPainter;
import com.fenvetro.toschart.thinkscript.painter.order.ExitOrderPainter;
import com.fenvetro.toschart.thinkscript.painter.plot.PlotPaintersByStyles;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.zooming.api.ZoomingLoopbacks;
import com.fenvetro.util.GCHistogram;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.Utilities;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbolAttribute;
import com.dxfeed.event.candle.CandleType;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main model of chart application
 */
public class ChartContext extends SubscribableModel<ContextEvent<?>>
    implements TimeZoneProvider,
    XAxisModelContext,
    TimeFormatter,
    ZoomingLoopbacks,
    TimeAxisConverter,
    ModelListener<VisibleChartData.Event>,
    RegularSubscriptionProvider,
    StrategyConfigurationProvider,
    MutablePercentScaleModel
{
    protected static final Logging log = Logging.getLogging(ChartContext.class);

    /**
     * Guard for init(). It is read and written only inside that synchronized method, so the setup
     * runs once per class loader.
     */
    private static boolean initializaed = false;

    /**
     * Initial value copied into maxLengthForSetName for each new context.
     */
    private static final int MAX_LENGTH_FOR_SET_NAME = 35;

    /**
     * Stored and returned as given; this class does not act on it itself.
     */
    private boolean needResubscription;

    /**
     * Both monkey-bars objects are built in the constructor from the common style settings present
     * at that moment.
     */
    private final MonkeyBarsSettingsWrapper monkeyBarsSettings;
    private final MonkeyBarsExpandedSettingsImpl monkeyBarsExpandedSettings;
    /**
     * Mirrors the right expansion from the common style settings. The constructor,
     * setStyleSettings and setRightExpansion keep it in step.
     */
    private final MutableManualExpansionModel manualExpansionModel = new MutableManualExpansionModel();
    /**
     * Mirrors the options flags derived from the style settings and the symbol. It is refreshed in
     * the constructor, setSymbolName and setStyleSettings.
     */
    private final MutableOptionModel optionModel = new MutableOptionModel();

    /**
     * Receives the raw symbol string passed to setSymbolName, before the SYMBOL_CHANGED
     * ContextEvent is fired.
     */
    private final ListenersHandler<String> symbolChangeListeners = new ListenersHandler<>();

    /**
     * May be null. getCurrentChartTime then falls back to TimeProvider.DEFAULT.
     */
    private ChartMarketCentral central;
    private SymbolData symbolData;
    public static final int DEFAULT_TOOL_INDEX = 1;
    /**
     * Set only by changeCurrTool when it swaps PANNING for POINTING, so that restoreCurrTool can
     * switch back exactly once.
     */
    private boolean currToolChanged;

    private ChartLookAndFeel lookAndFeel;
    /**
     * Also used as the TickSizeProvider returned by getTickSizeProvider whenever it is non-null.
     */
    private final ConfigurationProviderWrapper configurationProvider;
    private final ChartModel chartModel;
    protected final ChartPainter painter;

    /**
     * Idempotent, thread-safe setup: starts the histogram and installs a class loader factory.
     * Each loader the factory creates also becomes the context class loader of the thread that
     * asked for it.
     */
    public static synchronized void init() {
        if(initializaed)
            return;
        Histogram.start();
        BasePublicMorozovClassLoader.setFactory(new BasePublicMorozovClassLoader.PublicMorozovClassFactory() {
            @Override
            public BasePublicMorozovClassLoader createClassLoader() {
                PublicMorozovClassLoader loader = new PublicMorozovClassLoader(Utilities.getParentClassLoader(PublicMorozovClassLoader.class));
                // Side effect on the calling thread: later context-class-loader lookups on that
                // thread resolve through the new loader.
                Thread.currentThread().setContextClassLoader(loader);
                return loader;
            }
        });
        // The flag is raised only after both setup steps, so a failure in either lets a later call
        // retry.
        initializaed = true;
    }

    /**
     * Lives in its own fresh VersionFamily, not in the shared dev_null family below. It is exposed
     * only through getNeedGrouingArea.
     */
    private final RecalculationVersion needGrouingArea = new RecalculationVersion(new VersionFamily());

    private ZoomState zoom_state = ZoomState.NO_ZOOM;

    private final ChartEventManager eventManager;
    /**
     * Field initializers such as this one run before the constructor body, so objects built here
     * with this see a context whose chartModel, painter and other constructor-assigned finals are
     * still null.
     */
    private final ChartKeyHandler keyHandler = new ChartKeyHandler(this);
    /**
     * Assigned the same object as eventManager in the constructor. Commands calls and
     * event-manager calls therefore reach one instance.
     */
    private final Commands commands;
    private FontRenderContext font_render_context;
    private String market_code;
    private boolean is_chart_height_small, is_chart_width_small;
    /**
     * Holds the base symbol, the chart (candle) symbol with its request attributes, the tick size
     * and the symbol kinds used throughout this class.
     */
    protected ExtendedSymbol extendedSymbol = new ExtendedSymbol(this);
    private TickSizeProvider defaultTickSizeProvider;
    private final ContractChangeManager contractChangeManager = new ContractChangeManager(this);
    private boolean is_printing;
    private final ExclamationsController exclamation = new ExclamationsController(this);
    /**
     * Starts at MAX_LENGTH_FOR_SET_NAME. In this class it is only read back by
     * getMaxLengthForSetName.
     */
    private int maxLengthForSetName = MAX_LENGTH_FOR_SET_NAME;
    private final OrderStorage orders = new OrderStorage();
    /**
     * The selected drawing or trading paintable. getActiveDrawing and getActiveTradingDrawing
     * narrow it by instanceof and return null on a mismatch.
     */
    private IndicatorBasedPaintable activePaintable;
    private StudiesDefaultHelper studiesDefaults;
    /**
     * Ordered and free of duplicates (see addRequestParameterCollector). collectRequestParameters
     * walks it in insertion order.
     */
    private final List<RequestParameterCollector> collectors = new ArrayList<>();
    private final Zooming zooming;
    private final Scrolling scrolling = new Scrolling();
    private final Panning panning = new Panning(this);
    private final Pointing pointing = new Pointing(this);
    private final CrossPointData mouseData;
    private final IndicatorPanelMouseEventHandler indicatorPanelMouseEventHandler;
    private final YAxisMouseEventHandler yAxisMouseEventHandler;
    private final DescriberMixinSettingsController describerMixinSettingsController = new DescriberMixinSettingsController(new DescriberMixinSettings());
    private final ExtendedUndoManager undoManager;
    private boolean alert_wizard_mode;
    private boolean thinkBack_mode;
    private final MarketDataUpdateState marketDataUpdateState = new MarketDataUpdateState();
    /**
     * Replaced through setDataProvider. getSymbolPlot, getDataAmount and similar readers always go
     * through this field, so they follow the replacement.
     */
    private OldApiDataProvider dataProvider = new OldApiDataProvider(this);
    /**
     * Memo for takeAggregationPeriod in price-range mode, keyed on symbol name, tick count and
     * range type.
     */
    private CachedPriceAggregationPeriod cachedPriceAggregationPeriod;
    /**
     * Volatile so that readers on other threads see the value written by setSymbolName. It stays
     * 0.01 until the first symbol change.
     */
    private volatile double cachedCurrentTickSize = 0.01; // default tick-size

    private final DataSequencePainter<ToschartThinkScriptLafOwner, OrderModel> orderPainter;
    private final PlotPaintersByStyles plotPainters;
    private final AnchorKeyProvider anchorKeyProvider;
    private final DefaultCorrectionsModel correctionsModel = new DefaultCorrectionsModel();
    private final ZeroVolumeController zeroVolumeController;
    private final DrawingDefaultsStorage drawingDefaultsStorage;
    private final DrawingStorage drawingStorage;

    static {
        // Running init at class load means the class loader factory is installed before any
        // ChartContext exists.
        init();
        GCHistogram.start();
    }

    /**
     * Default wiring: a fresh ChartModel, the REGULAR painter, a newly created look and feel and a
     * stub configuration provider.
     */
    public ChartContext() {
        this(new ChartModel(), ChartPainter.REGULAR, ChartLookAndFeel.createLookAndFeel());
    }

    public ChartContext(ChartModel chartModel, ChartPainter painter, ChartLookAndFeel laf) {
        this(chartModel, painter, laf, new ConfigurationProviderWrapper(new StubConfigurationProvider()));
    }

    public ChartContext(ChartModel chartModel, ChartPainter painter, ChartLookAndFeel laf,
        ConfigurationProviderWrapper configurationProvider)
    {
        // Creates its own event manager for callers that don't supply one.
        this(chartModel, new ChartEventManager(false), painter, laf, configurationProvider);
    }

    /**
     * The order of steps matters: painter is set before createZooming, which reads
     * painter.getBehaviour(), and lookAndFeel is set before the undo manager reads
     * getLookAndFeel(). mouseData exists before zooming, panning and pointing are attached to its
     * indicator-panel data. anchorKeyProvider is built before the order and plot painters that
     * take it.
     */
    public ChartContext(ChartModel chartModel, ChartEventManager eventManager, ChartPainter painter,
        ChartLookAndFeel laf, ConfigurationProviderWrapper configurationProvider)
    {
        this.chartModel = chartModel;
        this.painter = painter;
        lookAndFeel = laf;
        this.configurationProvider = configurationProvider;
        // createZooming is overridable and called from the constructor, so an override runs before
        // the subclass's own field initializers.
        zooming = createZooming();
        zooming.init(this);
        // Also overridable. It reads chartModel, which must already be assigned above.
        initRequestCollectors();
        undoManager = new ExtendedUndoManager(getLookAndFeel().getActionLookAndFeel());
        mouseData = new CrossPointData(this);
        indicatorPanelMouseEventHandler = new IndicatorPanelMouseEventHandler(this);
        yAxisMouseEventHandler = new YAxisMouseEventHandler(this, painter.getBehaviour().getFeatures());
        // Only checked when assertions are enabled. Otherwise a null would be stored and later
        // calls through commands would fail.
        assert eventManager != null;
        this.eventManager = eventManager;
        commands = eventManager;
        // All three gesture models listen to the same indicator-panel mouse data and are
        // registered in this order.
        mouseData.getIndicatorPanelMouseData().addListener(zooming);
        mouseData.getIndicatorPanelMouseData().addListener(panning);
        mouseData.getIndicatorPanelMouseData().addListener(pointing);
        studiesDefaults = new StudiesDefaultHelper(this);
        final ColorStyleSettings colorSettings = chartModel.getStyleSettings().getCommonStyleSettings().getColorSettings();
        monkeyBarsExpandedSettings = new MonkeyBarsExpandedSettingsImpl(colorSettings.getMpExpandedTypeColors());
        monkeyBarsSettings = new MonkeyBarsSettingsWrapper(chartModel.getStyleSettings().getCommonStyleSettings());
        // Seeds the expansion and option models from the initial style settings; later changes go
        // through setStyleSettings, setSymbolName and setRightExpansion.
        manualExpansionModel.setExpansion(getCommonStyleSettings().getExpansion().getRight());
        optionModel.setAutoExpansion(getCommonStyleSettings().isOptionsAutoExpand());
        optionModel.setShowOptions(isShowOptions());
        optionModel.setStrikeQuantity(getStrikeQuantity());
        anchorKeyProvider = new DefaultAnchorKeyProvider(this);
        // One painter that fans out to an entry-order and an exit-order painter. Both share the
        // anchor key provider and the read-only scripts storage.
        orderPainter = new PainterMultiplexor<>(
            Arrays.asList(
                new EntryOrderPainter(anchorKeyProvider, configurationProvider.getAllScriptsReadonlyStorage()),
                new ExitOrderPainter(anchorKeyProvider, configurationProvider.getAllScriptsReadonlyStorage())
            )
        );
        plotPainters = new PlotPaintersByStyles(anchorKeyProvider);
        zeroVolumeController = new ZeroVolumeController(eventManager);
        // Both storages come from overridable factories called during construction, and they read
        // the configuration provider assigned at the top of this constructor.
        drawingStorage = createDrawingStorage(configurationProvider);
        drawingDefaultsStorage = createDrawingDefaultsStorage();
    }

    @NotNull
    protected DrawingStorage createDrawingStorage(ConfigurationProviderWrapper configurationProvider) {
        // Takes the drawings service from the parameter, which is the same wrapper already stored
        // in the field.
        return new DrawingStorage(this, configurationProvider.getDrawingsService());
    }

    /**
     * Reads the configurationProvider field, so it must be called only after the constructor has
     * assigned it.
     */
    protected DrawingDefaultsStorage createDrawingDefaultsStorage() {
        return new SyncDrawingDefaultsStorage(configurationProvider.getDrawingsService());
    }

    public DataSequencePainter<ToschartThinkScriptLafOwner, OrderModel> getOrderPainter() {
        return orderPainter;
    }

    public PlotPaintersByStyles getPlotPainters() {
        return plotPainters;
    }

    public AnchorKeyProvider getAnchorKeyProvider() {
        return anchorKeyProvider;
    }

    public MarketDataUpdateState getMarketDataUpdateState() {
        return marketDataUpdateState;
    }

    protected Zooming createZooming() {
        // Zooming is configured with the painter behaviour's feature set, the same features given
        // to the Y-axis mouse handler.
        return new Zooming(painter.getBehaviour().getFeatures());
    }

    public SymbolIndicator getCurrentSymbol() {
        // Returns null instead of failing when commands or its chart is not yet available.
        return (commands != null && commands.getChart() != null) ? commands.getChart().takeSymbolIndicator() : null;
    }

    public Indicator getCurrentSymbolDelegate() {
        return (commands != null && commands.getChart() != null) ? commands.getChart().takeSymbolDelegate() : null;
    }

    public VolumeIndicator getVolumeIndicator() {
        return commands != null ? commands.getChart().takeVolumeIndicator() : null;
    }

    /**
     * Registers five collectors. The style settings instance among them is swapped out by
     * setStyleSettings when the settings object changes.
     */
    protected void initRequestCollectors() {
        addRequestParameterCollector(chartModel.getStyleSettings());
        addRequestParameterCollector(ThoParameterCollector.getInstance());
        addRequestParameterCollector(AggregationStartParameterCollector.getInstance());
        addRequestParameterCollector(AggregationSettingsParameterCollector.getInstance());
        addRequestParameterCollector(DividendAdjustmentParameterCollector.getInstance());
    }

    /**
     * Duplicates are rejected by equals through contains, so registering the same collector twice
     * has no effect.
     */
    public void addRequestParameterCollector(RequestParameterCollector collector) {
        if (!collectors.contains(collector)) {
            collectors.add(collector);
        }
    }

    public void removeRequestParameterCollector(RequestParameterCollector collector) {
        collectors.remove(collector);
    }

    /**
     * Merges the request attributes from every collector into one set and pushes them to the
     * extended symbol. It does nothing while there is no chart symbol, and it skips null or empty
     * results. The HashSet merges duplicates: {A} from one collector and {A, B} from another give
     * {A, B}.
     */
    public void collectRequestParameters() {
        final CompositeCandleSymbol chartSymbol = extendedSymbol.getChartSymbol();
        if (chartSymbol == null) {
            return;
        }
        final Set<CandleSymbolAttribute<?>> resultAttributes = new HashSet<>();
        for (RequestParameterCollector collector : collectors) {
            final Set<? extends CandleSymbolAttribute<?>> attributes =
                collector.collectRequestParameters(this, chartSymbol);
            if (attributes != null && !attributes.isEmpty()) {
                resultAttributes.addAll(attributes);
            }
        }
        extendedSymbol.updateRequestParameters(resultAttributes);
    }

    @Override
    public RegularSubscriptionKey getSubscriptionKey() {
        // Refreshes the request parameters first so that the chart symbol in the key carries the
        // current attributes.
        collectRequestParameters();
        // The key pairs the chart symbol with the aggregation period, the date range and the till
        // time, all taken from the current aggregation settings.
        final TimeFrameAggregationSettings currentAggregationSettings = takeCurrentAggregationSettings();
        return new RegularSubscriptionKey(extendedSymbol.getChartSymbol(),
            takeAggregationPeriod(), takeDateRange(), currentAggregationSettings.getTillTime());
    }


    @Override
    public Closeable addSymbolChangeListener(ModelListener<String> listener) {
        return symbolChangeListeners.addListener(listener);
    }

    public boolean isRightExpansionFlat() {
        // True for price-range aggregation or the monkey-profile painting type.
        return isRangeAggregationEnabled() || isMonkeyChartType();
    }

    public boolean isMonkeyChartType() {
        return getChartMode().getChartPaintingType() == ChartPaintingType.MONKEY_PROFILE;
    }

    public boolean isDailyRanged() {
        // Any non-intraday period, such as daily, weekly or longer, counts as daily-ranged.
        return !takeAggregationPeriod().isIntraday();
    }

    public ZoomState getZoomState() {
        return zoom_state;
    }

    public void setZoomState(ZoomState zoom_state) {
        this.zoom_state = zoom_state;
    }

    @Override
    public int getLastRealIndex() {
        // Evaluates to -1 when there are no real items.
        return dataProvider.getChartData().getRealItemsSize() - 1;
    }

    @Override
    public int getDataAmount() {
        return dataProvider.getChartData().size();
    }

    public XAxisModel getBaseModel() {
        return getEventManager().getChart().getXAxisController().getModel();
    }

    public StyleSettings getStyleSettings() {
        return chartModel.getStyleSettings();
    }

    /**
     * Swaps the whole style settings object. It first drops the old settings as a request
     * collector, applies the new aggregation without a resubscription, registers the new settings
     * as a collector and switches the chart mode. Only then does it store the settings, request a
     * layout repaint, notify price-type listeners and resync the expansion and option models.
     * SETTINGS_RESET, carrying the old and new objects, is fired last so that listeners see the
     * fully applied state.
     */
    public void setStyleSettings(StyleSettings newStyleSettings) {
        removeRequestParameterCollector(chartModel.getStyleSettings());
        final StyleSettings oldStyleSettings = chartModel.getStyleSettings();

        final ChartMode newChartType = newStyleSettings.getCommonStyleSettings().getChartMode();

        final ChartAggregationSettings newAggSettings = newStyleSettings.getChartAggregationSettings();
        // Taken from the new settings' own chart mode rather than getChartMode(), because
        // chartModel still holds the old settings at this point.
        final TimeFrameAggregationSettings newChartTypeSettings = newChartType.takeCurrentAggregationSettings(newAggSettings);

        getCommands().applyAggregationNoResubscription(newChartTypeSettings);

        addRequestParameterCollector(newStyleSettings);
        ChartModeName newChartModeName = newStyleSettings.getCommonStyleSettings().getChartModeName();
        getCommands().getChart().switchMode(newChartModeName);
        chartModel.setStyleSettings(newStyleSettings);
        getEventManager().stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        getCommands().getChart().getMarketConfigurationController().notifyPriceTypeListeners();
        ContextEvent<StyleSettings> settingsChanged = new ContextEvent<StyleSettings>(ContextEvent.ContextEventType.SETTINGS_RESET,
            oldStyleSettings, newStyleSettings);
        manualExpansionModel.setExpansion(newStyleSettings.getCommonStyleSettings().getExpansion().getRight());
        optionModel.setAutoExpansion(newStyleSettings.getCommonStyleSettings().isOptionsAutoExpand());
        // Passes the new settings explicitly instead of relying on this context's current
        // settings.
        optionModel.setShowOptions(StyleSettingsHelper.isShowOptions(this, newStyleSettings));
        fireEvent(settingsChanged);
    }

    public CommonStyleSettings getCommonStyleSettings() {
        return getStyleSettings().getCommonStyleSettings();
    }

    public ChartGroupProperties getChartGroupProperties() {
        // The group id comes from the chart attached to commands, so this needs that chart to
        // exist.
        return ChartGroupManager.getInstance().getGroupProperties(getChartGroupId());
    }

    public OptionsStyleSettings getOptionsStyleSettings() {
        return getStyleSettings().getOptionsStyleSettings();
    }

    public ForexStyleSettings getForexStyleSettings() {
        return getStyleSettings().getForexStyleSettings();
    }

    public FuturesStyleSettings getFuturesStyleSettings() {
        return getStyleSettings().getFuturesStyleSettings();
    }

    public OtherStyleSettings getOtherStyleSettings() {
        return getStyleSettings().getOtherStyleSettings();
    }

    public ChartLookAndFeel getLookAndFeel() {
        return lookAndFeel;
    }

    /**
     * Returns the bar index under the crosshair, or a fallback when there is none. -1, -2 and
     * indexes above getDataAmount() are replaced: seasonality mode uses the last X-axis index, and
     * other modes use the last real index. For example, a cross index of -1 with 100 real items
     * gives 99. Values from 0 up to getDataAmount() pass through unchanged.
     */
    public int getCurrentIndex() {
        int crossXIndex = mouseData.getCrossIndex();
        if (crossXIndex == -2 ||
            crossXIndex == -1 || crossXIndex > getDataAmount())
            if (getChartMode().getConfiguration().getName() == ChartModeName.SEASONALITY)
                crossXIndex = getBaseModel().getIndexesAmount() - 1;
            else
                crossXIndex = getLastRealIndex();
        return crossXIndex;
    }

    public ChartEventManager getEventManager() {
        return eventManager;
    }

    public ChartKeyHandler getKeyHandler() {
        return keyHandler;
    }

    public Commands getCommands() {
        return commands;
    }

    public DrawingStorage getDrawingStorage() {
        return drawingStorage;
    }

    public SubgraphController getBaseSubgraph() {
        return commands.getBaseSubgraph();
    }

    public MonkeyBarsSettingsWrapper getMonkeyBarsSettings() {
        return monkeyBarsSettings;
    }

    public MonkeyBarsExpandedSettingsImpl getMonkeyBarsExpandedSettings() {
        return monkeyBarsExpandedSettings;
    }


    public String getSymbolName() {
        return extendedSymbol.getBaseSymbol();
    }

    /**
     * Switches the symbol. It drops the contract-change subscription before the symbol changes,
     * recollects request attributes for the new symbol and discards all undo history. It then
     * refreshes the option model and the cached tick size. The string listeners get the argument
     * as given, while the SYMBOL_CHANGED event carries the base symbols read from extendedSymbol
     * before and after the update.
     */
    public void setSymbolName(String symbolName) {
        contractChangeManager.unsubscribe();
        final String oldValue = extendedSymbol.getBaseSymbol();
        extendedSymbol.updateSymbol(symbolName);
        final String newValue = extendedSymbol.getBaseSymbol();
        collectRequestParameters();
        undoManager.discardAllEdits();
        ContextEvent<String> symbolChanged = new ContextEvent<>(ContextEvent.ContextEventType.SYMBOL_CHANGED,
            oldValue, newValue);
        optionModel.setShowOptions(isShowOptions());
        optionModel.setStrikeQuantity(getStrikeQuantity());
        cachedCurrentTickSize = extendedSymbol.getTickSize();
        symbolChangeListeners.fireEvent(symbolName);
        fireEvent(symbolChanged);
    }

    public double getCachedCurrentTickSize() {
        return cachedCurrentTickSize;
    }

    public CompositeCandleSymbol getChartSymbol() {
        return extendedSymbol.getChartSymbol();
    }

    public String getChartGroupId() {
        return getCommands().getChart().getChartGroupId();
    }

    public ExtendedSymbol getExtendedSymbol() {
        return extendedSymbol;
    }

    public ContractChangeManager getContractChangeManager() {
        return contractChangeManager;
    }

    /**
     * The configuration provider wins whenever it is non-null. Otherwise SYMBOL_BASED is assigned
     * lazily on first use and reused after that.
     */
    public TickSizeProvider getTickSizeProvider() {
        if (configurationProvider != null) {
            return configurationProvider;
        }
        if (defaultTickSizeProvider == null) {
            defaultTickSizeProvider = TickSizeProvider.SYMBOL_BASED;
        }
        return defaultTickSizeProvider;
    }

    public SubscriptionCentral<ValueType> getSubscriptionCentral() {
        return configurationProvider.getSubscriptionCentral();
    }

    public boolean isPreviewMode() {
        return configurationProvider.isPreviewMode();
    }

    /**
     * True for Drawing and any subclass of it. A null class argument throws NullPointerException
     * from isAssignableFrom.
     */
    public static boolean isDrawingTool(Class<?> tool_class) {
        return Drawing.class.isAssignableFrom(tool_class);
    }

    @Nullable
    public Drawing getActiveDrawing() {
        return activePaintable instanceof Drawing ? (Drawing) activePaintable : null;
    }

    @Nullable
    public TradingPaintable<?> getActiveTradingDrawing() {
        return activePaintable instanceof TradingPaintable ? (TradingPaintable<?>) activePaintable : null;
    }

    @Nullable
    public IndicatorBasedPaintable getActivePaintable() {
        return activePaintable;
    }

    /**
     * Before storing the new paintable it deactivates highlighted drawings and moves focus to the
     * chart panel. removeActiveDrawing clears the field without these side effects.
     */
    public void setActivePaintable(IndicatorBasedPaintable activePaintable) {
        commands.deactivateHighlightedDrawings(true);
        commands.transferFocusToChartPanel();
        this.activePaintable = activePaintable;
    }

    public void removeActiveDrawing() {
        activePaintable = null;
    }

    public FontRenderContext getFontRenderContext() {
        // When no context has been set, a new default is built on every call and not cached.
        return font_render_context == null ? createDefaultFontRenderer() : font_render_context;
    }


    public static FontRenderContext createDefaultFontRenderer() {
        // An identity transform with antialiasing and fractional metrics both off.
        return new FontRenderContext(new AffineTransform(), false, false);
    }

    public void setFontRenderContext(FontRenderContext font_render_context) {
        this.font_render_context = font_render_context;
    }

    public String getMarketCode() {
        return market_code;
    }

    public void setMarketCode(String market_code) {
        this.market_code = market_code;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isChartHeightSmall() {
        return is_chart_height_small;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isChartWidthSmall() {
        return is_chart_width_small;
    }

    /**
     * Fires only on a real change. Because the value differs, the old value in the event is simply
     * !newSmall. The same pattern applies to the height setter below.
     */
    public void setChartWidthSmall(boolean newSmall) {
        if (this.is_chart_width_small == newSmall) {
            return;
        }
        this.is_chart_width_small = newSmall;
        fireEvent(new ContextEvent(ContextEvent.ContextEventType.CHART_SMALL_WIDTH_CHANGED,
            !newSmall,
            newSmall));
    }

    public void setChartHeightSmall(boolean newSmall) {
        if (this.is_chart_height_small == newSmall) {
            return;
        }
        this.is_chart_height_small = newSmall;
        fireEvent(new ContextEvent(ContextEvent.ContextEventType.CHART_SMALL_HEIGHT_CHANGED,
            !newSmall,
            newSmall));
    }

    public ExclamationsController getExclamation() {
        return exclamation;
    }


    public Scrolling getScrolling() {
        return scrolling;
    }

    public Zooming getZooming() {
        return zooming;
    }

    public boolean isLeftAxisVisible() {
        return getCommands().getChart().isLeftAxisVisible();
    }

    /**
     * The first study, in takeStudies order, whose common background key has a value in the chart
     * data decides the colour. Only when no study sets one is the style-settings background colour
     * used.
     */
    public Color getBackgroundColor() {
        for (ChartingScript indicator : getCommands().getChart().takeStudies()) {
            ThinkscriptIndicatorModel indicatorModel = indicator.getIndicatorModel();
            ThinkscriptIndicatorUISettings indicatorSettings = indicatorModel.getUiSettings();
            CommonObjectKey<ChartColor> backgroundKey = indicatorSettings.getCommonBackgroundKey();
            ChartColor bgColor = getDataProvider().getChartData().getCommonValue(backgroundKey);
            if (bgColor != null) {
                return bgColor.getColor(getLookAndFeel().getPaletteLookAndFeel());
            }
        }
        return getColor(getCommonStyleSettings().getColorSettings().getBackgroundColor());
    }

    public CustomColor getVolumeColor() {
        // Falls back to CustomColor.VOLUME_COLOR when the settings hold no volume colour.
        final CustomColor volumeColor = getCommonStyleSettings().getColorSettings().getVolumeColor();
        return volumeColor != null ? volumeColor : CustomColor.VOLUME_COLOR;
    }

    /**
     * A null drawing is ignored. Otherwise the drawing's settings become the stored default for
     * its type.
     */
    public void setDefaultForDrawing(Drawing drawing) {
        if (drawing == null) {
            return;
        }
        drawingDefaultsStorage.setAsDrawingDefaults(drawing);
    }

    @Nullable
    public Drawing getDefaultForDrawing(Class<?> drawing_class) {
        // Returns null when the storage holds no user default for the class.
        return drawingDefaultsStorage.getUserDrawingDefaults((Class<? extends Drawing>) drawing_class).orElse(null);
    }

    public boolean isDefaultForDrawingsEmpty() {
        return drawingDefaultsStorage.isDefaultsEmpty();
    }

    public void clearDefaultForDrawing(Class<?> drawing_class) {
        drawingDefaultsStorage.resetToFactoryDefaults((Class) drawing_class);
    }

    /**
     * Stores the default locally, broadcasts STUDY_DEFAULT to other charts and then persists a
     * copy of all study defaults, in that order. A null study is ignored.
     */
    public void setDefaultForStudy(ThinkscriptBasedIndicator study) {
        if (study == null) {
            return;
        }
        setDefaultStudyForThisChartOnly(study);
        commands.getChart().fireChartEvent(ChartEventType.STUDY_DEFAULT, study);
        saveStudiesDefaults();
    }

    public void setDefaultStudyForThisChartOnly(ThinkscriptBasedIndicator study) {
        studiesDefaults.setDefaultStudyForThisChartOnly(study);
    }

    private void saveStudiesDefaults() {
        commands.saveDefaultStudiesStyle(studiesDefaults.copy());
    }

    public ThinkscriptBasedIndicator getDefaultForStudy(String scriptId) {
        return studiesDefaults.getDefaultsForStudy(scriptId);
    }

    public boolean isDefaultForStudiesEmpty() {
        return studiesDefaults.isDefaultForStudiesEmpty();
    }

    /**
     * Clears the local default. When broadcasted is true, the clear came through an event, so the
     * RESET_STUDY_DEFAULT event and the save are both skipped.
     */
    public void clearDefaultForStudy(String scriptId, boolean broadcasted) {
        studiesDefaults.clearDefaults(scriptId);
        if (broadcasted) return;
        commands.getChart().fireChartEvent(ChartEventType.RESET_STUDY_DEFAULT, scriptId);
        saveStudiesDefaults();
    }

    public void clearAllStudiesDefaults() {
        // Passes a null script id and goes through the non-broadcast path, so the event is fired
        // and the defaults are saved.
        clearDefaultForStudy(null, false);
    }

    public Map<String, ThinkscriptBasedIndicator> getDefaultsForStudies() {
        return studiesDefaults.getStudiesDefaults();
    }

    @Override
    public Panning getPanning() {
        return panning;
    }

    public Pointing getPointing() {
        return pointing;
    }

    /**
     * Undoes changeCurrTool: if a swap is pending, it clears the flag and switches back to
     * PANNING. Otherwise it does nothing.
     */
    public void restoreCurrTool() {
        if (currToolChanged) {
            currToolChanged = false;
            commands.setActiveTool(Tool.PANNING);
        }
    }

    public boolean isChangedCurrTool() {
        return currToolChanged;
    }

    /**
     * Acts only when PANNING is passed. It switches the active tool to POINTING and records the
     * swap for restoreCurrTool.
     */
    public void changeCurrTool(Tool currTool) {
        if (currTool == Tool.PANNING) {
            currToolChanged = true;
            commands.setActiveTool(Tool.POINTING);
        }
    }

    public boolean isZeroVolume() {
        return zeroVolumeController.isZeroVolume();
    }

    @Override
    public boolean isDataExists() {
        return getDataProvider().getChartData().size() > 0;
    }

    public boolean isPanActive() {
        // Requires PANNING to be the active tool in the style settings and a pan to be in
        // progress.
        return getStyleSettings().takeActiveTool().equals(Tool.PANNING) && getPanning().isPanActive();
    }

    public boolean isOverlappedVolume() {
        return getVolumeIndicator().isOverlapped();
    }

    public boolean isHideExpFriday() {
        // Expiration Fridays are hidden when the setting is off, or when bars are a week or longer
        // regardless of the setting.
        return !getCommonStyleSettings().isShowExpFriday() || isAggregationPeriodAWeekOrMore();
    }

    public boolean isAggregationPeriodAWeekOrMore() {
        // Compares the current period with WEEK across candle types. Zero or above means a week or
        // longer, so a monthly period counts and a daily one does not.
        int comparisonToWeek = CandlePeriodUtil.compareAcrossTypes(takeAggregationPeriod().getPeriod(),
            ChartAggregationPeriod.WEEK.getPeriod());
        return comparisonToWeek >= 0;
    }

    @Override
    @NotNull
    public TimeZone getTimeZone() {
        // The time zone in the shared group properties wins. When none is set, the JVM default
        // zone is used.
        TimeZone timeZone = ChartGroupManager.getInstance().getGeneralProperties().getTimeZone();
        return timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    public boolean showSymbolLogo() {
        return ChartGroupManager.getInstance().getGeneralProperties().isShowSymbolLogo();
    }

    /**
     * True when the visible X range is negative or inverted, or when the current chart mode
     * rejects the aggregation period.
     */
    public boolean unableToDrawChart() {
        XAxisModel model = getBaseModel();
        int start = model.getStartIndex();
        int end = model.getEndIndex();
        return start < 0 || end < 0 || end < start || !getChartMode().isValidPeriod(takeAggregationPeriod());
    }

    /**
     * Fires LOOK_AND_FEEL_CHANGED with the old and new look and feel. The describer owner's LAF
     * listeners filter on this type.
     */
    public void setLookAndFeel(ChartLookAndFeel laf) {
        ChartLookAndFeel oldLaf = lookAndFeel;
        this.lookAndFeel = laf;
        ContextEvent<ChartLookAndFeel> lafChanged =
            new ContextEvent<>(
                ContextEvent.ContextEventType.LOOK_AND_FEEL_CHANGED,
                oldLaf,
                laf);
        fireEvent(lafChanged);
    }

    public boolean isIsPrinting() {
        return is_printing;
    }

    public void setIsPrinting(boolean is_printing) {
        this.is_printing = is_printing;
    }

    public StockParameters getStockParameters() {
        return commands.getStockParameters();
    }

    public void setAlertWizardMode(boolean alert_wizard_mode) {
        this.alert_wizard_mode = alert_wizard_mode;
    }

    public boolean isAlertWizardMode() {
        return alert_wizard_mode;
    }

    public boolean isThinkBackMode() {
        return thinkBack_mode;
    }

    public void setThinkBackMode(boolean thinkBack_mode) {
        this.thinkBack_mode = thinkBack_mode;
    }

    /**
     * Builds an active-trader Y model with the range 0 to 100 only when the caller asks for the
     * sync and the configuration provider enables it. Otherwise it builds a plain model with a
     * manual regulator.
     */
    public YAxisModel createYModel(boolean isActiveTraderSyncNeeded) {
        if (isActiveTraderSyncNeeded && configurationProvider.isActiveTraderYModel()) {
            ActiveTraderImpl activeTrader = new ActiveTraderImpl(this);
            activeTrader.setRange(0.0, 100.0);
            return activeTrader;
        } else {
            YAxisModel newYAxisModel = new YAxisModelImpl(this);
            newYAxisModel.setManualRegulator(new ManualAxisRegulator());
            return newYAxisModel;
        }

    }

    /**
     * Stores the drawing before firing DRAWING_ADD, so event handlers already find it in the
     * storage.
     */
    public void addDrawing(Drawing drawing) {
        getDrawingStorage().addDrawing(drawing);
        getCommands().getChart().fireChartEvent(ChartEventType.DRAWING_ADD, drawing);
    }

    public OrderStorage getOrders() {
        return orders;
    }

    // Shared stub version family, never tracked
    private static final VersionFamily dev_null = new VersionFamily();

    /**
     * Every instance returns the same static family, for expansion here and for primary data
     * below.
     */
    @NotNull
    public VersionFamily getExpansionGroupVersion() {
        return dev_null;
    }

    @NotNull
    public VersionFamily getPrimaryMiDataGroupVersion() {
        return dev_null;
    }

    public boolean isTradingHoursOnly() {
        return StyleSettingsHelper.isTradingHoursOnly(this);
    }

    public boolean isAlertsOrThinkBackMode() {
        return isAlertWizardMode() || isThinkBackMode();
    }

    public long getCurrentChartTime() {
        // Uses the central's time provider when a central is set, and TimeProvider.DEFAULT
        // otherwise.
        TimeProvider timeProvider = (central == null) ? TimeProvider.DEFAULT : central.getTimeProvider();
        return timeProvider.getTime();
    }

    /**
     * Converts a custom colour through the current look and feel. It throws NullPointerException
     * with the message laf when no look and feel is set.
     */
    public Color getColor(CustomColor customColor) {
        ChartLookAndFeel laf = getLookAndFeel();
        if (laf == null)
            throw new NullPointerException("laf");
        return laf.convertColor(customColor);
    }

    /**
     * Outside preview mode, profile indexes are grouped in tens before wrapping around the
     * palette. For example, 37 becomes 3, then 3 modulo the palette length. For internal studies
     * in monkey mode the palette colour is preferred, and the static MONKEY_CUSTOM_COLORS entry is
     * used when none is found.
     */
    public Color getMonkeyColor(int indexInProfile, boolean forInternalStudy) {
        CustomColor monkeyColor = null;
        int index = indexInProfile / (isPreviewMode() ? 1 : 10) % CustomColor.MONKEY_CUSTOM_COLORS.length;
        if (forInternalStudy && getChartMode().getConfiguration().isMonkey()) {
            monkeyColor = getMonkeyCustomColor(index);
        }
        if (monkeyColor == null) {
            monkeyColor = CustomColor.MONKEY_CUSTOM_COLORS[index];
        }
        return getColor(monkeyColor);
    }

    /**
     * Only valid in monkey modes, where the type palette for the painting type is cast to
     * MonkeyProfileTypePalette. Other modes throw IllegalStateException.
     */
    public CustomColor getMonkeyCustomColor(int index) {
        if (!getChartMode().getConfiguration().isMonkey()) {
            throw new IllegalStateException("Not supported for non-monkey modes");
        }
        final ColorStyleSettings colorSettings = getCommonStyleSettings().getColorSettings();
        final MonkeyProfileTypePalette typePalette =
            (MonkeyProfileTypePalette) colorSettings.getTypePalette(getChartMode().getChartPaintingType());
        return typePalette.getMonkeyColor(index);
    }

    public Set<String> getHideSymbolIndicators() {
        // Returns an empty set when studies are hidden or when no study has published a hiding
        // set.
        Set<String> hidingStudies = getDataProvider().getChartData().getCommonValue(ThinkscriptDynamicKeys.SYMBOL_HIDING);
        return hidingStudies != null && getCommonStyleSettings().isShowStudies() ? hidingStudies : Collections.emptySet();
    }

    public boolean isMultipleChangeChartType() {
        // True only when studies are shown and more than one study wants to change the chart type.
        return getCommonStyleSettings().isShowStudies() && getPossibleChartTypeChangers().size() > 1;
    }

    /**
     * Returns the first key of the changers map, so which study is named depends on that map's
     * iteration order. Returns null when studies are hidden or there are no changers.
     */
    public String getChangedChartTypeIndicator() {
        if (getCommonStyleSettings().isShowStudies()) {
            Map<String, ChartHlocStyle> possibleChartTypeChangers = getPossibleChartTypeChangers();
            if (possibleChartTypeChangers.isEmpty()) {
                return null;
            } else {
                return possibleChartTypeChangers.keySet().stream().findFirst().orElse(null);
            }
        }
        return null;
    }

    /**
     * Only compiled-study defaults are updated. When the stored essence already equals the new one
     * nothing happens. Otherwise a copy built with the new essence replaces the default, and
     * setDefaultForStudy fires the event and saves.
     */
    public void updateDefaultForStudy(ScriptEssence essence) {
        ThinkscriptBasedIndicator defaultStudy = getDefaultForStudy(essence.getName());
        if (defaultStudy == null || !(defaultStudy instanceof CompiledStudy))
            return;
        CompiledStudy compiled = (CompiledStudy) defaultStudy;
        if (compiled.getEssence().equals(essence))
            return;
        Study newInstance = (Study) compiled.copy(essence, this);
        setDefaultForStudy(newInstance);
    }

    public void setNeedResubscription(boolean needResubscription) {
        this.needResubscription = needResubscription;
    }

    public boolean isNeedResubscription() {
        return needResubscription;
    }

    public RecalculationVersion getNeedGrouingArea() {
        return needGrouingArea;
    }

    public boolean isPriceBarColoringInConflictState() {
        // A missing flag counts as no conflict, and the flag is ignored while studies are hidden.
        if (!getCommonStyleSettings().isShowStudies())
            return false;
        Boolean multiplePriceColoring = getDataProvider().getChartData()
            .getCommonValue(ThinkscriptDynamicKeys.MULTIPLE_PRICE_BAR_COLORING);
        return multiplePriceColoring == null ? false : multiplePriceColoring;
    }

    public ExtendedUndoManager getUndoManager() {
        return undoManager;
    }

    public double getLastPrice() {
        // Reads the close value at getLastRealIndex() through a plot sequence.
        return getSymbolPlot(FundamentalType.CLOSE).getValue(getLastRealIndex());
    }

    @Override
    @Deprecated
    public long getTime(int i) {
        return dataProvider.getChartData().getItem(i).getTime();
    }

    public OldApiDataProvider getDataProvider() {
        return dataProvider;
    }

    public ChartPaintingType getChartPaintingType() {
        // The configured mode may adjust its painting type based on this context.
        ChartMode chartMode = getChartMode();
        return chartMode.getModifiedChartPaintingType(this);
    }

    /**
     * Returns real chart mode for painting
     *
     * @return chart mode
     */
    public ChartMode getChartMode() {
        // A mode that is not among the allowed modes falls back to REGULAR; containsValue compares
        // with equals.
        CommonStyleSettings commonStyleSettings = getCommonStyleSettings();
        ChartMode mode = commonStyleSettings.getChartMode();
        ChartMode regularMode = commonStyleSettings.getChartModes().get(ChartModeName.REGULAR);

        return (getAllowedChartModes().containsValue(mode)) ? mode : regularMode;
    }

    /**
     * Returns allowed chart modes
     *
     * @return allowed chart modes by name
     */
    public Map<ChartModeName, ChartMode> getAllowedChartModes() {
        Map<ChartModeName, ChartMode> allChartModesMap = getCommonStyleSettings().getChartModes();

        // In alert-wizard or thinkBack mode the only allowed mode is REGULAR, returned as a
        // one-entry map.
        if (isAlertsOrThinkBackMode()) {
            ChartModeName allowedName = ChartModeName.REGULAR;
            ChartMode allowedMode = allChartModesMap.get(allowedName);
            return Collections.singletonMap(allowedName, allowedMode);
        }

        return allChartModesMap;
    }

    /**
     * Builds the label "<time period title> <period name>", with the time title formatted in the
     * chart-data time zone. In price-range mode the name is the range's long name followed by the
     * candle period value from the current subscription key, formatted as currency. Otherwise it
     * is the period's localized short name.
     */
    public String getAggregationPeriodName() {
        boolean seasonality = getChartMode().getConfiguration().isSeasonality();
        TimeZone timeZone = TimeDef.CHART_DATA.getTimeZone();
        final String timePeriod =
            takeCurrentAggregationSettings().getFormatter().getTimePeriodTitle(timeZone, seasonality);
        final String periodName;
        if (isRangeAggregationEnabled()) {
            final ChartAggregationSettings chartAggregationSettings = getStyleSettings().getChartAggregationSettings();
            final int ticks = chartAggregationSettings.getPriceAggregationSettings().getPriceRangeTicks();
            final PriceRange priceRange = PriceRange.getPredefinedOrCreateByValue(ticks);

            // Needs the current subscription key to be present in the chart data. This branch does
            // not handle its absence.
            final CandlePeriod period = getDataProvider().getChartData().
                getCommonValue(RegularSubscriptionKey.CURRENT_SUBSCRIPTION_KEY).getCandlePeriod();
            periodName = priceRange.getLongName() + " (" + PriceRange.formatAsCurrency(period.getValue()) + ")";
        } else {
            periodName = takeAggregationPeriod().getLocalizedShortName();
        }
        return timePeriod + " " + periodName;
    }

    public ChartRange takeDateRange() {
        final TimeFrameAggregationSettings aggregationTypeSettings = takeCurrentAggregationSettings();
        return aggregationTypeSettings.getTimePeriod();
    }

    /**
     * Non-price-range settings return their stored period unchanged. For price range, the period
     * is computed from the tick count and the symbol's tick size and then cached.
     */
    @Override
    public ChartAggregationPeriod takeAggregationPeriod() {
        final TimeFrameAggregationSettings aggregationTypeSettings = takeCurrentAggregationSettings();
        ChartAggregationPeriod aggregationPeriod = aggregationTypeSettings.getAggregationPeriod();
        if (aggregationTypeSettings.getType() == ChartAggregationType.PRICE_RANGE) {
            final String symbolName = getSymbolName();
            PriceRangeAggregationSettings settings = (PriceRangeAggregationSettings) aggregationTypeSettings;
            final RangeType rangeType = settings.getRangeType();
            final int ticksCount = settings.getPriceRangeTicks();
            // reuse the cached period while symbol, tick count and range type are unchanged
            if (cachedPriceAggregationPeriod != null && cachedPriceAggregationPeriod.isCachedValueValid(symbolName, ticksCount, rangeType)) {
                return cachedPriceAggregationPeriod.getAggregationPeriod();
            }

            // For example, 10 ticks with a tick size of 0.25 gives a price range of 2.5. That is
            // combined with the candle type chosen for the range type.
            final double priceRange = ticksCount * getExtendedSymbol().getTickSize();
            final CandleType candleType = PriceRangeAggregationSettings.chooseCandleType(rangeType);
            final CandlePeriod candlePeriod = CandlePeriod.valueOf(priceRange, candleType);
            aggregationPeriod = ChartAggregationPeriod.create(candlePeriod);
            cachedPriceAggregationPeriod = new CachedPriceAggregationPeriod(symbolName, ticksCount, rangeType, aggregationPeriod);
        }
        return aggregationPeriod;
    }

    public TimeFrameAggregationSettings takeCurrentAggregationSettings() {
        // The settings are chosen by the effective chart mode, so alert and thinkBack modes read
        // the REGULAR mode's settings.
        return getChartMode().takeCurrentAggregationSettings(getStyleSettings().getChartAggregationSettings());
    }

    public boolean isRangeAggregationEnabled() {
        return ChartAggregationType.PRICE_RANGE.equals(takeCurrentAggregationSettings().getType());
    }

    public boolean isCandleKindWithoutWicks() {
        // Only candle palettes can hide wicks. Any other palette reports false.
        ChartPaintingType chartType = getChartPaintingType();
        ChartTypePalette typePalette = getCommonStyleSettings().getColorSettings().getTypePalette(chartType);
        if (!(typePalette instanceof CandleTypePalette)) {
            return false;
        }
        return !((CandleTypePalette) typePalette).isShowWicks();
    }

    public boolean isShowVideo() {
        // Video is limited to stock symbols and is also hidden for monkey-profile charts.
        Collection<SymbolKind> symbolKind = extendedSymbol.getSymbolKind();
        if (!symbolKind.contains(SymbolKind.STOCK)) {
            return false;
        }
        return getOtherStyleSettings().isShowVideo() && !isMonkeyChartType();
    }

    public boolean isShowCorporateActions() {
        return getOtherStyleSettings().isShowCorpActions() && !isMonkeyChartType();
    }

    public boolean isShowOptions() {
        return StyleSettingsHelper.isShowOptions(this) && !isMonkeyChartType();
    }

    public int getStrikeQuantity() {
        return StyleSettingsHelper.getStrikeQuantity(this);
    }

    public CandlePrice getPriceType() {
        return StyleSettingsHelper.getPriceType(this);
    }

    public LookAndFeelSize getLafSize() {
        return configurationProvider.takeLafSize();
    }

    public boolean canSubscribeForPriceType() {
        final ChartAggregationPeriod aggregationPeriod = takeAggregationPeriod();
        // Price-type subscription is allowed only for intraday periods that are not tick-based.
        return aggregationPeriod.isIntraday() && !aggregationPeriod.isTick();
    }

    public Tool[] getTools() {
        return getChartMode().getConfiguration().getToolsAllowed();
    }

    @Override
    public int getOnScreenBarsCount() {
        // Never more than the available data: 50 bars of data with 120 configured visible gives
        // 50.
        return Math.min(getDataAmount(), getCommonStyleSettings().getVisibleBarsCount());
    }

    @Override
    public void setOnScreenBarsCount(int visibleBarsCount) {
        getCommonStyleSettings().setVisibleBarsCount(visibleBarsCount);
    }

    @Override
    public boolean isSeveralIndexesWithSameTimeAllowed() {
        // Tick and price-range bars can share a timestamp, unlike time-based bars.
        return takeAggregationPeriod().isTick() || isRangeAggregationEnabled();
    }

    public boolean isProductCurveMode() {
        return false;
    }

    @NotNull
    public CrossPointData getMouseData() {
        return mouseData;
    }

    public Point getMousePoint() {
        return mouseData.getIndicatorPanelMouseData().getPoint();
    }

    /**
     * A null event yields NO_POINT. Otherwise the event point is translated from its component,
     * which must be a JComponent, to chart-panel coordinates.
     */
    public Point getMousePointInChartPanel(MouseEvent event) {
        if (event == null) {
            return SubgraphMouseData.NO_POINT;
        }
        return Utils.translateRelativeToAbsolute(this, event.getPoint(), (JComponent) event.getComponent());
    }

    public MouseEvent getMouseEvent() {
        return mouseData.getIndicatorPanelMouseData().getLastMouseEvent();
    }

    public IndicatorPanelMouseEventHandler getIndicatorPanelMouseEventHandler() {
        return indicatorPanelMouseEventHandler;
    }

    public ConfigurationProviderWrapper getConfigurationProvider() {
        return configurationProvider;
    }

    public int getMaxLengthForSetName() {
        return maxLengthForSetName;
    }

    public ChartModel getChartModel() {
        return chartModel;
    }

    /**
     * Tick sizes below 0.0001 go through the symbol-aware price formatter. Coarser tick sizes use
     * the generic double-to-string conversion.
     */
    public String round(double value) {
        if (Utils.getTickSize(getSymbolName(), this) < 0.0001) {
            return ChartNumberFormatHelper.formatPrice(value, getSymbolName(), this);
        }
        return InternalFunctions.double2String(value);
    }

    public List<TimeFrame> getQuickCustomTimeFrames() {
        return getChartMode().getQuickCustomTimeFrames();
    }

    public boolean isQuickTimeFramesEditable() {
        return getChartMode().isQuickTimeFramesEditable();
    }

    public int getLeftYAxisWidth() {
        YAxisLafOwner axisLookAndFeel = getLookAndFeel();
        // The width comes from the left Y-axis painter, using the current look and feel and font
        // render context.
        return painter.getSubgraphPainter().getLeftYAxisPainter().getPreferredWidth(axisLookAndFeel, getFontRenderContext());
    }

    /**
     * A chain of vetoes: thinkBack mode, price-range or tick aggregation, monkey-bars or
     * seasonality mode, Heikin-Ashi or equivolume painting, futures contract-change adjustment
     * that applies to this symbol and period, and log scale. Only when none applies does the
     * configuration provider's flag decide.
     */
    public boolean isDrawingAlertEnabled() {
        if (isThinkBackMode()) {
            return false;
        }
        if (isRangeAggregationEnabled() || takeAggregationPeriod().isTick()) {
            return false;
        }
        final ChartModeName chartModeName = getCommonStyleSettings().getChartModeName();
        if (chartModeName == ChartModeName.MONKEY_BARS)
            return false;
        if (chartModeName == ChartModeName.SEASONALITY)
            return false;
        final ChartPaintingType chartPaintingType = getChartPaintingType();
        if (chartPaintingType == ChartPaintingType.HEIKIN_ASHI)
            return false;
        if (chartPaintingType == ChartPaintingType.EQUIVOLUME)
            return false;
        if (getFuturesStyleSettings().isAdjustForContractChanges()
            && getContractChangeManager().isSupportsContractChangeAdjusting(getSymbolName(), takeAggregationPeriod()))
            return false;
        if (getCommonStyleSettings().isLogScale())
            return false;

        return getConfigurationProvider().isDrawingAlertsEnabled();
    }

    @Override
    public void fireEvent(ContextEvent event) {
        super.fireEvent(event);
    }

    public YAxisMouseEventHandler getyAxisMouseEventHandler() {
        return yAxisMouseEventHandler;
    }

    @Override
    public String formatTime(long time) {
        // Formats in the chart time zone, passing isDailyRanged so that the output depends on
        // whether the aggregation is intraday.
        return DateTimeHelper.formatDateTimeString(time, getTimeZone(), isDailyRanged());
    }

    /**
     * The key is resolved once, but each value lookup reads the current dataProvider field. A
     * sequence made before setDataProvider reads from the new provider afterwards.
     */
    public DoubleSeq getSymbolPlot(final FundamentalType type) {
        final DoubleKey key = convert(type);
        return (int i) -> dataProvider.getChartData().getItem(i).getValue(key);
    }

    /**
     * Maps the five price and volume types to symbol keys. Any other type yields null.
     */
    private static DoubleKey convert(FundamentalType type) {
        switch (type) {
            case CLOSE:
                return SymbolUtil.CLOSE;
            case OPEN:
                return SymbolUtil.OPEN;
            case HIGH:
                return SymbolUtil.HIGH;
            case LOW:
                return SymbolUtil.LOW;
            case VOLUME:
                return SymbolUtil.VOLUME;
        }
        return null;
    }

    /**
     * Does nothing for the same instance. Otherwise it moves this context's listener from the old
     * provider's visible data to the new one, asks the chart to manage subscriptions and fires
     * MAIN_DATA_PROVIDER_CHANGED with both providers.
     */
    public void setDataProvider(OldApiDataProvider dataProvider) {
        if (this.dataProvider == dataProvider)
            return;
        if (this.dataProvider != null) {
            this.dataProvider.getVisibleData().removeListener(this);
        }
        OldApiDataProvider oldDataProvider = this.dataProvider;
        this.dataProvider = dataProvider;
        dataProvider.getVisibleData().addListener(this);
        getCommands().getChart().manageSubscriptions();
        fireEvent(new ContextEvent(ContextEvent.ContextEventType.MAIN_DATA_PROVIDER_CHANGED, oldDataProvider, dataProvider));
    }

    @Override
    public void needBufferUpdate() {
        // Requests a full repaint, then refreshes the crosshair state against the repainted data.
        getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
        getMouseData().refreshState();
    }

    @Override
    public JComponent getComponentForPanningCursor() {
        return getCommands().getChart().getChartPanel();
    }

    @Override
    public double convertTimeToVisibleIndex(long time) {
        return getBaseModel().convertTimeToVisibleIndex(time);
    }

    @Override
    public long convertVisibleIndexToTime(double visibleIndex) {
        return getBaseModel().convertVisibleIndexToTime(visibleIndex);
    }

    @Override
    public void onModelChange(VisibleChartData.Event event) {
        // Only zoom changes are forwarded to the X-axis model; other visible-data events are
        // ignored.
        if (event == VisibleChartData.Event.ZOOM_CHANGED) {
            getBaseModel().onDataUpdate();
        }
    }

    public ManualExpansionModel getManualExpansionModel() {
        return manualExpansionModel;
    }

    /**
     * Writes the value to the style settings and to the expansion model so that the two stay
     * equal.
     */
    public void setRightExpansion(int rightExpansion) {
        getCommonStyleSettings().getExpansion().setRight(rightExpansion);
        manualExpansionModel.setExpansion(rightExpansion);
    }

    public MutableOptionModel getOptionModel() {
        return optionModel;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    public ChartMarketCentral getCentral() {
        return central;
    }

    @Deprecated
    public void setCentral(ChartMarketCentral central) {
        this.central = central;
    }

    @Override
    public StrategyConfiguration provideStrategyConfiguration() {
        return getStyleSettings().takeStrategyConfiguration();
    }

    public MutableCorrectionsModel getCorrectionsModel() {
        return correctionsModel;
    }

    public Map<String, ChartHlocStyle> getPossibleChartTypeChangers() {
        Map<String, ChartHlocStyle> hlocStyleMap = getDataProvider().getChartData().getCommonValue(ThinkscriptDynamicKeys.SYMBOL_HLOC_STYLE);
        return hlocStyleMap == null ? Collections.emptyMap() : hlocStyleMap;
    }

    public ZeroVolumeController getZeroVolumeController() {
        return zeroVolumeController;
    }

    @Override
    public boolean isPercentScaleEnabled() {
        return getCommonStyleSettings().isPercentageView();
    }

    /**
     * Stores both the value and the time of the zero level, then posts SETTINGS_CHANGED so the
     * chart redraws with the new level.
     */
    @Override
    public void setZeroLevel(double value, long time) {
        final CommonStyleSettings commonStyleSettings = getCommonStyleSettings();
        commonStyleSettings.setZeroLevelValue(value);
        commonStyleSettings.setZeroLevelTime(time);
        getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SETTINGS_CHANGED));
    }

    @Override
    public void resetZeroLevel() {
        getCommonStyleSettings().resetZeroLevel();
        getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SETTINGS_CHANGED));
    }

    public DrawingDefaultsStorage getDrawingDefaultsStorage() {
        return drawingDefaultsStorage;
    }

    /**
     * Adapts this context for the describer. Chart-state listeners run on every ContextEvent,
     * while LAF listeners run only for LOOK_AND_FEEL_CHANGED. Neither listener can be removed
     * through this adapter.
     */
    public final DescriberChartStateOwner createDescriberChartStateOwner() {
        return new DescriberChartStateOwner() {
            @Override
            public void addChartStateListener(Runnable listener) {
                ChartContext.this.addListener(e -> listener.run());
            }
            @Override
            public void addLafListener(Runnable listener) {
                ChartContext.this.addListener(e -> {
                    if (e.getType() == ContextEvent.ContextEventType.LOOK_AND_FEEL_CHANGED)
                        listener.run();
                });
            }
            @Override
            public boolean isDescriberAllowed() {
                // The describer is allowed only in REGULAR mode with time-based aggregation.
                boolean isRegularChartMode = ChartContext.this.getChartMode()
                    .getConfiguration().getName().equals(ChartModeName.REGULAR);
                return isRegularChartMode && ChartContext.this.takeCurrentAggregationSettings().getType() == ChartAggregationType.TIME;
            }
        };
    }

    public final DescriberMixinSettingsController getDescriberMixinSettingsController() {
        return describerMixinSettingsController;
    }

    public final ChartIndicatorManager createIndicatorManager() {
        // Every call is delegated to the event manager and its chart.
        return new ChartIndicatorManager() {
            @Override
            public Indicator createIndicator(String studyId) {
                return eventManager.createIndicator(studyId);
            }

            @Override
            public void addIndicator(Indicator indicator) {
                eventManager.addIndicator(indicator);
            }

            @Override
            public List<Indicator> getStorableIndicators() {
                return eventManager.getChart().getStorableIndicators();
            }
        };
    }

    /**
     * Adapts this context for the patterns feature. Patterns need time aggregation and one of five
     * painting types.
     */
    public PatternsChartStateOwner createPatternsChartStateOwner() {
        return new PatternsChartStateOwner() {
            @Override
            public boolean arePatternsSupported() {
                ChartAggregationType aggregationType = ChartContext.this.takeCurrentAggregationSettings().getType();
                Set<ChartPaintingType> supportedTypes = EnumSet.of(
                    ChartPaintingType.AREA,
                    ChartPaintingType.BAR,
                    ChartPaintingType.CANDLE,
                    ChartPaintingType.CANDLE_TREND,
                    ChartPaintingType.LINE);

                return aggregationType == ChartAggregationType.TIME &&
                    supportedTypes.contains(ChartContext.this.getChartPaintingType());
            }

            @Override
            public boolean isFitPatterns() {
                return ChartContext.this.getCommonStyleSettings().isFitPatterns();
            }

            @Override
            public boolean isFitPredictedRange() {
                return ChartContext.this.getCommonStyleSettings().isFitPredictedRange();
            }

            @Override
            public boolean isTradingHoursOnly() {
                // Symbols that trade in a non-default time zone always report false, whatever the
                // style setting says.
                if (SymbolTimes.isNonDefaultTimeZoneTradingSymbol(ChartContext.this.getSymbolName())) {
                    return false;
                }
                return ChartContext.this.isTradingHoursOnly();
            }
        };
    }

    /**
     * Immutable cache entry for a computed price-range period. takeAggregationPeriod replaces it
     * whenever the key fields no longer match.
     */
    private static class CachedPriceAggregationPeriod {
        private final String symbolName;
        private final int ticksCount;
        private final RangeType rangeType;
        private final ChartAggregationPeriod aggregationPeriod;

        public CachedPriceAggregationPeriod(String symbolName, int ticksCount,
            RangeType rangeType, ChartAggregationPeriod aggregationPeriod)
        {
            this.ticksCount = ticksCount;
            this.rangeType = rangeType;
            this.symbolName = symbolName;
            this.aggregationPeriod = aggregationPeriod;
        }

        public ChartAggregationPeriod getAggregationPeriod() {
            return aggregationPeriod;
        }

        /**
         * Valid only when the symbol name (compared with equals), the tick count and the range
         * type all match the values the period was computed from.
         */
        public boolean isCachedValueValid(String symbolName, int ticksCount, RangeType rangeType) {
            return this.symbolName.equals(symbolName)
                && this.ticksCount == ticksCount
                && this.rangeType == rangeType;
        }
    }
}
