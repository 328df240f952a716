/*
 * Turns chart change events, market-data arrivals and user commands into updates of the chart's
 * style settings, subscriptions, studies, drawings and dialogs. Most command methods change one
 * setting in the chart's context and then post a ChartChangeEvent to stateChanged, which
 * dispatches by event type. Handlers post further events in turn: a subscription change runs the
 * settings handler, which then triggers a layout change, so one command can cascade through
 * several handlers in order. Data arrivals record how much of the series became invalid in the
 * market-data update state, notify registered listeners and repaint. Every method reads the chart
 * set by initChart, so initChart must run before anything else.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.data.OptionParameters;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.runtime.Timeline;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType;
import com.fenvetro.toschart.central.ChartChangeListener;
import com.fenvetro.toschart.central.DataChangeEvent;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.config.EditDialog;
import com.fenvetro.toschart.config.FplStrategyLogic;
import com.fenvetro.toschart.control.MarketDataUpdateState.UpdateType;
import com.fenvetro.toschart.control.menu.ToolsMenuUtils;
import com.fenvetro.toschart.control.messages.NotificationsPanel;
import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.ActiveDrawingManager;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.ChartView;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.ContextEvent;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.OrderLogic;
import com.fenvetro.toschart.core.RepaintLayer;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.chartsets.ChartingSetsManager;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.core.logic.ProbabilityOfExpiringLogic;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.orderalerts.ChartedOrderBasedPaintable;
import com.fenvetro.toschart.core.orderalerts.TradingPaintable;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.correction.ui.ManualCorrectorDialog;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.drawings.Channel;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.DrawingStorage;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.RegressionChannel;
import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.drawings.TrendLine;
import com.fenvetro.toschart.elstudies.ComparisonStudyHelper;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.elstudies.PublicMorozovClassLoader;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.event.DrawingDeleteEventData;
import com.fenvetro.toschart.facade.message.ExplanationMessage;
import com.fenvetro.toschart.facade.mixins.MixinStyleLoader;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.ColorStyleSettings;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.DataBoxMode;
import com.fenvetro.toschart.model.ExplanationMessageWithLink;
import com.fenvetro.toschart.model.FuturesStyleSettings;
import com.fenvetro.toschart.model.ModifiablePaintable;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.OtherStyleSettings;
import com.fenvetro.toschart.model.PerformanceLogger;
import com.fenvetro.toschart.model.PriceRangeAggregationSettings;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.strategies.CompiledStrategy;
import com.fenvetro.toschart.symbol.DividendAdjustment;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.widgets.ChartLastPriceControl;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.TextEditorWithCheckBoxDialog;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;
import com.fenvetro.toschart.widgets.validation.Validator;
import com.fenvetro.toschart.widgets.validation.Validators;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.Pair;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChartEventManager implements ChartChangeListener, Commands {
    private static final Logging log = Logging.getLogging(ChartEventManager.class);
    
    static {
        // Runs once when the class loads and switches off debug output for this class's shared
        // logger, so the log.debug call in getMenuItems writes nothing while that setting holds.
        log.configureDebugEnabled(false);
    }
    
    /**
     * Each user-facing text is resolved once at class load through LocalizerHook from a key with
     * an English fallback, so all instances share the same strings.
     */
    private static final String SAVE_STYLE_DIALOG_TITLE =
            LocalizerHook.getString_u("toschart.control.ChartEventManager.SaveStyleDialogTitle", "Save Style");
    private static final String SAVE_STYLE_DIALOG_PREFIX =
            LocalizerHook.getString_u("toschart.control.ChartEventManager.SaveStyleDialogPrefix", "Style");

    private static final String SET_STYLE_AS_DEFAULT_CONFIRMATION = LocalizerHook.getString_u(
            "toschart.control.ChartEventManager.SetCurrentStyleAsDefaultConfirmation",
            "Do you really want to set the current chart style as default?");
    private static final String SET_CHART_DEFAULT_DIALOG_TITLE =
            LocalizerHook.getString_u("toschart.control.ChartEventManager.SetChartDefaultDialogTitle", "Set Chart Default");
    private static final String RESET_FACTORY_DEFAULT_CONFIRMATION = LocalizerHook.getString_u("toschart.control.ChartEventManager.ResetFactoryDefaultConfirmation",
            "Do you really want to reset both current chart and the default configuration to factory default?");
    private static final String RESET_BUTTON =    LocalizerHook.getString_u("toschart.control.ChartEventManager.ResetButton", "Reset");
    private static final String RESET_CHART_DEFAULT_DIALOG_TITLE =
            LocalizerHook.getString_u("toschart.control.ChartEventManager.ResetChartDefaultDialogTitle", "Reset To Chart Default");
    private static final String RESET_CHART_DEFAULT_CONFIRMATION = LocalizerHook.getString_u("toschart.control.ChartEventManager.ResetChartDefaultConfirmation",
            "Do you really want to reset current chart to the default configuration?");
    private static final String REMOVE_ALL_STUDIES_CONFIRMATION = LocalizerHook.getString_u("toschart.control.ChartEventManager.RemoveAllStudiesConfirmation",
            "Do you really want to remove all studies?");
    private static final String REMOVE_ALL_STUDIES_DIALOG_TITLE =
            LocalizerHook.getString_u("toschart.control.ChartEventManager.RemoveAllStudiesDialogTitle", "Remove Studies");
    private static final String REMOVE_STRATEGY_DIALOG_TITLE =
            LocalizerHook.getString_u("toschart.control.ChartEventManager.RemoveStrategyDialogTitle", "Remove Strategy");
    /**
     * A String.format template: deleteIndicator and deleteStrategy put the study or strategy name
     * into its %s.
     */
    private static final String REMOVE_OBJECT_CONFIRMATION = LocalizerHook.getString_u("toschart.control.ChartEventManager.RemoveStudyStrategyConfirmation",
            "Do you really want to remove %s?");
    private static final String REMOVE_STUDY_DIALOG_TITLE =
            LocalizerHook.getString_u("toschart.control.ChartEventManager.RemoveStudyTitle", "Remove Study");
    private static final String ADDING_STUDY_DIALOG_TITLE = LocalizerHook.getString_u(
            "toschart.control.ChartEventManager.AddingStudyDialogTitle", "Adding study");
    
    /**
     * The subgraph panel is inset by XCOORD_INDENT on the left and loses WIDTH_DIFF in width,
     * which leaves a margin of 2 pixels on each side. WIDTH_DIFF is also reused as a pixel offset
     * when placing the notification balloon in showExclamationWindow.
     */
    public static final int XCOORD_INDENT = 2;
    public static final int WIDTH_DIFF = XCOORD_INDENT * 2;


    /**
     * Assigned by initChart and read by almost every method, including getContext, which asks the
     * chart for its context on every call instead of keeping a copy.
     */
    private Chart chart;
    /**
     * Optional; setSymbol and setSymbolName only forward the symbol when a selector has been set.
     */
    private ChartSymbolSelector symbolSelector;
    private final boolean testMode;
    /**
     * Optional; clearLastPrice does nothing until setLastPriceControl has supplied a control.
     */
    private ChartLastPriceControl lastPriceControl;
    /**
     * Created only outside test mode; in test mode the log methods log nothing.
     */
    private PerformanceLogger logger;
    
    /**
     * A HashSet, so adding the same listener twice keeps only one entry, and dataChanged notifies
     * the listeners in no fixed order.
     */
    private final Set<DataArrivedListener> onNewMiArrivedListeners = new HashSet<DataArrivedListener>();

    /**
     * The flag is fixed for the life of the instance and only decides whether initChart creates a
     * PerformanceLogger.
     */
    public ChartEventManager(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Must be called before any other method, because they all reach the chart through this field.
     * Calling it again outside test mode replaces both the chart and the logger bound to it.
     */
    public void initChart(@NotNull Chart chart) {
        this.chart = chart;
        if (!testMode) {
            logger = new PerformanceLogger(chart);
        }
    }

    /**
     * Wraps stateChanged in SwingUtilities.invokeLater, so the event is handled on the Swing event
     * thread after the current event has finished. setSymbol and updateBasePlots rely on this to
     * run a layout or repaint later.
     */
    @Override
    public void postponeStateChaged(final ChartChangeEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                stateChanged(event);
            }
        });
    }

    /**
     * Central dispatcher. Several handlers call back into it, for example SETTINGS_CHANGED ends
     * with a LAYOUT_CHANGED, so one call can run more than one case in sequence. Any change type
     * not listed here causes an IllegalStateException, so a new ChartChangeEventType needs a case
     * added.
     */
    @Override
    public void stateChanged(ChartChangeEvent event) {
        if (event.getChangeType() != ChartChangeEventType.ACTIVE_PANE_REPAINT)
            onAllStateChanged();

        switch (event.getChangeType()) {
        case LAYOUT_CHANGED:
            onLayoutChanged();
            break;
        case SETTINGS_CHANGED:
            onSettingsChanged();
            break;
        // Has no handling in this switch. Callers still post it after studies or subscriptions
        // change.
        case EXPANSION_SETTINGS_CHANGED:
            break;
        case OPEN_INTEREST_CHANGED:
            onShowOpenInterestChange();
            break;
        case SUBSCRIPTION_SHOULD_BE_CHANGED:
            onSubscriptionShouldBeChanged();
            break;
        // Order matters: the last price and the update state are cleared first, then the
        // last-price markers are refreshed from the now-empty state, the system indicators are
        // updated starting from index 0, and finally the whole chart is repainted from the
        // background layer.
        case CLEAR_STATE_AND_PREPARE_MODEL:
            clearState();
            updateLastPriceMarkers();
            chart.updateSystemIndicators(0);
            repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
            break;
        case REFILL_REGULATORS:
            refillAllRegulators();
            repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
            break;
        // Both cases repaint from the background layer and then tell chart listeners that a
        // background repaint happened.
        case SCROLLBAR_MOVED:
        case BASE_INDICATOR_PANE_REPAINT:
            repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
            chart.fireChartEvent(ChartEventType.BACKGROUND_REPAINT, null);
            break;
        case ACTIVE_PANE_REPAINT:
            repaintFromLayer(RepaintLayer.ACTIVE_LAYER);
            break;
        case DELETE_ALL_DRAWINGS:
            deleteAllDrawings();
            break;
        case UPDATE_BASE_PLOTS:
            updateBasePlots();
            break;
        // A timeframe change needs fresh data, so it resubscribes before notifying listeners and
        // the tick counter controller, which then see the new aggregation settings.
        case TIMEFRAME_CHANGED:
            updateSubscription();
            chart.fireChartEvent(ChartEventType.TIMEFRAME_CHANGED, null);
            chart.getTickCounterController().onAggregationSettingsChanged();
            break;
        // Trading-hours changes only resubscribe, without the timeframe notifications.
        case THO_SETTINGS_CHANGED:
            updateSubscription();
            break;
        case MY_TOOLS_PANEL_PIN_CHANGED:
            chart.prepareLayout();
            break;
        case DRAWING_STARTED:
            chart.hideMyToolsFlyoutPanel();
            break;
        case DRAWING_FINISHED:
            chart.unhideMyToolsFlyoutPanel();
            break;
        case SUBGRAPH_SETTINGS_CHANGED:
            chart.fireChartEvent(ChartEventType.SUBGRAPH_SETTINGS_CHANGED, null);
            break;
        // Reached for change types without a case. This keeps a silently ignored event from going
        // unnoticed.
        default:
            throw new IllegalStateException("Unsupported " + event.getChangeType());
        }
    }
    
        
    /**
     * Does not repaint at once: the full repaint event is queued with postponeStateChaged and runs
     * after the current event handling returns.
     */
    private void updateBasePlots() {
        postponeStateChaged(ChartChangeEvent.createFullRepaintEvent());
    }
    
    /**
     * Refreshes the last-price markers and records how long this took, in milliseconds, in the
     * "onBasePlotsUpdated" histogram.
     */
    public void onBasePlotsUpdated(int changedFrom) {
        long now = System.currentTimeMillis();
        onAllStateChanged();
        updateLastPriceMarkers();
        Histogram.addValue("onBasePlotsUpdated", System.currentTimeMillis() - now);        
    }

    private void onAllStateChanged() {
    }

    /**
     * Marks the series as invalid from the last real bar onward. With no bars the last real index
     * is -1, and Math.max turns it into 0; with 500 bars it is 499. After that, last-bar listeners
     * are notified and the background layer is repainted.
     */
    @Override
    public void incrementalDataArrived() {
        int invalidIndex = Math.max(0, getContext().getLastRealIndex());
        getContext().getMarketDataUpdateState().registerDataUpdate(UpdateType.INCREMENTAL, invalidIndex);
        updateLastPriceMarkers();
        chart.fireChartEvent(ChartEventType.LAST_BAR_UPDATED, chart);
        repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
    }

    /**
     * Does nothing while no symbol is set. Otherwise it refreshes the manage panel and price-type
     * listeners, re-manages subscriptions and clears state, resets the price scale unless price
     * zoom is kept, lays the chart out again, and runs the settings handler, which itself posts a
     * layout change.
     */
    protected void onSubscriptionShouldBeChanged() {
        if (getContext().getChartSymbol() == null)
            return;
        chart.getChartView().repaintManagePanel();
        chart.getMarketConfigurationController().notifyPriceTypeListeners();

        clearAfterShrinkingSubscription();
        if (!getContext().getCommonStyleSettings().isKeepPriceZoom())
            resetPriceScale();
        chart.prepareLayout();
        // onSettingsChanged ends by posting LAYOUT_CHANGED, so the subgraph bounds are set again
        // after prepareLayout.
        onSettingsChanged();
        chart.getMarketConfigurationController().onChartedOrdersChanged();
        // Called directly through stateChanged, so it runs synchronously after charted orders have
        // been refreshed.
        stateChanged(new ChartChangeEvent(ChartChangeEventType.EXPANSION_SETTINGS_CHANGED));
    }

    /**
     * Listeners registered here are called with the changed Timeline on every dataChanged call,
     * before the repaint.
     */
    public void addDataArrivedListener(DataArrivedListener listener) {
        onNewMiArrivedListeners.add(listener);
    }
    
    public void removeDataArrivedListener(DataArrivedListener listener) {
        onNewMiArrivedListeners.remove(listener);
    }

    /**
     * Builds the default drawing-tools menu and shows it at the mouse point inside the chart
     * panel. Drawing creation is permitted before the menu appears, so a tool picked from it can
     * start a drawing.
     */
    public void showDrawingToolsPopup(Point mousePoint) {
        JPopupMenu menu = new JPopupMenu();
        ToolsMenuUtils.prepareDefaultToolsPopup(menu, getContext());
        // Fires when the menu stops showing, whether a tool was chosen or the menu was dismissed.
        // It clears the drawing-highlight suppression on every subgraph and deactivates all
        // highlighted drawings, so no highlight stays behind from the popup.
        menu.addHierarchyListener(e -> {
            if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED
                    && (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
                    && !e.getComponent().isShowing()) {
                resetDisableDrawingHighlight();
                deactivateHighlightedDrawings(true);
            }
        });
        permitDrawingCreation();
        
        menu.show(chart.getChartPanel(), mousePoint.x, mousePoint.y);
    }

    /**
     * Reapplies settings that depend on style: the X axis uses the equivolume converter only for
     * the EQUIVOLUME painting type, the settings read by getMonkeyBarsSettings are refreshed from
     * the common style settings, and the expanded-type colors are taken from the color settings.
     * It then updates the scale button and panels and triggers a layout change.
     */
    protected void onSettingsChanged() {
        chart.getXAxisController().switchConverter(getContext()
                .getChartPaintingType() == ChartPaintingType.EQUIVOLUME);
        getContext().getMonkeyBarsSettings().extract(chart.getChartModel().getStyleSettings().getCommonStyleSettings());
        ColorStyleSettings colorSettings = chart.getChartModel().getStyleSettings().getCommonStyleSettings().getColorSettings();
        getContext().getMonkeyBarsExpandedSettings().updateSettings(colorSettings.getMpExpandedTypeColors());            
        chart.getChartView().getChartPanel().updateScaleButtonIcon();
        chart.getChartView().updatePanels();
        
        stateChanged(ChartChangeEvent.createLayoutChangedEvent());
    }

    /**
     * Sizes the subgraph panel to the chart panel minus the side margins. For an 800 by 600 chart
     * panel the bounds become x 2, y 0, width 796, height 600. Layout, background repaint and the
     * SUBGRAPHS_CHANGED event follow in that order.
     */
    private void onLayoutChanged() {
        ChartPanel chartPanel = chart.getChartPanel();
        chart.getAllSubgraphsPanel().setBounds(XCOORD_INDENT, 0, chartPanel.getWidth() - WIDTH_DIFF, chartPanel.getHeight());
        chart.prepareLayout();
        repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
        
        chart.fireChartEvent(ChartEventType.SUBGRAPHS_CHANGED, null);
    }

    /**
     * The drawing is removed from storage first, listeners then receive a DRAWING_DELETE event
     * carrying the current symbol and the drawing, and only after that is the drawing closed and
     * the base pane repainted. The flag is passed through to storage to mark the removal as
     * undoable.
     */
    private void removeDrawing(Drawing drawing, boolean undoableOperation) {
        getContext().getDrawingStorage().removeDrawing(drawing, undoableOperation);
        String symbol = getContext().getSymbolName();
        chart.fireChartEvent(ChartEventType.DRAWING_DELETE, new DrawingDeleteEventData(symbol, drawing));
        drawing.close();
        stateChanged(new ChartChangeEvent(ChartChangeEventType.BASE_INDICATOR_PANE_REPAINT));
    }

    /**
     * The chart state is logged before anything is removed. Every indicator returned by
     * takeIndicators then drops its own drawings, and a single background repaint follows.
     */
    private void deleteAllDrawings() {
        logChartState();

        for (Indicator indicator : chart.takeIndicators()) {
            indicator.removeAllDrawings();
        }

        repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
    }

    @Override
    public void setPlaybackMode(boolean playback) {
        getContext().getDataProvider().setPlaybackMode(playback);
    }

    /**
     * Ignored unless range aggregation is enabled, and when the flag already has the requested
     * value, so no event or repaint is fired for a no-op.
     */
    @Override
    public void setHighlightPhantomRangeBars(boolean highlight) {
        if (!getContext().isRangeAggregationEnabled()) {
            return; 
        }
        ChartAggregationSettings old = getContext().getStyleSettings().getChartAggregationSettings();
        if (old.isHighlightPhantomRangeBars() == highlight)
            return;
        old.setHighlightPhantomRangeBars(highlight);
        chart.fireChartEvent(ChartEventType.SETTING_CHANGED, SettingInfo.HIGHLIGHT_PHANTOM_RANGE_BARS);
        stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    /**
     * A new range type changes the bars themselves, so it is posted as TIMEFRAME_CHANGED, which
     * resubscribes. An unchanged type returns early.
     */
    @Override
    public void setRangeType(RangeType newRangeType) {
        ChartAggregationSettings settings = getContext().getStyleSettings().getChartAggregationSettings();
        PriceRangeAggregationSettings priceAggregationSettings = settings.getPriceAggregationSettings();
        RangeType oldRangeType = priceAggregationSettings.getRangeType();
        if (oldRangeType == newRangeType)
            return;
        priceAggregationSettings.setRangeType(newRangeType);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.TIMEFRAME_CHANGED));
    }

    @Override
    public void setShowSymbolLogo(boolean showSymbolLogo) {
        ChartGroupManager.getInstance().getGeneralProperties().setShowSymbolLogo(showSymbolLogo);
    }
    
    /**
     * Compares with equals against the current aggregation settings and applies only when they
     * differ, which avoids a resubscription when the same timeframe is chosen again.
     */
    @Override
    public void applyChartAggregationOnlyIfChanged(TimeFrameAggregationSettings newSettings) {
        if (!getContext().takeCurrentAggregationSettings().equals(newSettings)) {
            applyChartAggregation(newSettings);
        }
    }
    
    /**
     * Applies a new timeframe. It may first switch the chart mode, then stores the settings,
     * resets the zero level, resubscribes through TIMEFRAME_CHANGED and fires a context event
     * carrying both the old and the new settings.
     */
    @Override
    public void applyChartAggregation(TimeFrameAggregationSettings newSettings) {
        StyleSettings styleSettings = getContext().getStyleSettings();
        // Captured before assignChartAggregationSettings overwrites it, so the ContextEvent at the
        // end can report the previous settings.
        TimeFrameAggregationSettings oldAggregationSettings = getContext().takeCurrentAggregationSettings();

        ChartMode chartMode = styleSettings.getCommonStyleSettings().getChartMode();
        boolean monkey = chartMode.getConfiguration().isMonkey();
        // In alerts or thinkBack mode, a chart mode whose configuration reports isMonkey is
        // replaced by REGULAR before the new timeframe is applied.
        if (getContext().isAlertsOrThinkBackMode() && monkey) {
            styleSettings.getCommonStyleSettings().setChartModeName(ChartModeName.REGULAR);
        }

        // For other modes, switchMonkeyTimeSettingsDefault is given both the new period's intraday
        // flag and the current one's, so it can react when the period moves between intraday and
        // daily.
        if (!monkey) {
            styleSettings.getChartAggregationSettings().switchMonkeyTimeSettingsDefault(
                    newSettings.getAggregationPeriod().isIntraday(),
                    getContext().takeAggregationPeriod().isIntraday());
        }
        
        styleSettings.assignChartAggregationSettings(newSettings);
        // The zero level is reset because the new timeframe produces a different price series.
        getContext().getCommonStyleSettings().resetZeroLevel();
        stateChanged(new ChartChangeEvent(ChartChangeEventType.TIMEFRAME_CHANGED));
        getContext().fireEvent(new ContextEvent<>(ContextEvent.ContextEventType.TIMEFRAME_CHANGED, oldAggregationSettings, newSettings));
    }

    /**
     * Stores the settings without posting any event, so no resubscription, layout or repaint
     * follows. A caller that needs them must trigger these itself.
     */
    @Override
    public void applyAggregationNoResubscription(TimeFrameAggregationSettings newAggTypeSettings) {
        getContext().getStyleSettings().assignChartAggregationSettings(newAggTypeSettings);
    }

    /**
     * Re-manages subscriptions on the chart and then clears the last price and the market-data
     * update state.
     */
    public void clearAfterShrinkingSubscription() {
        chart.manageSubscriptions();
        clearState();
    }

    private void clearState() {
        clearLastPrice();
        getContext().getMarketDataUpdateState().clearState();
    }

    /**
     * Safe to call before the chart view exists: with a null view it returns without repainting.
     */
    protected void repaintFromLayer(RepaintLayer layer) {
        ChartView chartView = chart.getChartView();
        if (chartView == null)
            return;
        chartView.repaintChart(layer);
    }

    @Override
    public void resetZoom() {
        getChart().getXAxisController().resetZoom();
    }
    
    /**
     * Resets the time zoom, then the price scale, and queues nothing: the full repaint runs
     * synchronously at the end.
     */
    public void autoZoom() {
        resetZoom();
        resetPriceScale();
        stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }
    
    /**
     * Only acts when the axis is in MANUAL mode. It switches to AUTO and posts SETTINGS_CHANGED.
     * In any other mode nothing happens and no event is fired.
     */
    @Override
    public void resetPriceScale() {
        CommonStyleSettings styleSettings = getContext().getCommonStyleSettings();
        if (styleSettings.getAxisScaleMode() == AxisScaleMode.MANUAL) {
            styleSettings.setAxisScaleMode(AxisScaleMode.AUTO);
            stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
        }
    }

    @Override
    public void resetRightExpansion() {
        setRightExpansion(0);
    }

    /**
     * A new right expansion changes the model's extent, so it posts CLEAR_STATE_AND_PREPARE_MODEL
     * rather than a plain repaint.
     */
    @Override
    public void setRightExpansion(int rightExpansion) {
        getContext().setRightExpansion(rightExpansion);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.CLEAR_STATE_AND_PREPARE_MODEL));
    }

    @Override
    public SubgraphController getBaseSubgraph() {
        return chart.getBaseSubgraph();
    }

    /**
     * Does nothing on a closed chart. The active drawing is passivated even when the symbol does
     * not change, which is the only effect of passing the current symbol.
     */
    @Override
    public void setSymbol(String symbol) {
        if (chart.isClosed())
            return;
        passivateActiveDrawing();
        if (symbol.equals(getContext().getSymbolName())) {
            return;
        }
        getContext().setSymbolName(symbol);
        getContext().getConfigurationProvider().setSymbol(symbol);

        // Whether the study existed is recorded before showTheoreticalOptionPriceStudy may add or
        // remove it. applyDefaultsOrMigrateProperties uses this to apply user defaults to a new
        // instance or to migrate an existing one.
        boolean tOPStudyExistance = existIdicator("TheoreticalOptionPrice");
        // The theoretical price study is shown only for option symbols whose options settings have
        // the theoretical price switched on.
        chart.showTheoreticalOptionPriceStudy(SymbolUtil.isOptionSymbol(symbol)
                && getContext().getOptionsStyleSettings().isShowTheoPrice());
        applyDefaultsOrMigrateProperties("TheoreticalOptionPrice", tOPStudyExistance);
        
        // The open-interest study is only reapplied when the symbol kind is known.
        if (!getContext().getExtendedSymbol().isSymbolKindEmpty()){
            boolean openInterestExistance = existIdicator("OpenInterest");
            applyDefaultsOrMigrateProperties("OpenInterest", openInterestExistance);
            chart.updateCompiledStudyOnChart("OpenInterest", StyleSettingsHelper.isShowOpenInterest(getContext()));
        }
        chart.getMarketConfigurationController().onChartedOrdersChanged();
        chart.reinitIndicators();
        
        // The resubscription runs synchronously. The selector is updated afterwards, and the
        // layout change is queued to run after this call returns.
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
        if (symbolSelector != null) {
            symbolSelector.setSymbol(getContext().getSymbolName());
        }
        postponeStateChaged(ChartChangeEvent.createLayoutChangedEvent());
    }

    /**
     * Only a ModifiablePaintable has a controller to passivate. Other paintables, or no active
     * paintable, are left as they are.
     */
    @Override
    public void passivateActiveDrawing() {
        IndicatorBasedPaintable activeDrawing = getContext().getActivePaintable();
        if (activeDrawing != null && activeDrawing instanceof ModifiablePaintable)
            ((ModifiablePaintable)activeDrawing).takeController().passivate();
    }

    @Override
    public void setTimeZone(TimeZone tz) {
        ChartGroupManager.getInstance().getGeneralProperties().setTimeZone(tz);
    }

    /**
     * The parameter means hide, so it is inverted before being stored as show-volume.
     */
    @Override
    public void setVolumeHide(boolean selected) {
        StyleSettingsHelper.setShowVolume(getContext(), !selected);
        stateChanged(ChartChangeEvent.createLayoutChangedEvent());
    }

    /**
     * Like most toggles below, writes one flag into the common style settings and posts
     * SETTINGS_CHANGED, which reapplies settings and then relays out the chart.
     */
    @Override
    public void setShowGrid(boolean selected) {
        getContext().getCommonStyleSettings().setShowGrid(selected);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));        
    }

    @Override
    public void setKeepTimeZoom(boolean keepTimeZoom) {
        getContext().getCommonStyleSettings().setSuppressAutoZoom(keepTimeZoom);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));	
    }

    @Override
    public void setKeepPriceZoom(boolean keepPriceZoom) {
        getContext().getCommonStyleSettings().setKeepPriceZoom(keepPriceZoom);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));	
    }
    
    /**
     * Inverted: hiding bubbles stores show-bubbles as false.
     */
    @Override
    public void setBubblesHide(boolean hidden) {
        getContext().getCommonStyleSettings().setShowBubbles(!hidden);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }

    @Override
    public void setPriceBubbleHide(boolean hidden) {
        getContext().getCommonStyleSettings().setShowLastPriceBubble(!hidden);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));        
    }

    @Override
    public void setShowTradeExecution(boolean showTradeExecution) {
        getContext().getCommonStyleSettings().setShowTradeExecution(showTradeExecution);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));        
    }

    @Override
    public void setExtendOrderPriceLevel(boolean extend) {
        getContext().getCommonStyleSettings().setExtendOrderPriceLevel(extend);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }

    /**
     * An unchanged adjustment returns early. A new one needs new data and goes through
     * updateSubscription.
     */
    @Override
    public void setDividendsAdjustment(DividendAdjustment adjustment) {
        OtherStyleSettings styleSettings = getContext().getOtherStyleSettings();
        if (styleSettings.getDividendAdjustment() == adjustment)
            return;
        styleSettings.setDividendAdjustment(adjustment);
        updateSubscription();
    }

    /**
     * Stored as show-corporate-actions, the inverse of the parameter. An unchanged value fires no
     * event.
     */
    @Override
    public void setCorpActionsHide(boolean hidden) {
        boolean show = !hidden;
        OtherStyleSettings styleSettings = getContext().getOtherStyleSettings();
        if (styleSettings.isShowCorpActions() == show)
            return;
        styleSettings.setShowCorpActions(show);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));    
    }

    @Override
    public void setAlertWizardMode(boolean b) {
        getContext().setAlertWizardMode(b);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }

    @Override
    public void setVideoHide(boolean hidden) {
        getContext().getOtherStyleSettings().setShowVideo(!hidden);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }

    @Override
    public void setOptionHide(boolean hidden) {
        getContext().getOptionModel().setShowOptions(!hidden);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }

    /**
     * Stores the flag and then runs the same path as the OPEN_INTEREST_CHANGED event.
     */
    @Override
    public void setShowOpenInterest(boolean show) {
        StyleSettingsHelper.setShowOpenInterest(getContext(), show);
        onShowOpenInterestChange();
    }

    /**
     * Reads the stored flag again, brings the OpenInterest study's properties up to date, shows or
     * hides it, and resubscribes, because open interest needs its own data.
     */
    private void onShowOpenInterestChange() {
        boolean show = StyleSettingsHelper.isShowOpenInterest(getContext());
        boolean openInterestExistance = existIdicator("OpenInterest");
        applyDefaultsOrMigrateProperties("OpenInterest", openInterestExistance);
        chart.updateCompiledStudyOnChart("OpenInterest", show);
        onSubscriptionShouldBeChanged();
    }

    /**
     * Ignored for non-option symbols, so the stored flag only changes while an option is charted.
     */
    @Override
    public void setShowTheoPrice(boolean show) {
        if (SymbolUtil.isOptionSymbol(getContext().getSymbolName())) {
            getContext().getOptionsStyleSettings().setShowTheoPrice(show);
            chart.showTheoreticalOptionPriceStudy(show);
            stateChanged(new ChartChangeEvent(ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
        }
    }

    /**
     * Resubscribes only when the value actually changes, using THO_SETTINGS_CHANGED, which
     * resubscribes without timeframe notifications.
     */
    @Override
    public void setTradingHoursOnly(boolean trading_hours_only) {
        if (getContext().isTradingHoursOnly() != trading_hours_only) {
            StyleSettingsHelper.setTradingHoursOnly(getContext(), trading_hours_only);
            stateChanged(new ChartChangeEvent(ChartChangeEventType.THO_SETTINGS_CHANGED));
        }
    }

    /**
     * Returns without change when no price type is set yet or when it equals the requested one.
     * Otherwise the new type requires new data through updateSubscription.
     */
    @Override
    public void setPriceType(final CandlePrice priceType) {
        CandlePrice currentPriceType = StyleSettingsHelper.getPriceType(getContext());
        if (currentPriceType == null || currentPriceType == priceType) {
            return;
        }
        StyleSettingsHelper.setPriceType(getContext(), priceType);
        updateSubscription();
    }

    /**
     * Acts only when the stored highlight flag equals the "don't highlight" argument, which is the
     * case where they disagree. With highlight true and dont_highlight true, highlight becomes
     * false. With highlight false and dont_highlight true, nothing changes and no event is fired.
     */
    @Override
    public void setDontHighlightExtendedHours(boolean dont_highlight) {
        if (StyleSettingsHelper.isHighlightExtendedHours(getContext()) == dont_highlight) {
            StyleSettingsHelper.setHighlightExtendedHours(getContext(), !dont_highlight);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }

    /**
     * The layout and expansion events are posted even when applyShowStudies found the value
     * unchanged and returned early.
     */
    @Override
    public void setStudiesHide(boolean hidden) {
        applyShowStudies(!hidden);
        stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        stateChanged(new ChartChangeEvent(ChartChangeEventType.EXPANSION_SETTINGS_CHANGED));
    }

    /**
     * After storing the flag it switches the chart to its current chart mode name again, so
     * mode-dependent state is rebuilt with studies shown or hidden.
     */
    @Override
    public void applyShowStudies(boolean show) {
        CommonStyleSettings css = getContext().getCommonStyleSettings();
        if (css.isShowStudies() == show)
            return;
        css.setShowStudies(show);
        SymbolHelper.switchChartMode(getContext(), css.getChartModeName());
    }

    /**
     * Each fit-to-screen setter below compares before writing and posts a layout change only for a
     * real change, because these flags affect the price range used for layout.
     */
    @Override
    public void setFitStudyToScreen(boolean fitStudiesToScreen) {
        if (getContext().getCommonStyleSettings().isFitStudiesToScreen() != fitStudiesToScreen) {
            getContext().getCommonStyleSettings().setFitStudiesToScreen(fitStudiesToScreen);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }

    @Override
    public void setFitPatternsToScreen(boolean fitPatterns) {
        if (getContext().getCommonStyleSettings().isFitPatterns() != fitPatterns) {
            getContext().getCommonStyleSettings().setFitPatterns(fitPatterns);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }
    
    @Override
    public void setFitPredictedRangeToScreen(boolean fitPredictedRange) {
        if (getContext().getCommonStyleSettings().isFitPredictedRange() != fitPredictedRange) {
            getContext().getCommonStyleSettings().setFitPredictedRange(fitPredictedRange);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }
    
    @Override
    public void setFitArrowsToScreen(boolean fitArrowsToScreen) {
        CommonStyleSettings settings = getContext().getCommonStyleSettings();
        if (settings.isFitArrowsToScreen() != fitArrowsToScreen) {
            settings.setFitArrowsToScreen(fitArrowsToScreen);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }
    
    @Override
    public void setFitAlertsToScreen(boolean fitAlerts) {
        if (getContext().getCommonStyleSettings().isFitAlertsToScreen() != fitAlerts) {
            getContext().getCommonStyleSettings().setFitAlertsToScreen(fitAlerts);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }

    @Override
    public void setFitHighLowToScreen(boolean fitHighLow) {
        if (getContext().getCommonStyleSettings().isFitHighLowToScreen() != fitHighLow) {
            getContext().getCommonStyleSettings().setFitHighLowToScreen(fitHighLow);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }

    @Override
    public void setFitOrdersToScreen(boolean fitOrders){
        if (getContext().getCommonStyleSettings().isFitOrdersToScreen() != fitOrders){
            getContext().getCommonStyleSettings().setFitOrdersToScreen(fitOrders);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }

    /**
     * Inverted: hiding expiration Fridays stores show-expiration-Friday as false.
     */
    @Override
    public void setExpFridayHide(boolean is_hide_exp_friday) {
        getContext().getCommonStyleSettings().setShowExpFriday(!is_hide_exp_friday);
        stateChanged(ChartChangeEvent.createLayoutChangedEvent());
    }

    @Override
    public void setShowDayRollover(boolean show) {
        getContext().getCommonStyleSettings().setShowDayRollover(show);
        stateChanged(ChartChangeEvent.createLayoutChangedEvent());
    }
    
    @Override
    public void setShowYearExpiration(boolean show) {
        getContext().getCommonStyleSettings().setShowYearMarkingLine(show);
        stateChanged(ChartChangeEvent.createLayoutChangedEvent());
    }
    
    /**
     * Posts a full repaint event rather than a settings change.
     */
    @Override
    public void setShowContractChangeEvents(boolean show) {
        getContext().getFuturesStyleSettings().setShowContractChangeEvents(show);
        stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }
    
    /**
     * An unchanged value returns at once. A new value always refreshes the explanation messages,
     * but the settings event and base plot update happen only when the symbol and current
     * aggregation period support contract-change adjustment.
     */
    @Override
    public void setAdjustForContractChanges(boolean adjust) {
        FuturesStyleSettings fss = getContext().getFuturesStyleSettings();
        if (fss.isAdjustForContractChanges() == adjust) {
            return;
        }
        fss.setAdjustForContractChanges(adjust);
        getContext().getExclamation().updateMessages();

        if (!getContext().getContractChangeManager().isSupportsContractChangeAdjusting(
                getContext().getSymbolName(), getContext().takeAggregationPeriod())) {
            return;
        }
        chart.fireChartEvent(ChartEventType.SETTING_CHANGED, SettingInfo.ADJUST_FOR_CONTRACT_CHANGES);
        // The base plot refresh is queued with postponeStateChaged instead of running here.
        updateBasePlots();
    }
    
    /**
     * Inverse of the stored show-volume flag.
     */
    @Override
    @Deprecated
    public boolean isVolumeHidden()                     {
        return !StyleSettingsHelper.isShowVolume(getContext());
    }
    
    /**
     * Order matters: request parameters are gathered from the current settings first, indicators
     * are reinitialised against them, and only then is the subscription change posted.
     */
    private void updateSubscription() {
        getContext().collectRequestParameters();
        chart.reinitIndicators();
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
    }

    /**
     * Only the active layer is repainted, because the crosshair does not change the background.
     */
    @Override
    public void setCrossType(CrossType cross_type) {
        getContext().getCommonStyleSettings().setCrossState(cross_type);
        chart.fireChartEvent(ChartEventType.SETTING_CHANGED, SettingInfo.CROSS_TYPE);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.ACTIVE_PANE_REPAINT));
    }

    /**
     * When the current chart mode cannot draw the requested type, the first allowed mode that can,
     * in the map's iteration order, is chosen. If none can, an IllegalStateException is thrown
     * before anything is changed. The type is set on the current mode's configuration, and then
     * either the mode is switched or a layout change is posted.
     */
    @Override
    public void setChartPaintingType(ChartPaintingType t) {
        ChartContext context = getContext();
        CommonStyleSettings commonStyleSettings = context.getCommonStyleSettings();
        ChartModeName newChartMode = null;
        if (!context.getChartMode().isPaintingTypeAllowed(t)) {
            for (Map.Entry<ChartModeName, ChartMode> chartModeEntry : context.getAllowedChartModes().entrySet()) {
                if (chartModeEntry.getValue().isPaintingTypeAllowed(t)) {
                    newChartMode = chartModeEntry.getKey();
                    break;
                }
            }
            if (newChartMode == null) {
                throw new IllegalStateException("Unexpected painting type. No allowed chart mode found.");
            }
        }
        // Runs before the mode switch, so the painting type is written into the chart mode held by
        // the common style settings at this point.
        commonStyleSettings.getChartMode().setChartPaintingType(t);
        context.getAnchorKeyProvider().fireChartChangedEvent();
        chart.getXAxisController().switchConverter(t == ChartPaintingType.EQUIVOLUME);
        if (newChartMode != null) {
            SymbolHelper.switchChartMode(context, newChartMode);
        } else {
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }

    /**
     * A tool that is not in the context's tool list is not stored, but ACTIVE_TOOL_CHANGED is
     * still fired with whatever tool is active, so listeners can resynchronise.
     */
    @Override
    public void setActiveTool(Tool activeTool) {
        if (Arrays.asList(getContext().getTools()).contains(activeTool)) {
            getContext().getStyleSettings().setActiveTool(activeTool);
            chart.getChartView().updatePanels();
        }
        chart.fireChartEvent(ChartEventType.ACTIVE_TOOL_CHANGED, getContext().getStyleSettings().takeActiveTool());
    }

    /**
     * A null name (dialog cancelled) or an empty name saves nothing.
     */
    @Override
    public void saveStudiesSet() {
        String name = DialogUtils.showDialogForStudySetName(chart.getChartPanel(), chart);
        if (name != null && !name.isEmpty()) {
            chart.getSetsManager().saveStudiesSet(name);
        }
    }

    /**
     * Saves only for a non-empty name, yet always returns the name it received, null and empty
     * included.
     */
    @Override
    public String saveStudiesSet(String name, StudySet set) {
        if (name != null && !name.isEmpty()) {
            chart.getSetsManager().saveStudiesSet(name, set);
        }
        return name;
    }

    /**
     * Deletes the old set first and saves under the new name through the context's Commands, then
     * fires STUDY_SET_RENAMED with the old and new names as a Pair.
     */
    @Override
    public void renameStudiesSet(String oldName, String newName, StudySet set) {
        chart.getSetsManager().deleteStudiesSet(oldName);
        chart.getContext().getCommands().saveStudiesSet(newName, set);
        chart.fireChartEvent(ChartEventType.STUDY_SET_RENAMED, new Pair<>(oldName, newName));
    }

    /**
     * Prompts for a style set name, prefilled with the current style set name, and saves the
     * style, together with the study set when the dialog's check box asks for it.
     */
    @Override
    public void saveStyleSet() {
        String styleSetName = getContext().getStyleSettings().getSetsIdentifiers().getStyleSetName();
        // "DEF_X_STYLE" is the set that applyChartDefault loads as the chart default. When it is
        // current, the dialog starts with an empty name instead.
        if ("DEF_X_STYLE".equals(styleSetName)) {
            styleSetName = "";
        }

        Validator validator = Validators.getSetNameValidator(getContext().getMaxLengthForSetName());
        TextEditorWithCheckBoxDialog dialog = new TextEditorWithCheckBoxDialog(chart.getChartView(), chart.getSetsManager().getStylesList(), styleSetName,
                validator, SAVE_STYLE_DIALOG_TITLE, SAVE_STYLE_DIALOG_PREFIX, getContext().getLookAndFeel());
        
        String name = dialog.showDialog();
        if (name != null && !name.isEmpty()) {
            chart.getSetsManager().saveStyle(name, dialog.includeStudySet());
        }
    }

    @Override
    public boolean loadStudiesSet(String name) {
        return chart.getSetsManager().loadStudiesSet(name);        
    }

    @Override
    public boolean loadStyleSet(String name) {
        return loadStyleSet(name, false);
    }
    
    @Override
    public boolean loadPublicStyleSet(String name) {
        return loadStyleSet(name, true);
    }
    
    /**
     * STYLE_SET_LOADED is fired only on success and carries the name the sets manager reports
     * afterwards, not necessarily the argument.
     */
    private boolean loadStyleSet(String name, boolean publicSet) {
        ChartingSetsManager setsManager = chart.getSetsManager();
        boolean success = publicSet ? setsManager.loadPublicStyle(name) : setsManager.loadStyle(name);
        if (success) {
            chart.fireChartEvent(ChartEventType.STYLE_SET_LOADED, setsManager.getCurrentStyleSetName());
        }
        return success;
    }
    
    @Override
    public void deleteStudiesSet(String name) {
        chart.getSetsManager().deleteStudiesSet(name);
    }

    @Override
    public void deleteStyleSet(String name) {
        chart.getSetsManager().deleteStyle(name);
    }

    /**
     * Posts a layout change only when the flag changes.
     */
    @Override
    public void colorVolimeAsSymbolTicks(boolean vol_by_ticks) {
        if (getContext().getCommonStyleSettings().isVolumeColorByTicks() != vol_by_ticks) {
            getContext().getCommonStyleSettings().setVolumeColorByTicks(vol_by_ticks);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }

    @Override
    public void permitDrawingCreation() {
        getContext().getIndicatorPanelMouseEventHandler().setForbidDrawingCreating(false);
    }

    @Override
    public void clearDefaultForDrawing(Class<?> drawing_class) {
        getContext().clearDefaultForDrawing(drawing_class);
    }

    /**
     * Switching percentage view changes every plotted value, so it goes through
     * CLEAR_STATE_AND_PREPARE_MODEL.
     */
    @Override
    public void setPercentageView(boolean percentage_view) {
        getContext().getCommonStyleSettings().setPercentageView(percentage_view);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.CLEAR_STATE_AND_PREPARE_MODEL));
    }

    /**
     * Posts LAYOUT_CHANGED directly, skipping the settings handler.
     */
    @Override
    public void enableLeftAxis(boolean enable) {
        getContext().getCommonStyleSettings().setLeftAxisEnabled(enable);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.LAYOUT_CHANGED));
    }

    @Override
    public void setPercentageBubbles(boolean percentageBubbles) {
        getContext().getCommonStyleSettings().setPercentageBubbles(percentageBubbles);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }

    @Override
    public void setUseCustomPriceInterval(boolean useInterval) {
        getContext().getCommonStyleSettings().getManualAxisRegulator().setUseCustomInterval(useInterval);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }

    @Override
    public void setLogScale(boolean log_scale) {
        getContext().getCommonStyleSettings().setLogScale(log_scale);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }

    @Override
    public void saveDefaultStudiesStyle(List<Indicator> studies) {
        chart.getSetsManager().saveDefaultStudiesStyle(studies);
    }

    @Override
    public boolean applyChartDefault() {
        return applyChartDefault(false);
    }

    /**
     * With factoryDefault false, loads "DEF_X_STYLE" when the provider lists it and returns
     * whether loading succeeded. With factoryDefault true nothing is loaded and the result is
     * false. In both cases the OpenInterest and theoretical price studies are then made to match
     * the current settings and symbol.
     */
    private boolean applyChartDefault(boolean factoryDefault) {
        String[] sets = getContext().getConfigurationProvider().getStyleSettingList();
        boolean result = false;
        for (String set : sets) {
            if (!factoryDefault && set.equals("DEF_X_STYLE")) {
                result = chart.getSetsManager().loadStyle("DEF_X_STYLE");
            }
        }
        ChartContext context = chart.getContext();
        String symbol = context.getSymbolName();
        chart.updateCompiledStudyOnChart("OpenInterest", StyleSettingsHelper.isShowOpenInterest(context));
        chart.showTheoreticalOptionPriceStudy(context.getOptionsStyleSettings().isShowTheoPrice()
                && SymbolUtil.isOptionSymbol(symbol));
        return result;
    }

    /**
     * Saves the current chart as the default only after the user confirms.
     */
    @Override
    public void setChartDefault() {
        if (!chart.showConfirmDialog(SET_STYLE_AS_DEFAULT_CONFIRMATION, SET_CHART_DEFAULT_DIALOG_TITLE))
            return;
        chart.saveChartDefault();
    }

    /**
     * Uses the factory-reset text as the dialog title and passes true, so the stored chart default
     * is also cleared.
     */
    @Override
    public void resetChartFactory() {
        resetChart(StringConstants.RESET_TO_FACTORY_DEFAULT, RESET_FACTORY_DEFAULT_CONFIRMATION, true);
    }

    @Override
    public void testSets() {
        LegacyUISetsTester.testSets(true, null, getContext().getConfigurationProvider(), chart.getChartPanel());
    }

    @Override
    public void createTestCases() {
        LegacyUISetsTester.createTestCases(getContext().getConfigurationProvider(), chart.getChartPanel());
    }

    /**
     * Returns the widest label width, in pixels, among visible subgraphs. Hidden subgraphs are
     * skipped, and 0 is returned when all are hidden.
     */
    @Override
    public int getMaxYLabelWidth() {
        int max_width = 0;
        for (SubgraphController<?> subgraph : chart.getSubgraphs()) {
            if (subgraph.getModel().isHidden())
                continue;
            YAxisModel y_model = subgraph.getYModel();
            // Builds a sample value from the larger magnitude of the axis bounds. With maxY 123.4
            // and minY -5 it takes 123.4, rounds up to 124, adds 0.99 and negates to -124.99, and
            // measures "Y: " followed by that value formatted. An undefined axis measures the
            // formatted NaN instead.
            double max_value = y_model.isNotDefined() ? Double.NaN
                    : -(Math.ceil(Math.abs(Math.max(Math.abs(y_model.getMaxY()), Math.abs(y_model.getMinY())))) + .99);
            String yLabel = "Y: ";
            int width = Utils.calculateStringWidth(getContext(), yLabel + Utils.activeDrawingFormat(max_value));
            if (width > max_width)
                max_width = width;
        }

        return max_width;
    }

    @Override
    public void deactivateHighlightedDrawings(boolean deactivate_all) {
        chart.deactivateHighlightedDrawings(deactivate_all);        
    }

    @Override
    public void setOverlappedVolume(boolean is_overlapped_volume) {
        getContext().getCommonStyleSettings().setOverlappedVolume(is_overlapped_volume);

        stateChanged(ChartChangeEvent.createLayoutChangedEvent());
    }

    /**
     * Also increments the context's getNeedGrouingArea counter before the layout change.
     */
    @Override
    public void setShowUpperSubgraph(boolean showUpperSubgraph) {
        getContext().getCommonStyleSettings().setShowUpperSubgraph(showUpperSubgraph);
        getContext().getNeedGrouingArea().increment();
        stateChanged(ChartChangeEvent.createLayoutChangedEvent());
    }
    
    /**
     * Opens the edit dialog only when the current chart mode's configuration shows studies.
     */
    @Override
    public void editStudies() {
        if (getContext().getChartMode().getConfiguration().showStudies()) {
            Dialogs.showDialog(EditDialog.createDialog(chart));
        }
    }

    /**
     * Cancels an active drawing, if any. An active charted-order paintable that is not waiting for
     * an update is put back into its subgraph's orders and passivated, which drops the unfinished
     * drag.
     */
    @Override
    public void cancelActivePaintableModification() {
        if (getContext().getActiveDrawing() != null)
            getDrawingManager().cancelDrawingCreationOrActivation();
        TradingPaintable activeTradingDrawing = getContext().getActiveTradingDrawing();
        if (activeTradingDrawing != null && activeTradingDrawing instanceof ChartedOrderBasedPaintable) {
            ChartedOrderBasedPaintable chorderPaintable = (ChartedOrderBasedPaintable) activeTradingDrawing;
            if (!chorderPaintable.isWaitingForUpdate()) {
                chorderPaintable.getBasedOn().getSubgraph().getModel().addOrder(chorderPaintable);
                chorderPaintable.takeController().passivate();
            }
        }
    }

    /**
     * Also updates the scale button icon. The caller can suppress the layout change, for example
     * while setting several values in a row.
     */
    @Override
    public void setScaleStatus(AxisScaleMode scale_status, boolean is_supress_change_event) {
        getContext().getCommonStyleSettings().setAxisScaleMode(scale_status);
        chart.getChartPanel().updateScaleButtonIcon();
        if (!is_supress_change_event)
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
    }
    
    /**
     * Compiles a predefined study by name. Throws NullPointerException when the study, its name,
     * body or script type is missing, or when the context is null, so a bad name fails loudly
     * instead of returning null.
     */
    public static CompiledStudy resolveFixedStudy(String studyName, ChartContext context) {
        ScriptEssence essence = GuiUtils.getPreDefinedStudyByName(studyName);
        if (essence == null || essence.getName() == null || essence.getBody() == null || essence.takeScriptType() == null) {
            throw new NullPointerException(studyName + " not found");
        }
        if (context == null) {
            throw new NullPointerException("context");
        }
    
        GenerationResult result = ChartingScript.getScriptClass(essence, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        return ChartingScript.createCompiledStudy(result, essence, context);
    }

    /**
     * Resolves a strategy through its script essence. Both a null name and an unknown strategy
     * throw NullPointerException, and the resolved study is cast to CompiledStrategy.
     */
    @Override
    public CompiledStrategy getStrategyByName(String strategyName) {
        if (strategyName == null) {
            throw new NullPointerException("strategyName");
        }
        ScriptEssence essence = PublicMorozovClassLoader.getStrategyEssenceByName(strategyName, chart);
        if (essence == null) {
            throw new NullPointerException("essence for " + strategyName);
        }
        return (CompiledStrategy) CompiledStudy.resolveStudy(essence, getContext());
    }

    /**
     * The click is converted to a left-button event before the subgraph under it is found and the
     * drawing started, so a drawing started from another button behaves like a left click.
     */
    @Override
    public void startSingleDrawing(Tool newTool, MouseEvent clickEvent) {
        MouseEvent startEvent = translateToLeftClickMouseEvent(clickEvent);
        getDrawingManager().startSingleDrawing(newTool, chart.getSubGraphUnderMouse(startEvent), startEvent);
    }
    
    /**
     * Copies source, id, time, modifiers, position, click count and popup flag, and only forces
     * the button to BUTTON1.
     */
    private static MouseEvent translateToLeftClickMouseEvent(MouseEvent clickEvent) {
        return new MouseEvent((Component) clickEvent.getSource(), clickEvent.getID(),
                clickEvent.getWhen(), clickEvent.getModifiers(), 
                clickEvent.getPoint().x, clickEvent.getPoint().y,
                clickEvent.getClickCount(), clickEvent.isPopupTrigger(), MouseEvent.BUTTON1);
    }
    
    @Override
    public StockParameters getStockParameters() {
        ChartContext context = getContext();
        return ProbabilityOfExpiringLogic.extractStockParameters(
                context.getConfigurationProvider(), context.getSymbolName());
    }

    /**
     * Returns null for a null or empty symbol, when no pricing parameters exist, or when an
     * option's underlying cannot be found. Otherwise the parameters are built with the stock
     * symbol itself, or with the underlying for an option symbol.
     */
    public static OptionParameters createOptionParameters(ChartContext context) {
        String symbol = context.getSymbolName();
        if (symbol == null || symbol.isEmpty()) {
           return null; 
        }
        ConfigurationProviderWrapper configurationProvider = context.getConfigurationProvider();
        PricingParameters pp = configurationProvider.getPricingParameters(symbol);
        if (pp == null) {
            return null;
        }
        // A NaN yield is replaced by 0 directly on the returned PricingParameters object before
        // use.
        if (Double.isNaN(pp.getYield())) {
            pp.setYield(0);
        }
        if (!SymbolUtil.isOptionSymbol(symbol)) {
            return new OptionParameters(symbol, pp);
        } else {
            String underlying = configurationProvider.getUnderlyingSymbol(symbol);
            if (underlying == null) {
                return null;
            } else {
                return new OptionParameters(underlying, pp);
            }
        }
    }

    /**
     * Creates the indicator, applies the user's saved defaults to Thinkscript-based ones, and adds
     * it. False is returned only when createIndicator yields null.
     */
    @Override
    public boolean addIndicator(String indicatorName) {
        Indicator indicator = createIndicator(indicatorName);
        if (indicator == null) {
            return false;
        }

        if (indicator instanceof ThinkscriptBasedIndicator) {
            ((ThinkscriptBasedIndicator) indicator).applyUserDefaults();
        }

        addIndicator(indicator);
        return true;
    }

    /**
     * Lookup order: a comparison name makes a new comparison study; otherwise a user or predefined
     * study is tried; then a strategy, which throws NullPointerException if none matches. The
     * result is wrapped in Swami when shouldBeSwami says so.
     */
    @Nullable
    public Indicator createIndicator(String indicatorName) {
        ChartingScript instance;
        if (ComparisonStudyHelper.isComparison(indicatorName)) { 
            instance = ComparisonStudyHelper.createNewStudy(null, chart.takeStudies(), chart.getContext());
        } else {
            instance = getStudyInstance(indicatorName);
            if (instance == null) {
                instance = getStrategyByName(indicatorName);
            }
        }

        ThinkscriptBasedIndicator indicator = instance;
        ThinkscriptDescriptionStorage descriptions = chart.getContext().getConfigurationProvider().getDescriptionStorage();
        // The user default stored for this study, looked up by its name for defaults, takes part
        // in the decision.
        if (shouldBeSwami(indicatorName, instance, getContext().getDefaultForStudy(instance.takeNameForDefaults()), descriptions)) {
            indicator = new Swami(getChart().getContext(), instance);
        }
        return indicator;
    }

    /**
     * True when the name is in SWAMI_STUDIES, or when the stored default for the study is itself a
     * Swami and Swami.isSwamiAllowed accepts the script with the given descriptions.
     */
    public static boolean shouldBeSwami(String studyName, ChartingScript script,
            ThinkscriptBasedIndicator defaultForStudy, ThinkscriptDescriptionStorage descriptionStorage) {
        return StudiesGroups.SWAMI_STUDIES.contains(studyName)
            || (defaultForStudy != null && defaultForStudy instanceof Swami && Swami.isSwamiAllowed(script, descriptionStorage));
    }

    /**
     * A null indicator throws IllegalArgumentException. Comparison axis settings are adjusted
     * before the indicator joins the chart, so layout sees the final axis assignment. When studies
     * are hidden, the user is told that the added study will not be visible.
     */
    @Override
    public void addIndicator(Indicator indicator) {
        if (indicator == null) {
            throw new IllegalArgumentException("null study");
        }
        ChartContext chartContext = chart.getContext();
        updatePercentageScaleAndLeftAxisIfNecessary(indicator);
        chart.addIndicator(indicator);
        // The layout change goes through the context's event manager rather than this instance
        // directly.
        getContext().getEventManager().stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        if (!chartContext.getCommonStyleSettings().isShowStudies()) {
            chart.showMessageDialog(EditDialog.HIDDEN_STUDIES_ADDED, ADDING_STUDY_DIALOG_TITLE);
        }
    }

    /**
     * Only comparison studies change anything. The counts below decide which comparison takes the
     * left axis, and percentage view is then on exactly when the new comparison is not on the left
     * axis.
     */
    private void updatePercentageScaleAndLeftAxisIfNecessary(Indicator addedIndicator) {
        if (!ComparisonStudyHelper.isComparisonStudy(addedIndicator)) {
            return;
        }
        
        List<Indicator> indicators = chart.getBaseSubgraph().getModel().takeIndicators();
        int oldComparisonCount = 0;
        boolean isLeftAxisFree = true;
        Indicator aloneComparison = null;
        for (Indicator indicator : indicators) {
            // The new indicator is excluded from the count even if it is already in the base
            // subgraph. aloneComparison ends up as the last earlier comparison found.
            if (indicator != addedIndicator && ComparisonStudyHelper.isComparisonStudy(indicator)) {
                aloneComparison = indicator;
                ++oldComparisonCount;
            }
            if (indicator.isLeftAxis()) {
                isLeftAxisFree = false;
            }
        }
        
        // Example: no earlier comparison and no left-axis indicator means the new one takes the
        // left axis and percentage view is off. With one earlier comparison, that one leaves the
        // left axis. With two or more, the axes are left alone.
        if (oldComparisonCount == 0) {
            addedIndicator.assignLeftAxis(isLeftAxisFree);
        } else if (oldComparisonCount == 1) {
            aloneComparison.assignLeftAxis(false);
        }

        getContext().getCommonStyleSettings().setPercentageView(!addedIndicator.isLeftAxis());
    }

    /**
     * Opens a modal-style properties dialog for a Thinkscript indicator. Cancel does nothing, and
     * Apply swaps or replaces the indicator and resubscribes.
     */
    @Override
    public void formatScript(final Indicator indicator) {
        // Captured before the dialog opens, so Apply can tell whether the left axis was switched
        // on by the edit.
        final boolean originLeftAxis = indicator.isLeftAxis();
        Window parentWindow = chart.getParentWindow();
        StudyPropertiesEditDialog studyPropertiesEditDialog = new StudyPropertiesEditDialog(
                parentWindow, chart, StudyPropertiesEditDialog.ButtonsSet.OK_APPLY_CANCEL,
                (ThinkscriptBasedIndicator) indicator, IndicatorPropertiesPanelFactory.DEFAULT_FACTORY, new StudyEditDialogListener() {
            @Override
            public void onCancelChanges() {
            }

            @Override
            public void onApplyChanges(ThinkscriptBasedIndicator originIndicator, ThinkscriptBasedIndicator newIndicator) {
                // A lower-pane indicator that shares its subgraph is removed and added as a new
                // indicator rather than replaced in place. In every other case replaceIndicator
                // keeps its position.
                if (newIndicator != null) {
                    SubgraphController subgraph = originIndicator.getSubgraph();
                    boolean hasSubgraphMates =
                            (subgraph != null) && (subgraph.getModel().takeIndicators().size() > 1);
                    if ((newIndicator.getPreferredIndicatorLocation() == IndicatorLocation.LOWER) && hasSubgraphMates) {
                        chart.removeIndicator(originIndicator);
                        chart.addIndicator(newIndicator);
                    } else {
                        chart.replaceIndicator(originIndicator, newIndicator);
                    }
                } else {
                    // A null new indicator means nothing was rebuilt, and the axis check below
                    // uses the original.
                    newIndicator = originIndicator;
                }
                boolean newLeftAxis = newIndicator.isLeftAxis();
                // Only a change from right to left axis is pushed to the chart. Turning the left
                // axis off needs no call here.
                if (newLeftAxis && !originLeftAxis) {
                    getChart().changeIndicatorLeftAxis(newIndicator, newLeftAxis);
                }
                // Pending model events are flushed before the resubscription so it sees the
                // updated indicators.
                chart.getChartModel().firePendingEvents();
                stateChanged(new ChartChangeEvent(ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
            }
        });
        studyPropertiesEditDialog.setLocationRelativeTo(parentWindow);
        studyPropertiesEditDialog.show();
    }

    /**
     * Indexes past the last real bar are ignored. The dialog also needs a SYMBOL indicator model
     * in the base subgraph with at least one HLOC setting, and it formats prices with that model's
     * Y formatter.
     */
    @Override
    public void showCorrectorDialog(int index) {
        if (index > getContext().getLastRealIndex()) return;
        ChartContext context = chart.getContext();
        ChartItem item = context.getDataProvider().getChartData().getItem(index);
        ToschartThinkScriptLafOwner lafOwner = context.getLookAndFeel();
        SubgraphController<ThinkscriptIndicatorModel> baseSubgraph = getBaseSubgraph();
        ThinkscriptIndicatorModel symbolIndicatorModel = getSymbolIndicatorModel(baseSubgraph.getSubgraphModel());
        if (symbolIndicatorModel == null) {
            return;
        }
        List<RegularHlocModel<PaletteBasedColor>> hlocs = symbolIndicatorModel.getUiSettings().getHlocs();
        if (hlocs.isEmpty()) {
            return;
        }
        ConvertersAndFormatters converters = baseSubgraph.getView().getIndicatorPanel().getConverters();
        ChartFormatter yFormatter = converters.getYFormatter(symbolIndicatorModel);
        ManualCorrectorDialog dlg = new ManualCorrectorDialog(chart.getParentWindow(), lafOwner, context.getSubscriptionKey(), 
                item, index, context.getCorrectionsModel(), yFormatter);
        Dialogs.showDialog(dlg);
    }
    
    /**
     * Returns the first indicator model of type SYMBOL, or null when the subgraph has none.
     */
    private static <I extends IndicatorModel> I getSymbolIndicatorModel(SubgraphModel<I> subgraphModel) {
        for (I indicatorModel : subgraphModel.getIndicators()) {
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                return indicatorModel;
            }
        }
        return null;
    }

    /**
     * Asks for confirmation unless forced, using the strategy or study title to match the
     * indicator type. Strategies also have their FPL display removed from the chart. Only studies
     * post the extra expansion event.
     */
    @Override
    public void deleteIndicator(Indicator indicator, boolean forceDelete) {
        boolean isStrategy = indicator.getIndicatorModel().getType() == IndicatorType.STRATEGY;
        String title = isStrategy ? REMOVE_STRATEGY_DIALOG_TITLE : REMOVE_STUDY_DIALOG_TITLE;
        if (!forceDelete && !chart.showConfirmDialog(String.format(
                REMOVE_OBJECT_CONFIRMATION, indicator.takeName()), title)) {
            return;
        }
        doRemoveIndicator(indicator);
        if (isStrategy) {
            FplStrategyLogic.removeFplFromChart(chart);
        }
        stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        if (!isStrategy) {
            stateChanged(new ChartChangeEvent(ChartChangeEventType.EXPANSION_SETTINGS_CHANGED));
        }
    }

    /**
     * Logs the chart state after removal, so the log shows what is left.
     */
    private void doRemoveIndicator(Indicator indicator) {
        chart.removeIndicator(indicator);
        logChartState();
    }

    /**
     * Same as deleting a strategy through deleteIndicator, except that no expansion event is
     * posted.
     */
    @Override
    public void deleteStrategy(CompiledStrategy strategy, boolean force_delete) {
        if (force_delete || chart.showConfirmDialog(
                String.format(REMOVE_OBJECT_CONFIRMATION, strategy.takeName()), REMOVE_STRATEGY_DIALOG_TITLE)) {
            doRemoveIndicator(strategy);
            FplStrategyLogic.removeFplFromChart(chart);
            stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }
    
    @Override
    public Component getParentComponent() {
        return chart.getChartPanel().getTopLevelAncestor();
    }

    /**
     * Removes every Study and every Swami after confirmation unless forced, and clears the study
     * set name because the chart no longer matches it. The caller can skip the layout refresh,
     * which executeResetChart does.
     */
    @Override
    public void deleteAllStudies(boolean is_supress_change_event, boolean force_delete) {
        if (force_delete || chart.showConfirmDialog(REMOVE_ALL_STUDIES_CONFIRMATION, REMOVE_ALL_STUDIES_DIALOG_TITLE)) {

            // The study and Swami lists are copied before iterating, because removeIndicator
            // changes the chart's own lists.
            List<ChartingScript> list = new ArrayList<ChartingScript>(chart.takeStudies());
            for (ChartingScript indicator : list) {
                if (indicator instanceof Study) {
                    chart.removeIndicator(indicator);
                }
            }
            List<Swami> swamiList = new ArrayList<Swami>(getSwamiIndicators());
            for (Swami swami : swamiList) {
                chart.removeIndicator(swami);
            }
            logChartState();
            getContext().getStyleSettings().getSetsIdentifiers().setStudySetName(null);
            if (!is_supress_change_event) {
                onLayoutChanged();
            }
        }
    }

    /**
     * Keeps only editable studies and casts each to Study.
     */
    @Override
    public List<Study> getChartELStudies() {
        List<Study> studies = new ArrayList<Study>();
        for (ChartingScript ind : chart.takeStudies()) {
            if (ind.isEditable())
                studies.add((Study)ind);
        }
        return studies;
    }

    /**
     * Keeps only the studies that SymbolHelper.isRegularStudy accepts.
     */
    @Override
    public List<Study> getChartStudies() {
        List<Study> studies = new ArrayList<Study>();
        List<ChartingScript> indicators = chart.takeStudies();
        for (ChartingScript indicator : indicators) {
            if (SymbolHelper.isRegularStudy(indicator)) {
                studies.add((Study) indicator);
            }
        }
        return studies;
    }

    @Override
    public List<Swami> getSwamiIndicators() {
        return chart.takeSwamiIndicators();
    }

    @Override
    public List<CompiledStrategy> getChartStrategies() {
        return chart.takeStrategies();
    }

    /**
     * The menu items come from the configuration provider, which receives the orders, videos,
     * option information, clicked price and mouse event unchanged.
     */
    @Override
    public Collection<JMenuItem> getMenuItems(Collection<ChartedOrder> orders, Collection<ChartedVideo> videos,
            OptionInfo optionInfo, double price, MouseEvent me) {
        log.debug("getMenuItems(): sending price/orders/videos/option: " + price + "/" + orders + "/" + videos + "/" + optionInfo);
        return getContext().getConfigurationProvider().getOuterMenuItems(orders, videos, optionInfo, price, me);
    }

    /**
     * A drawing still being created is removed without undo, and a finished one undoably. The
     * active drawing is passivated first, so no controller keeps working on it.
     */
    @Override
    public void removeDrawing(Drawing drawing) {
        boolean isDrawingFinished = !drawing.takeController().isCreationMode();
        passivateActiveDrawing();
        removeDrawing(drawing, isDrawingFinished);
    }

    /**
     * Each drawing is bound to this chart's context and its target indicator before it is stored
     * and the background is repainted.
     */
    @Override
    public void addDrawing(Drawing drawing, Indicator target) {
        passivateActiveDrawing();
        drawing.init(getContext());
        drawing.setBasedOn(target);
        getContext().addDrawing(drawing);
        repaintFromLayer(RepaintLayer.BACKGROUND_LAYER); 
    }

    /**
     * Any drawing creation or activation in progress is cancelled first. A null drawing just
     * cancels.
     */
    @Override
    public void activateDrawing(Drawing drawing) {
        getDrawingManager().cancelDrawingCreationOrActivation();
        if (drawing != null) {
            drawing.takeController().activatePaintable();
        }
    }

    @Override
    public void drawTrendlineAsChannel(TrendLine trendline) {
        Channel.createChannelFromTrendLine(trendline, getContext());
    }

    @Override
    public void drawRegressionLineAsChannel(RegressionLine r_line) {
        RegressionChannel.createRegressionChannelFromLine(r_line, getContext());
    }
    
    /**
     * Adding or removing a message refreshes the message list and repaints only the active layer.
     */
    @Override
    public void addExplanationMessage(ExplanationMessage message) {
        getContext().getExclamation().addExplanationMessage(message);
        refreshExplanationMessages();
    }
    
    @Override
    public void removeExplanationMessage(ExplanationMessage message) {
        getContext().getExclamation().removeExplanationMessage(message);
        refreshExplanationMessages();
    }

    @Override
    public void refreshExplanationMessages() {
        getContext().getExclamation().updateMessages();
        stateChanged(new ChartChangeEvent(ChartChangeEventType.ACTIVE_PANE_REPAINT));
    }

    @Override
    public void fullChartRepaint() {
        repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
    }

    /**
     * Each TextNote change below is followed by afterFinishModification, which closes the
     * modification the same way for every change.
     */
    @Override
    public void editTextNote(TextNote textnote) {
        textnote.editText(chart.getChartView());
        textnote.afterFinishModification();
    }

    @Override
    public void changeTextNoteDisplayMode(TextNote textnote, TextNote.TextNoteDisplayMode displayMode) {
        textnote.setDisplayMode(displayMode);
        textnote.afterFinishModification();
    }

    @Override
    public void setHideArrow(boolean isHide, TextNote drawing) {
        drawing.setShowArrow(!isHide);
        drawing.afterFinishModification();
    }
    
    /**
     * Exactly Drawing.class opens the dialog for clearing the whole drawing set. Any other class,
     * subclasses included, opens removal by that class.
     */
    @Override
    public void removeDrawingByClass(Class<?> drawingClass) {
        boolean allDrawings = Drawing.class.equals(drawingClass);
        if (allDrawings) {
            RemoveDrawingsDialog.showClearDrawingSetDialog(chart);
        } else {
            RemoveDrawingsDialog.showRemoveByClassDialog(chart, drawingClass);
        }
    }

    @Override
    public void setOrderShowMode(OrderShowType orderShowMode) {
        getContext().getCommonStyleSettings().setOrderShowMode(orderShowMode);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));        	
    }

    @Override
    public void setAlertShowMode(AlertShowType alertShowMode) {
        getContext().getCommonStyleSettings().setAlertShowMode(alertShowMode);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }
    
    /**
     * Removes all studies silently, installs a fresh StyleSettings, and, when no default style was
     * loaded, resets panel sizes, mixin styles and the stored chart style to factory values. It
     * then resets zoom, layout and indicators, fires CHART_RESET and resubscribes.
     */
    private void executeResetChart(boolean factoryDefault) {
        deleteAllStudies(true, true);
        StyleSettings styleSettings = new StyleSettings();
        getContext().setStyleSettings(styleSettings);
        // For a factory reset applyChartDefault always returns false, so this branch always runs.
        // For a normal reset it runs only when no default style could be loaded.
        if (!applyChartDefault(factoryDefault)) {
            chart.resetSizesToDefault();
            for (WholeComponentMixin<?> mixin : chart.getChartMixins().getWholeComponentMixins()) {
                MixinStyleLoader<?> styleLoader = mixin.getStyleLoader();
                if (styleLoader == null) continue;
                styleLoader.resetToFactoryDefault();
            }
            chart.getStorableController().resetChartStyle();
        }
        // Zoom and layout are reset after the style is replaced, so they use the new settings.
        resetZoom();
        chart.prepareLayout();
        chart.reinitIndicators();

        chart.fireChartEvent(ChartEventType.CHART_RESET, chart);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
    }

    @Override
    public void resetChart() {
        resetChart(RESET_CHART_DEFAULT_DIALOG_TITLE, RESET_CHART_DEFAULT_CONFIRMATION, false);
    }

    /**
     * Shows Reset and Cancel buttons. Only a result equal to JOptionPane.YES_OPTION, which is the
     * first button, proceeds. A factory reset also drops the saved chart default and resets sizes
     * once more.
     */
    private void resetChart(String dialogTitle, String dialogText, boolean isFactoryReset) {
        Object[] content = {dialogText};
        Object[] buttons = {RESET_BUTTON, StringConstants.CANCEL_BUTTON};
        int result = Dialogs.showOption(chart.getParentWindow(), content, dialogTitle,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, null);
            
        if (result == JOptionPane.YES_OPTION) {
            executeResetChart(isFactoryReset);
            if (isFactoryReset) {
                chart.clearChartDefault();
                chart.resetSizesToDefault();
            }
        }
    }

    /**
     * Registers how much data became invalid, notifies data listeners with the source timeline,
     * refreshes messages, repaints, and fires CHART_DATA_ARRIVED.
     */
    @Override
    public void dataChanged(Timeline source, DataChangeEvent event) {
        MarketDataUpdateState marketDataUpdateState = getContext().getMarketDataUpdateState();
        if (!event.isFullUpdate()) {
            // A partial update is clipped to the last real bar. With the last real index 499 and a
            // change from 520, bars from 499 are marked. With a change from 480, bars from 480 are
            // marked.
            int invalidIndex = Math.min(getContext().getLastRealIndex(), event.getChangedFrom());
            marketDataUpdateState.registerDataUpdate(UpdateType.HISTORICAL, invalidIndex);
        } else {
            marketDataUpdateState.registerFullDataUpdate();
        }
        for (DataArrivedListener listener : onNewMiArrivedListeners) {
            listener.onDataArrived(source);
        }
        getContext().getExclamation().updateMessages();
        repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
        chart.fireChartEvent(ChartEventType.CHART_DATA_ARRIVED, chart);
    }

    @Override
    public Chart getChart() {
        return chart;
    }

    public void setSymbolSelector(ChartSymbolSelector symbolSelector) {
        this.symbolSelector = symbolSelector;
    }

    /**
     * Only forwards the name to the selector, if one is set. The context's symbol is not changed.
     */
    public void setSymbolName(String symbolName) {
        if (symbolSelector != null) {
            symbolSelector.setSymbol(symbolName);
        }
    }

    /**
     * A user study with this name wins over a predefined one. A null name throws
     * NullPointerException. The result is null when no predefined script exists.
     */
    @Override
    public Study getStudyInstance(String studyName) {
        if (studyName == null) {
            throw new NullPointerException("studyName");
        }
        UserScriptsStorage userScriptsStorage = getContext().getConfigurationProvider().getUserScriptsStorage();
        Optional<ScriptCode> udCode = userScriptsStorage.findUserStudyByName(studyName);
        if (udCode.isPresent()) {
            ScriptEssence udEssence = udCode.get().getEssence();
            Study study = (Study) CompiledStudy.resolveStudy(udEssence, getContext());
            // The resolved user study is renamed to the requested name.
            study.rename(studyName);
            return study;
        } else {
            return initFixedStudy(studyName, getContext());
        }    
    }

    /**
     * Returns null when no predefined script has that name. Otherwise the essence's name is set to
     * the new name before compiling, so the study carries the new name.
     */
    @Nullable
    public static Study initFixedStudy(String studyName, String studyNewName, ChartContext context) {
        ScriptEssence essence = GuiUtils.getPreDefinedScript(studyName);
        if (essence == null) {
            return null;
        }
        essence.setName(studyNewName);
        return (Study) CompiledStudy.resolveStudy(essence, context);
    }

    public static Study initFixedStudy(String studyName, ChartContext context) {
        return initFixedStudy(studyName, studyName, context);
    }

    public void setLastPriceControl(ChartLastPriceControl price_control) {
        lastPriceControl = price_control;
    }

    /**
     * With no real bars (index -1 or below), the last-price control is cleared.
     */
    private void updateLastPriceMarkers() {
        int last_real_index = getContext().getLastRealIndex();
        if (last_real_index < 0) {
            clearLastPrice();
        } else {
            getContext().getLastPrice();
        }
    }

    private void clearLastPrice() {
        if (lastPriceControl != null)
            lastPriceControl.clearLastPrice();
    }

    private void resetDisableDrawingHighlight() {
        for (SubgraphController<?> graph : chart.getSubgraphs())
            graph.resetDisableDrawingHighlight();
    }

    /**
     * Removes, without undo, every drawing whose base indicator's name matches the study, ignoring
     * case.
     */
    @Override
    public void cleanStudySubGraph(String study) {
        DrawingStorage drawingStorage = getContext().getDrawingStorage();
        List<Drawing> drawings =  drawingStorage.getDrawings();
        if (drawings != null) {
			// The loop walks from the last index down, so that if each removal shrinks this list,
			// the indices still to visit are unaffected.
			for (int i = drawings.size() - 1; i >= 0; i--) {
			    Drawing drawing = drawings.get(i);
			    String basedOnName = drawing.getBasedOn().takeName();
			    if (basedOnName.equalsIgnoreCase(study))
			        removeDrawing(drawing, false);
			}
		}

    }
    
    @Override
    public void setSynchronizeCrosshair(boolean synchronizeCrosshair) {
        getContext().getChartGroupProperties().setSynchronizeCrosshair(synchronizeCrosshair);
    }

    @Override
    public void setDataboxMode(DataBoxMode mode) {
        getContext().getChartGroupProperties().setDataBoxMode(mode);
    }

    @Override
    public void transferFocusToChartPanel() {
        chart.getChartView().transferFocusToChartPanel();
    }

    @Override
    @Deprecated
    public void setRay(Drawing drawing, boolean is_left, boolean is_ray) {
        if (drawing instanceof TrendLine) {
            if (is_left)
                ((TrendLine)drawing).setLeftRay(is_ray);
            else
                ((TrendLine)drawing).setRightRay(is_ray);
        } else if (drawing instanceof Channel) {
            if (is_left)
                ((Channel)drawing).setLeftRay(is_ray);
            else
                ((Channel)drawing).setRightRay(is_ray);
        } else if (drawing instanceof RegressionLine) {
            if (is_left)
                ((RegressionLine)drawing).setLeftRay(is_ray);
            else
                ((RegressionLine)drawing).setRightRay(is_ray);
        } else
            return;
        stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    @Override
    public boolean addPriceLevel(double value, long begin_date, String name) {
        return PriceLevel.createPriceLevel(getContext(), value, begin_date, name, chart.takeSymbolIndicator()) != null;
    }

    /**
     * Removes the price levels with exactly this name, case-sensitive, that belong to the symbol
     * indicator, and returns whether any was found.
     */
    @Override
    public boolean removePriceLevel(String name) {
        List<Drawing> drawings = getContext().getDrawingStorage().getDrawings();
        if (drawings == null)
            return false;

        List<Drawing> selected_drawings = new ArrayList<Drawing>();
        // Matches are collected first and removed in a second loop, so the storage list is not
        // changed while it is iterated.
        for (Drawing drawing : drawings)
            if (drawing instanceof PriceLevel && drawing.getName().equals(name)) {
                if (drawing.getBasedOn() == chart.takeSymbolIndicator())
                    selected_drawings.add(drawing);
            }
        for (Drawing drawing : selected_drawings)
            removeDrawing(drawing);

        return  !selected_drawings.isEmpty();
    }

    /**
     * Messages are marked as shown before the empty check. When both lists are empty, nothing is
     * displayed.
     */
    @Override
    public void showExclamationWindow() {
        List<ExplanationMessageWithLink> messages = getContext().getExclamation().getMessages();
        List<ExplanationMessage> externalMessages = getContext().getExclamation().getExternalMessages();
        getContext().getExclamation().markMessagesAsShown(messages);
        if (messages.isEmpty() && externalMessages.isEmpty())
            return;
        NotificationsPanel notificationsPanel = new NotificationsPanel(messages, externalMessages, chart.getContext());
        IndicatorPanel indicatorPanel = chart.getFirstVisibleSubgraph().getView().getIndicatorPanel();
        Dimension indicatorSize = getContext().getExclamation().getExclamationIndicator().getPreferredSize();

        Point point = indicatorPanel.getLocationOnScreen();
        // The balloon points just past the exclamation indicator. For a panel at screen position
        // (100, 200) and a 16 by 16 indicator, the point is (120, 212): x plus width plus 4, y
        // plus half the height plus 4.
        point.x += (indicatorSize.width + WIDTH_DIFF);
        point.y += (indicatorSize.height / 2) + WIDTH_DIFF;
        
        BalloonPopupBuilder builder = getContext().getLookAndFeel().getComponentFactory().createBalloonPopupBuilder();
        builder.withOwner(indicatorPanel)
               .withContent(notificationsPanel)
               .withType(BalloonPopupBuilder.BalloonType.HELP)
               .withPointToShow(point).build()
               .show(SwingConstants.SOUTH_EAST);
    }

    /**
     * Works on a copy of the disabled list. A type already present is not added twice, but a full
     * repaint is posted either way.
     */
    @Override
    public void disableMsgType(BuiltinExplanationMessage.MessageType msgType) {
        List<BuiltinExplanationMessage.MessageType> disabledExplanationMsgs = new ArrayList<BuiltinExplanationMessage.MessageType>(chart.getChartModel().getDisabledMessageTypes());
        if (!disabledExplanationMsgs.contains(msgType)) {
            disabledExplanationMsgs.add(msgType);
            chart.getChartModel().setDisabledMessageTypes(disabledExplanationMsgs);
        }
        stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    /**
     * List.remove drops the first occurrence of the type, and the list is stored back even when
     * the type was absent.
     */
    @Override
    public void enableMsgType(BuiltinExplanationMessage.MessageType msgType) {
        List<BuiltinExplanationMessage.MessageType> disabled_explanation_msgs = new ArrayList<BuiltinExplanationMessage.MessageType>(chart.getChartModel().getDisabledMessageTypes());
        disabled_explanation_msgs.remove(msgType);
        chart.getChartModel().setDisabledMessageTypes(disabled_explanation_msgs);
        stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    @Override
    public boolean isMsgTypeDisabled(BuiltinExplanationMessage.MessageType type) {
        return chart.getChartModel().getDisabledMessageTypes().contains(type);
    }

    /**
     * OrderLogic.update fills the list of orders to change, which the configuration provider
     * receives together with the context's current mouse event, before a full repaint.
     */
    @Override
    public void updateOrderPrice(ChartedOrder chorder, double newPrice, double oldPrice, boolean wasUpdating) {
        List<ChartedOrder> listToUpdate = new ArrayList<ChartedOrder>();
        OrderLogic.update(listToUpdate, chorder, newPrice, getContext());
        getContext().getConfigurationProvider().updateChartedOrders(listToUpdate, chart.getContext().getMouseEvent());
        stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }
    
    @Override
    public String getDescription(ChartedOrder order) {
        return getContext().getConfigurationProvider().getDescription(order);
    }

    /**
     * Logs the chart state and posts a full repaint through the context's event manager.
     */
    @Override
    public void fireExclamationListUpdate() {
        logChartState();
        getContext().getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    protected PerformanceLogger getLogger() {
        return logger;
    }
    
    /**
     * Each logging method checks the logger for null first, since initChart only creates one
     * outside test mode.
     */
    @Override
    public void logChartState() {
        if (getLogger() != null) {
            getLogger().logChartState();
        }
    }
    
    @Override
    public void logEventReceived(int event_type) {
        if (getLogger() != null) {
            getLogger().logEventReceived(event_type);
        }
    }
    
    @Override
    public void logEventProcessed(int event_type) {
        if (getLogger() != null) {
            getLogger().logEventProcessed(event_type);
        }
    }
    
    /**
     * Refills the regulators on every subgraph, hidden ones included.
     */
    public void refillAllRegulators() {
        for (SubgraphController<?> subgraph : chart.getSubgraphs())
            subgraph.refillRegulators();
    }

    private static boolean overlaps(long start1, long end1, long start2, long end2) {
        return (start1 >= start2 && start1 < end2) || (end1 > start2 && end1 <= end2);
    }

    private ActiveDrawingManager getDrawingManager() {
        return chart.getDrawingManager();
    }
    
    /**
     * Acts only on a CompiledStudy with this name. A study that did not exist before gets the
     * user's defaults. An existing one is copied onto the predefined script's essence and replaces
     * the old instance, and a missing predefined script throws NullPointerException.
     */
    private void applyDefaultsOrMigrateProperties(String indicatorName, boolean indicatorAlreadyExist) {
        ChartingScript toInit = findIdicator(indicatorName);
        if (toInit != null && toInit instanceof CompiledStudy) {
            if (!indicatorAlreadyExist) {
                toInit.applyUserDefaults();
            } else {
                ScriptEssence essence = GuiUtils.getPreDefinedScript(indicatorName);
                if (essence == null) {
                    throw new NullPointerException("Null essence for " + indicatorName);
                }
                ChartingScript newInstance = (ChartingScript) toInit.copy(essence, getContext());
                chart.replaceIndicator(toInit, newInstance);
            }
        }
    }

    /**
     * Returns the first CompiledStudy whose name equals the argument exactly, or null.
     */
    private ChartingScript findIdicator(String indicatorName) {
        for (ChartingScript indicator : chart.takeStudies()) {
            if (indicator instanceof CompiledStudy && indicator.takeName().equals(indicatorName)) {
                return indicator;
            }
        }
        return null;
    }
    
    private boolean existIdicator(String indicatorName) {
        return findIdicator(indicatorName) != null;
    }

    /**
     * Always asks the chart for its context, so it reflects whatever context the chart currently
     * holds.
     */
    protected ChartContext getContext() {
        return chart.getContext();
    }

    @Override
    public void showPurgeDrawingDialog() {
        chart.getPurgeDrawingController().showView();
    }

    /**
     * Posts a subscription change, because the start time of aggregation changes the bars
     * requested.
     */
    @Override
    public void setStartAggregationAtMarketOpen(boolean startAggregationAtMarketOpen) {
        StyleSettingsHelper.setStartAggregationAtMarketOpen(getContext(), startAggregationAtMarketOpen);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
    }

    @Override
    public void setHideStatusString(boolean show) {
        getContext().getChartGroupProperties().setHideStatusString(show);
    }

    public void notifyPriceTypeListeners() {
        chart.getMarketConfigurationController().notifyPriceTypeListeners();
    }
    
    @Override
    public void setShowLikefolio(boolean show) {
        getContext().getOtherStyleSettings().setShowLikefolio(show);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SUBGRAPH_SETTINGS_CHANGED));
    }
    
    /**
     * Both seasonality toggles write into the seasonality palette of the color settings and post
     * SETTINGS_CHANGED.
     */
    @Override
    public void setSeasonalityBackground(boolean show) {
        getContext().getCommonStyleSettings().getColorSettings().getSeasonalityPallete().setHighlightSeasons(show);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }
    
    @Override
    public void setSeasonalityHighlightEarnings(boolean show) {
        getContext().getCommonStyleSettings().getColorSettings().getSeasonalityPallete().setHighlightEarnings(show);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.SETTINGS_CHANGED));
    }

    /**
     * A time of Long.MAX_VALUE means the last bar. With 250 real items the last index is 249,
     * which is converted to its time while the value is kept. The point is stored in the mouse
     * data, and only the active layer is repainted.
     */
    @Override
    public void setCrosshairPosition(ChartingPoint newPosition) {
        if (newPosition.getTime() == Long.MAX_VALUE) {
            int lastBarIndex = getContext().getDataProvider().getChartData().getRealItemsSize() - 1;
            long time = getContext().convertVisibleIndexToTime(lastBarIndex);
            newPosition = new ChartingPoint(time, newPosition.getValue());
        }
        getContext().getMouseData().setChartingPoint(newPosition, true);
        stateChanged(new ChartChangeEvent(ChartChangeEventType.ACTIVE_PANE_REPAINT));
    }
    
    /**
     * Goes through setCrosshairPosition with the shared no-point marker, so the same storing and
     * repaint path applies.
     */
    @Override
    public void removeCrosshair() {
        setCrosshairPosition(CrossPointData.NO_CHART_POINT);
    }
}
