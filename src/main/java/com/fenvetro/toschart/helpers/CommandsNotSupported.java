/*
 * Implements the chart command interface as a stub in which every method throws
 * UnsupportedOperationException, including those that change state, return a value or open a
 * dialog. An instance can be passed wherever a Commands is required, so code that never issues a
 * command can be built without a live chart. The class has no fields and shares no state, so its
 * calls have no required order. Any call at all fails at once, which exposes a code path that
 * reached the command layer instead of letting it silently do nothing.
 */
package com.fenvetro.toschart.helpers;

import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.drawings.TrendLine;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.message.ExplanationMessage;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.DataBoxMode;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.strategies.CompiledStrategy;
import com.fenvetro.toschart.symbol.DividendAdjustment;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JMenuItem;

/**
 * Mock commands.
 */
public class CommandsNotSupported implements Commands {
    /**
     * Scale and zoom resets throw rather than doing nothing, so a caller that expects the price
     * axis to reset sees the exception instead of an unchanged scale.
     */
    @Override
    public void resetPriceScale() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetZoom() {
        throw new UnsupportedOperationException();
    }

    /**
     * No SubgraphController is ever returned, so a caller that would dereference the result gets
     * the exception before it could reach a null.
     */
    @Override
    public SubgraphController getBaseSubgraph() {
        throw new UnsupportedOperationException();
    }

    /**
     * Symbol changes are refused, so no work that depends on a new symbol can start through this
     * object.
     */
    @Override
    public void setSymbol(String symbol) {
        throw new UnsupportedOperationException();
    }

    /**
     * Dialog-opening commands throw too, so no dialog is opened through this stub.
     */
    @Override
    public void showCorrectorDialog(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * The visibility toggles that follow ignore their boolean: true and false both reach the
     * throw.
     */
    @Override
    public void setVolumeHide(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowGrid(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyShowStudies(boolean show) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStudiesHide(boolean b) {
        throw new UnsupportedOperationException();
    }

    /**
     * The fit-to-screen family is refused as a whole: studies, arrows, alerts, patterns, predicted
     * range, high/low and orders. A caller that needs one of them must supply a Commands that
     * overrides that method.
     */
    @Override
    public void setFitStudyToScreen(boolean fitStudiesToScreen) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFitArrowsToScreen(boolean fitArrowsToScreen) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFitAlertsToScreen(boolean fitAlerts) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFitPatternsToScreen(boolean fitPatterns) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFitPredictedRangeToScreen(boolean fitPredictedRange) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFitHighLowToScreen(boolean fitHighLow) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFitOrdersToScreen(boolean fitOrders) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setExpFridayHide(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBubblesHide(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPriceBubbleHide(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setExtendOrderPriceLevel(boolean b) {
        throw new UnsupportedOperationException();
    }

    /**
     * The DividendAdjustment argument is never read, so a null adjustment reaches the same
     * UnsupportedOperationException rather than a NullPointerException.
     */
    @Override
    public void setDividendsAdjustment(DividendAdjustment adjustment) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCorpActionsHide(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAlertWizardMode(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setVideoHide(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOptionHide(boolean hidden) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowOpenInterest(boolean show) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowTheoPrice(boolean show) {
        throw new UnsupportedOperationException();
    }

    /**
     * Zoom-keeping, trading-hours and extended-hours switches throw, so configuration code cannot
     * be exercised with this stub.
     */
    @Override
    public void setKeepTimeZoom(boolean suppress) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTradingHoursOnly(boolean trading_hours_only) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDontHighlightExtendedHours(boolean dont_highlight) {
        throw new UnsupportedOperationException();
    }

    /**
     * This query declares a boolean result but never yields one, so code that reads volume
     * visibility needs a different Commands.
     */
    @Override
    public boolean isVolumeHidden() {
        throw new UnsupportedOperationException();
    }

    /**
     * The crosshair style and painting type setters throw for every enum constant passed.
     */
    @Override
    public void setCrossType(CrossType cross_type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setChartPaintingType(ChartPaintingType t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setActiveTool(Tool tool_class) {
        throw new UnsupportedOperationException();
    }

    /**
     * Study-set and style-set persistence throws in each form: save, rename, load and delete. No
     * set is written or read, and a caller checking the boolean from a load never sees false, only
     * the exception.
     */
    @Override
    public void saveStudiesSet() {
        throw new UnsupportedOperationException();
    }

    /**
     * The name String is never produced because the body throws first.
     */
    @Override
    public String saveStudiesSet(String name, StudySet set) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void renameStudiesSet(String oldName, String newName, StudySet set) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveStyleSet() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean loadStudiesSet(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean loadStyleSet(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean loadPublicStyleSet(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteStudiesSet(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteStyleSet(String name) {
        throw new UnsupportedOperationException();
    }

    /**
     * Resetting the chart throws before touching anything, so no partial reset is left to undo.
     */
    @Override
    public void resetChart() {
        throw new UnsupportedOperationException();
    }

    /**
     * Both addIndicator overloads throw, and the by-name form never reports success or failure
     * through its boolean.
     */
    @Override
    public boolean addIndicator(String indicatorName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addIndicator(Indicator indicator) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void formatScript(Indicator indicator) {
        throw new UnsupportedOperationException();
    }

    /**
     * Deletion throws whatever force_delete is, so neither the forced path nor the confirming path
     * runs.
     */
    @Override
    public void deleteIndicator(Indicator indicator, boolean force_delete) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAllStudies(boolean is_supress_change_event, boolean force_delete) {
        throw new UnsupportedOperationException();
    }

    /**
     * The study, swami and strategy list getters throw instead of returning an empty list, so a
     * caller that iterates the result fails at the call, not inside the loop.
     */
    @Override
    public List<Study> getChartELStudies() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Study> getChartStudies() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Swami> getSwamiIndicators() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<CompiledStrategy> getChartStrategies() {
        throw new UnsupportedOperationException();
    }

    /**
     * Context-menu construction throws before reading orders, videos, option info, price or the
     * mouse event, so any of them, null included, leads to the same exception.
     */
    @Override
    public Collection<JMenuItem> getMenuItems(Collection<ChartedOrder> orders, Collection<ChartedVideo> videos, OptionInfo optionInfo, double price, MouseEvent me) {
        throw new UnsupportedOperationException();
    }

    /**
     * The drawing commands throw, covering remove, add, activate, remove by class and channel
     * conversion, so no drawing is attached to or detached from any indicator.
     */
    @Override
    public void removeDrawing(Drawing drawing) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addDrawing(Drawing drawing, Indicator target) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void activateDrawing(Drawing drawing) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeDrawingByClass(Class drawing_class) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void drawTrendlineAsChannel(TrendLine trendline) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void drawRegressionLineAsChannel(RegressionLine regressionLine) {
        throw new UnsupportedOperationException();
    }

    /**
     * A full repaint request throws, so code that repaints after a model change cannot be run
     * through this stub.
     */
    @Override
    public void fullChartRepaint() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void editTextNote(TextNote textnote) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void changeTextNoteDisplayMode(TextNote textnote, TextNote.TextNoteDisplayMode displayMode) {
        throw new UnsupportedOperationException();
    }

    /**
     * The order and alert display-mode setters throw for every enum value.
     */
    @Override
    public void setOrderShowMode(OrderShowType orderShowMode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAlertShowMode(AlertShowType alertShowMode) {
        throw new UnsupportedOperationException();
    }

    public void setNewScrollBarPosition(double pos) {
        throw new UnsupportedOperationException();
    }

    public void setScrollbarPanelSize(int chart_height) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void colorVolimeAsSymbolTicks(boolean vol_by_ticks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void permitDrawingCreation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearDefaultForDrawing(Class drawing_class) {
        throw new UnsupportedOperationException();
    }

    /**
     * The axis presentation switches throw: percentage view, left axis, percentage bubbles and log
     * scale. The axis mode cannot be changed through this object.
     */
    @Override
    public void setPercentageView(boolean percentage_view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void enableLeftAxis(boolean enable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPercentageBubbles(boolean percentageBubbles) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLogScale(boolean log_scale) {
        throw new UnsupportedOperationException();
    }

    /**
     * The chart-default and factory-reset commands throw, so nothing is saved, applied or
     * restored.
     */
    @Override
    public void saveDefaultStudiesStyle(List<Indicator> studies) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean applyChartDefault() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setChartDefault() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetChartFactory() {
        throw new UnsupportedOperationException();
    }

    /**
     * The test-support commands throw as well, so this stub cannot create or run test sets itself.
     */
    @Override
    public void testSets() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createTestCases() {
        throw new UnsupportedOperationException();
    }

    /**
     * No label width is returned, so a caller sizing the y-axis label column must get the width
     * from another Commands.
     */
    @Override
    public int getMaxYLabelWidth() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deactivateHighlightedDrawings(boolean deactivate_all) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOverlappedVolume(boolean is_overlapped_volume) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowUpperSubgraph(boolean showUpperSubgraph) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void editStudies() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cancelActivePaintableModification() {
        throw new UnsupportedOperationException();
    }

    /**
     * The scale status setter throws whether or not change events would be suppressed.
     */
    @Override
    public void setScaleStatus(AxisScaleMode scale_status, boolean is_supress_change_event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void passivateActiveDrawing() {
        throw new UnsupportedOperationException();
    }

    /**
     * Time zone changes are refused, and a null TimeZone reaches the same throw.
     */
    @Override
    public void setTimeZone(TimeZone tz) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void transferFocusToChartPanel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setHideArrow(boolean is_hide, TextNote drawing) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRay(Drawing drawing, boolean is_left, boolean is_ray) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adding and removing price levels both throw, so the boolean results never report whether a
     * level with that name was added or existed.
     */
    @Override
    public boolean addPriceLevel(double value, long begin_date, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removePriceLevel(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showExclamationWindow() {
        throw new UnsupportedOperationException();
    }

    /**
     * The explanation-message type controls throw for every message type, including the
     * isMsgTypeDisabled query.
     */
    @Override
    public void disableMsgType(BuiltinExplanationMessage.MessageType msg_type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void enableMsgType(BuiltinExplanationMessage.MessageType msg_type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isMsgTypeDisabled(BuiltinExplanationMessage.MessageType type) {
        throw new UnsupportedOperationException();
    }

    /**
     * Order price updates throw before the three prices or was_updating are read.
     */
    @Override
    public void updateOrderPrice(ChartedOrder chorder, double new_price, double chartPrice, boolean was_updating) {
        throw new UnsupportedOperationException();
    }

    /**
     * No description string is returned for any order.
     */
    @Override
    public String getDescription(ChartedOrder order) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fireExclamationListUpdate() {
        throw new UnsupportedOperationException();
    }

    /**
     * The logging commands throw too, so this stub cannot be used where code logs chart state or
     * event traffic.
     */
    @Override
    public void logChartState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logEventReceived(int event_type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logEventProcessed(int event_type) {
        throw new UnsupportedOperationException();
    }

    /**
     * Lookups by name throw for the study instance and the strategy alike, instead of returning
     * null for an unknown name.
     */
    @Override
    public Study getStudyInstance(String studyName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteStrategy(CompiledStrategy strategy, boolean force_delete) {
        throw new UnsupportedOperationException();
    }

    /**
     * Neither a parent Component nor a Chart can be obtained from this stub.
     */
    @Override
    public Component getParentComponent() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Chart getChart() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CompiledStrategy getStrategyByName(String strategyName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startSingleDrawing(Tool newTool, MouseEvent clickEvent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StockParameters getStockParameters() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cleanStudySubGraph(String study) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSynchronizeCrosshair(boolean synchronizeCrosshair) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDataboxMode(DataBoxMode mode) {
        throw new UnsupportedOperationException();
    }

    /**
     * The price type setter and the rollover, expiration and contract-change flags are refused.
     */
    @Override
    public void setPriceType(final CandlePrice priceType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowDayRollover(boolean show) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowYearExpiration(boolean show) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowContractChangeEvents(boolean show) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAdjustForContractChanges(boolean adjust) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setKeepPriceZoom(boolean keepPriceZoom) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setUseCustomPriceInterval(boolean useInterval) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPlaybackMode(boolean playback) {
        throw new UnsupportedOperationException();
    }

    /**
     * All three aggregation entry points throw, whether or not the settings changed and whether or
     * not resubscription would follow.
     */
    @Override
    public void applyChartAggregationOnlyIfChanged(TimeFrameAggregationSettings newAggTypeSettings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyChartAggregation(TimeFrameAggregationSettings newSettings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyAggregationNoResubscription(TimeFrameAggregationSettings newAggTypeSettings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setHighlightPhantomRangeBars(boolean highlight) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRangeType(RangeType rangeType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Right expansion can be neither reset nor set, and the int argument is not examined, negative
     * values included.
     */
    @Override
    public void resetRightExpansion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRightExpansion(int rightExpantion) {
        throw new UnsupportedOperationException();
    }

    /**
     * Explanation messages can be neither added, removed nor refreshed.
     */
    @Override
    public void addExplanationMessage(ExplanationMessage message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeExplanationMessage(ExplanationMessage message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void refreshExplanationMessages() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowSymbolLogo(boolean showSymbolLogo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowTradeExecution(final boolean showTradeExecution) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showPurgeDrawingDialog() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStartAggregationAtMarketOpen(boolean startAggregationAtMarketOpen) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setHideStatusString(boolean show) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShowLikefolio(boolean show) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSeasonalityBackground(boolean show) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSeasonalityHighlightEarnings(boolean show) {
        throw new UnsupportedOperationException();
    }

    /**
     * Crosshair placement and removal throw, so code driven by the crosshair needs another
     * Commands.
     */
    @Override
    public void setCrosshairPosition(ChartingPoint newPosition) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeCrosshair() {
        throw new UnsupportedOperationException();
    }
}
