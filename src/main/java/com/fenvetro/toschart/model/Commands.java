/*
 * Declares the chart operations callers can invoke in addition to those inherited from
 * ExternalCommands. These cover display toggles, study, style and strategy management, drawing
 * edits, order price updates, aggregation changes and logging hooks. Most members are
 * single-boolean setters or no-argument actions, and callers reach the base subgraph and the
 * parent Swing component through the getters.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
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
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.strategies.CompiledStrategy;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JMenuItem;

public interface Commands extends ExternalCommands {
    void resetPriceScale();

    /**
     * Paired with setRightExpansion, which takes an explicit int amount.
     */
    void resetRightExpansion();

    void setRightExpansion(int value);

    SubgraphController getBaseSubgraph();

    void showCorrectorDialog(int scaleID);

    void setVolumeHide(boolean isShow);

    void setShowGrid(boolean isShowGrid);

    /**
     * setStudiesHide and applyShowStudies both take the same isHide flag through separate entry
     * points.
     */
    void setStudiesHide(boolean isHide);

    void applyShowStudies(boolean isHide);

    /**
     * The setFit*ToScreen methods form a family that each take one boolean for a different element
     * kind.
     */
    void setFitStudyToScreen(boolean isFit);

    void setFitArrowsToScreen(boolean isFit);

    void setFitHighLowToScreen(boolean isFit);

    void setFitOrdersToScreen(boolean isFit);

    void setFitAlertsToScreen(boolean isFit);

    void setFitPatternsToScreen(boolean isFit);

    void setFitPredictedRangeToScreen(boolean isFit);

    void setPriceBubbleHide(boolean isHide);

    void setExtendOrderPriceLevel(boolean isEnable);

    void setAlertWizardMode(boolean value);

    void setOptionHide(boolean isHide);

    void setShowTheoPrice(boolean isHide);

    void setKeepPriceZoom(boolean isOn);

    void setTradingHoursOnly(boolean value);

    /**
     * Takes the dxFeed CandlePrice enum, which selects the price kind used for candles.
     */
    void setPriceType(CandlePrice value);

    void setDontHighlightExtendedHours(boolean isDont);

    boolean isVolumeHidden();

    void setCrossType(CrossType value);

    void setActiveTool(Tool toolType);

    void saveStudiesSet();

    /**
     * Unlike the no-argument saveStudiesSet, this overload takes an explicit name and StudySet and
     * returns a String.
     */
    String saveStudiesSet(String setName, StudySet setIndicators);

    void renameStudiesSet(String oldSetName, String newSetName, StudySet listIndicators);

    void saveStyleSet();

    /**
     * The three load methods report success as a boolean, while the delete methods return nothing.
     */
    boolean loadStudiesSet(String setName);

    boolean loadStyleSet(String styleSetName);

    boolean loadPublicStyleSet(String setName);

    void deleteStudiesSet(String studiesSetName);

    void deleteStyleSet(String styleSetName);

    void resetChart();

    void formatScript(Indicator indicator);

    void deleteIndicator(Indicator indicator, boolean keepSubgraph);

    /**
     * Two independent flags decide whether drawings are kept and whether strategies are removed
     * along with the studies.
     */
    void deleteAllStudies(boolean keepDrawings, boolean removeStrategies);

    List<Study> getChartELStudies();

    List<Swami> getSwamiIndicators();

    List<CompiledStrategy> getChartStrategies();

    /**
     * Builds context-menu items from the orders, videos and option info under the pointer, plus
     * the chart x value and the triggering mouse event.
     */
    Collection<JMenuItem> getMenuItems(Collection<ChartedOrder> orders, Collection<ChartedVideo> videos, OptionInfo optionInfo, double dataX, MouseEvent event);

    void removeDrawing(Drawing toolToRemove);

    void addDrawing(Drawing drawing, Indicator indicator);

    void activateDrawing(Drawing toolToActivate);

    /**
     * Drawings can be removed either by instance or by every drawing of a given class.
     */
    void removeDrawingByClass(Class<?> drawingClass);

    void removeExplanationMessage(ExplanationMessage toRemove);

    /**
     * Performs drawing of trendlines as chart line channel
     * @param trendLine - trendline for drawing channel
     */
    @Deprecated
    void drawTrendlineAsChannel(final TrendLine trendLine);

    /**
     * Performs drawing of RegressionLine as chart line channel
     * @param regressionLine - regressionLine for drawing channel
     */
    @Deprecated
    void drawRegressionLineAsChannel(final RegressionLine regressionLine);

    void fullChartRepaint();

    void editTextNote(TextNote textDrawing);

    void changeTextNoteDisplayMode(TextNote textNote, TextNote.TextNoteDisplayMode displayMode);

    void colorVolimeAsSymbolTicks(boolean value);

    void permitDrawingCreation();

    void clearDefaultForDrawing(Class<?> drawingClass);

    void setPercentageView(boolean value);

    void enableLeftAxis(boolean value);

    void setPercentageBubbles(boolean value);

    void setLogScale(boolean value);

    void saveDefaultStudiesStyle(List<Indicator> indicatorsToStoreDefaultsFrom);

    /**
     * Applies the default (if there is any) study saved by {@link #saveDefaultStudiesStyle(java.util.List)}
     * @return true if there indeed is saved default; false otherwise
     */
    boolean applyChartDefault();

    void setChartDefault();

    void resetChartFactory();

    void testSets();

    void createTestCases();

    int getMaxYLabelWidth();

    void deactivateHighlightedDrawings(boolean d);

    void setShowUpperSubgraph(boolean show);

    void editStudies();

    void cancelActivePaintableModification();

    /**
     * Takes both the scale mode and whether it is selected, so one method covers switching a mode
     * on and off.
     */
    void setScaleStatus(AxisScaleMode scaleMode, boolean selected);

    void passivateActiveDrawing();

    void setTimeZone(TimeZone timeZone);

    void transferFocusToChartPanel();

    void setHideArrow(boolean value, TextNote textNote);

    /**
     * @param trendLine line
     * @param infinite is infinite/ray
     * @param wide is wide
     */
    @Deprecated
    void setRay(Drawing trendLine, boolean infinite, boolean wide);

    /**
     * A price level is added with price, quantity and side, but removePriceLevel identifies it by
     * side alone.
     */
    boolean addPriceLevel(double price, long qty, String side);

    boolean removePriceLevel(String side);

    void showExclamationWindow();

    /**
     * disableMsgType, enableMsgType and isMsgTypeDisabled act on the same per-MessageType state.
     */
    void disableMsgType(BuiltinExplanationMessage.MessageType type);

    void enableMsgType(BuiltinExplanationMessage.MessageType type);

    boolean isMsgTypeDisabled(BuiltinExplanationMessage.MessageType type);

    /**
     * Takes both a limit-style price and a stop price, plus a flag for execution outside regular
     * hours.
     */
    void updateOrderPrice(ChartedOrder order, double price, double stopPrice, boolean executeOutsideHours);

    String getDescription(ChartedOrder order);

    /**
     * The logging hooks take an int counter for received and processed events.
     */
    void logChartState();

    void logEventReceived(int counter);

    void logEventProcessed(int counter);

    Study getStudyInstance(String name);

    /**
     * The second flag extends deletion to the initial strategy list as well.
     */
    void deleteStrategy(CompiledStrategy strategy, boolean deleteFromInitialListToo);

    Component getParentComponent();

    CompiledStrategy getStrategyByName(String name);

    /**
     * Immediately starts drawing with the tool specified in the tool parameter
     *
     * @param tool  tool for emulation of the drawing
     * @param event mouse event that starts the drawing
     */
    void startSingleDrawing(Tool tool, MouseEvent event);

    StockParameters getStockParameters();

    void cleanStudySubGraph(String name);

    void setSynchronizeCrosshair(boolean value);

    void setDataboxMode(DataBoxMode currentDataboxMode);

    void addIndicator(Indicator value);

    void setShowDayRollover(boolean isShow);

    void setShowYearExpiration(boolean isShow);

    void setShowContractChangeEvents(boolean isShow);

    void setAdjustForContractChanges(boolean isAdjust);

    void setUseCustomPriceInterval(boolean value);

    void applyChartAggregation(TimeFrameAggregationSettings settings);

    /**
     * Takes the same settings as applyChartAggregation, through a separate entry point named for
     * applying them without resubscription.
     */
    void applyAggregationNoResubscription(TimeFrameAggregationSettings settings);

    void setHighlightPhantomRangeBars(boolean selected);

    void setRangeType(RangeType value);

    void setShowSymbolLogo(boolean isShow);

    void setShowTradeExecution(boolean isShow);

    void showPurgeDrawingDialog();

    void setStartAggregationAtMarketOpen(boolean isStartAtMarketOpen);

    void setHideStatusString(boolean value);

    void setShowLikefolio(boolean value);

    void setSeasonalityBackground(boolean value);

    void setSeasonalityHighlightEarnings(boolean value);
}
