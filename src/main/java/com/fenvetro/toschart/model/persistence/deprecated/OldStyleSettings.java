/*
 * Holds a legacy set of chart settings and maps old-style property writes onto the newer
 * per-instrument style objects and the aggregation settings. Most deprecated setters forward to
 * one or more of the five style-settings objects, and turn each "hide" flag into the opposite
 * "show" flag. The date-range and aggregation-period setters rebuild a
 * TimeFrameAggregationSettings from the current one and store it in chartAggregationSettings.
 * Strategy values live in one final StrategyConfiguration, which several accessors and saveState
 * read. The constructor must create commonStyleSettings before it assigns aggregation settings,
 * because that assignment goes through its chart mode.
 */
package com.fenvetro.toschart.model.persistence.deprecated;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.control.purgedrawing.StaleDrawingsSettings;
import com.fenvetro.toschart.control.subgraph.SubgraphLayoutInfo;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.Expansion;
import com.fenvetro.toschart.model.ForexStyleSettings;
import com.fenvetro.toschart.model.FuturesStyleSettings;
import com.fenvetro.toschart.model.OptionsStyleSettings;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.OtherStyleSettings;
import com.fenvetro.toschart.model.SetsIdentifiers;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.persistence.PersistenceFacade;

import java.util.Arrays;
import java.util.List;

// todo: make inactive (uninstantiatable)
public final class OldStyleSettings implements Cloneable {
    private static final Logging log = Logging.getLogging(StyleSettings.class);

    public static final int MAX_STEP = 150;
    public static final int MIN_ISSUES_AMOUNT_ON_SCREEN = 3;
    @Deprecated
    private static final Indicator[] EMPTY_INDICATOR_SET = new Indicator[0];

    // todo: the following 3 fields duplicate info encoded in ChartAggregationSettings
    private long beg_date = System.currentTimeMillis() - 24 * 60 * 60 * 1000l;
    /**
     * Default end of the date window. The constructor sets it to the same value again through
     * setEndDate.
     */
    private long end_date = Long.MAX_VALUE;
    /**
     * Read only by getAggregationPeriod. Neither setAggregationPeriod overload writes this field;
     * both write into chartAggregationSettings instead.
     */
    private ChartAggregationPeriod aggregation_period = ChartRangeHelper.getDefaultAggregationPeriod(ChartRange.DEFAULT);
    /**
     * Returned by getMonkeyAggregationPeriod. setMonkeyAggregationPeriod writes the monkey
     * settings inside chartAggregationSettings instead of this field.
     */
    private ChartAggregationPeriod monkeyAggregationPeriod = ChartAggregationPeriod.MIN30;
    // todo: the following field duplicates info encoded in ChartAggregationSettings
    private ChartRange data_range = ChartRange.DEFAULT;
    /**
     * Indicators on the chart. setStudiesSet keeps this free of null elements and never sets it to
     * null.
     */
    private Indicator[] studiesSet = EMPTY_INDICATOR_SET;
    @Deprecated
    private List<SubgraphLayoutInfo> layoutInfo;
    /**
     * Plain flag, exposed through isBindFplWithStrategies and setBindFplWithStrategies; nothing
     * else in this class reads it.
     */
    private boolean isBindFplWithStrategies;
    /**
     * Final, so it is never replaced. clone's shallow super.clone copy makes the copy share this
     * same instance, and trade-size and order-count changes on either object show in both.
     */
    private final StrategyConfiguration strategyConfiguration = new StrategyConfiguration(1, 1, 100);
    /**
     * Replaceable through its setter. clone copies only the reference.
     */
    private StaleDrawingsSettings staleDrawingsSettings = new StaleDrawingsSettings();

    private CommonStyleSettings commonStyleSettings;
    private OptionsStyleSettings optionsStyleSettings;
    private ForexStyleSettings forexStyleSettings;
    private FuturesStyleSettings futuresStyleSettings;
    private OtherStyleSettings otherStyleSettings;
    /**
     * Current and monkey-chart aggregation settings. The date-range and period setters read their
     * old values from here before replacing them, so this must never be null when those setters
     * run.
     */
    private ChartAggregationSettings chartAggregationSettings = new ChartAggregationSettings();

    /**
     * clone copies only this reference, so a copy shares the same identifiers object.
     */
    private SetsIdentifiers setsIdentifiers = new SetsIdentifiers();

    /**
     * Lazily resolved from activeToolIndex by takeActiveTool. Null means not resolved yet.
     */
    private Tool activeTool;
    /**
     * Tool id, kept for the deprecated int accessors. setActiveTool(Tool) keeps it in step with
     * activeTool.
     */
    private int activeToolIndex = 1;

    /**
     * Field initializers run first; then the body replaces the style objects and the date values
     * with fresh defaults.
     */
    public OldStyleSettings() {
        // Must come before assignChartAggregationSettings below, which dereferences
        // commonStyleSettings.getChartMode().
        this.commonStyleSettings = new CommonStyleSettings();
        this.optionsStyleSettings = new OptionsStyleSettings();
        this.forexStyleSettings = new ForexStyleSettings();
        this.futuresStyleSettings = new FuturesStyleSettings();
        this.otherStyleSettings = new OtherStyleSettings();
        // Builds the default tick or time aggregation for the default range and stores it through
        // the same path as later changes, so the unit-test override also applies here.
        final ChartAggregationPeriod defaultAggPeriod = ChartRangeHelper.getDefaultAggregationPeriod(ChartRange.DEFAULT);
        final TimeFrameAggregationSettings defaultAggSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DEFAULT, defaultAggPeriod);
        assignChartAggregationSettings(defaultAggSettings);

        // Overrides the field initializer's one-day-back value with the begin date that the
        // default range computes from the current time.
        setBeginDate(ChartRange.DEFAULT.getBeginDate(System.currentTimeMillis()));
        setEndDate(Long.MAX_VALUE);

        // set initial display mode of charts - BARS (Paint As Bars).
        commonStyleSettings.getChartMode().setChartPaintingType(ChartPaintingType.BAR);
    }

    // -------------------------- GETTERS --------------------------

    public CommonStyleSettings getCommonStyleSettings() {
        return commonStyleSettings;
    }

    public OptionsStyleSettings getOptionsStyleSettings() {
        return optionsStyleSettings;
    }

    public ForexStyleSettings getForexStyleSettings() {
        return forexStyleSettings;
    }

    public FuturesStyleSettings getFuturesStyleSettings() {
        return futuresStyleSettings;
    }

    public OtherStyleSettings getOtherStyleSettings() {
        return otherStyleSettings;
    }

    // -------------------------- SETTERS --------------------------

    public void setCommonStyleSettings(CommonStyleSettings commonStyleSettings) {
        this.commonStyleSettings = commonStyleSettings;
    }

    public void setOptionsStyleSettings(OptionsStyleSettings optionsStyleSettings) {
        this.optionsStyleSettings = optionsStyleSettings;
    }

    public void setForexStyleSettings(ForexStyleSettings forexStyleSettings) {
        this.forexStyleSettings = forexStyleSettings;
    }

    public void setFuturesStyleSettings(FuturesStyleSettings futuresStyleSettings) {
        this.futuresStyleSettings = futuresStyleSettings;
    }

    public void setOtherStyleSettings(OtherStyleSettings otherStyleSettings) {
        this.otherStyleSettings = otherStyleSettings;
    }

    @Override
    public Object clone() {
        // Stays null only if super.clone throws. In that case the error is logged and null is
        // returned.
        OldStyleSettings ss = null;
        try {
            // Shallow copy first: primitive fields, strategyConfiguration, layoutInfo,
            // staleDrawingsSettings, setsIdentifiers and activeTool end up shared with this
            // object. The lines after it replace the shared references that must not be shared.
            ss = (OldStyleSettings) super.clone();
            // Each style object is cloned, so style edits on the copy do not reach the original.
            ss.setCommonStyleSettings((CommonStyleSettings) commonStyleSettings.clone());
            ss.setOptionsStyleSettings((OptionsStyleSettings) optionsStyleSettings.clone());
            ss.setForexStyleSettings((ForexStyleSettings) forexStyleSettings.clone());
            ss.setFuturesStyleSettings((FuturesStyleSettings) futuresStyleSettings.clone());
            ss.setOtherStyleSettings((OtherStyleSettings) otherStyleSettings.clone());
            ss.setChartAggregationSettings(chartAggregationSettings.clone());
            // The studies are deep-copied by encoding them to a string with PersistenceFacade and
            // decoding the result. The copy then passes through setStudiesSet, which also strips
            // any nulls.
            if (this.studiesSet != null)
                ss.setStudiesSet((Indicator[]) PersistenceFacade.decodeFromString(PersistenceFacade.encodeToString(this.studiesSet)));
        } catch (CloneNotSupportedException e) {
            log.error(e.getMessage(), e);
        }
        return ss;
    }

    // -------------------------- GETTERS / SETTERS --------------------------
    // todo: remove ASAP
    // -------------------------- GETTERS --------------------------

    public long getBeginDate() {
        return beg_date;
    }

    // -------------------------- SETTERS --------------------------

    public void setBeginDate(long beg_date) {
        // Plain assignment with no check against end_date. A begin date later than the end date is
        // stored as given.
        this.beg_date = beg_date;
    }

    /**
     * @deprecated use {@link #setBeginDate(long)} instead
     */
    public void setBegDate(long beg_date) {
        setBeginDate(beg_date);
    }

    // -------------------------- GETTERS --------------------------

    public long getEndDate() {
        return end_date;
    }

    @Deprecated
    public ChartRange getDateRange() {
        return data_range;
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setDateRange(ChartRange date_range) {
        // Keeps the aggregation period of the selected common settings and swaps only the range.
        // The data_range field, which getDateRange returns, is left as it was.
        final TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getSelectedCommonAggSettings();
        final TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(date_range, oldSettings.getAggregationPeriod());
        // Stored through the static ChartAggregationSettings helper rather than
        // assignChartAggregationSettings, so the unit-test period override and the chart-mode path
        // are not applied here.
        ChartAggregationSettings.setCommonAggregationSettings(chartAggregationSettings, newSettings);
    }

    /**
     * The passed settings object is changed in place when the unit-test period is set, so callers
     * see that period in their own object afterwards.
     */
    public void assignChartAggregationSettings(TimeFrameAggregationSettings settings) {
        //S U P P O R T functional for unit tests.
        if (StyleSettings.unitTestAggregationPeriod != null) settings.setAggregationPeriod(StyleSettings.unitTestAggregationPeriod);

        // Delegates storage to the chart mode of commonStyleSettings. commonStyleSettings must
        // therefore be non-null before the first call.
        commonStyleSettings.getChartMode().assignCurrentAggregationSettings(chartAggregationSettings, settings);
    }

    // -------------------------- GETTERS --------------------------

    @Deprecated
    public ChartRange getMonkeyDateRange() {
        // Reads the live monkey aggregation settings, unlike getDateRange, which returns a field.
        return chartAggregationSettings.getMonkeyChartsAggSettings().getTimePeriod();
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setMonkeyDateRange(ChartRange monkey_data_range) {
        // Same rebuild as setDateRange but for the monkey-chart settings: the old monkey period is
        // kept and only the range changes.
        final TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getMonkeyChartsAggSettings();
        final TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(monkey_data_range, oldSettings.getAggregationPeriod());
        chartAggregationSettings.setMonkeyChartsAggSettings(newSettings);
    }

    // -------------------------- OTHER METHODS --------------------------

    public void setEndDate(long end_date) {
        this.end_date = end_date;
    }

    /**
     * @deprecated not used
     */
    @Deprecated
    public void setSymbolName(String symbol_name) {
    }

    // -------------------------- GETTERS --------------------------

    @Deprecated
    public ChartAggregationPeriod getAggregationPeriod() {
        // Returns the stored field, not the period inside chartAggregationSettings.
        return aggregation_period;
    }

    /**
     * Keeps the time range of the selected common settings and replaces only the period, then
     * stores the result through the static helper.
     */
    public void setAggregationPeriod(final ChartAggregationPeriod aggregationPeriod) {
        final TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getSelectedCommonAggSettings();
        final TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(oldSettings.getTimePeriod(), aggregationPeriod);
        ChartAggregationSettings.setCommonAggregationSettings(chartAggregationSettings, newSettings);
    }

    // -------------------------- GETTERS --------------------------

    /**
     * Returns the stored monkey chart aggregation period field;
     * {@link #setMonkeyAggregationPeriod(ChartAggregationPeriod)} does not change it.
     *
     * @return {@link ChartAggregationPeriod} object stored for monkey charts
     */
    @Deprecated
    public ChartAggregationPeriod getMonkeyAggregationPeriod() {
        return monkeyAggregationPeriod;
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setMonkeyAggregationPeriod(ChartAggregationPeriod monkeyAggregationPeriod) {
        // Keeps the monkey time range and swaps in the new period. The monkeyAggregationPeriod
        // field is left unchanged.
        final TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getMonkeyChartsAggSettings();
        final TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(oldSettings.getTimePeriod(), monkeyAggregationPeriod);
        chartAggregationSettings.setMonkeyChartsAggSettings(newSettings);
    }

    /**
     * Converts a raw period value to an enum constant. Values with no matching constant are
     * ignored, and the settings stay unchanged.
     */
    public void setAggregationPeriod(long time_period) {
        ChartAggregationPeriod aggPeriod = ChartAggregationPeriod.getChartAggrPeriod(time_period);
        if (aggPeriod == null) return;
        final TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getSelectedCommonAggSettings();
        final TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(oldSettings.getTimePeriod(), aggPeriod);
        // Unlike the enum overload, this stores the result through assignChartAggregationSettings,
        // so the unit-test override and the chart-mode path apply.
        this.assignChartAggregationSettings(newSettings);
    }

    @Deprecated
    public void setLogScale(boolean log_scale) {
        this.commonStyleSettings.setLogScale(log_scale);
    }

    @Deprecated
    public void setCrossState(CrossType cross_state) {
        this.commonStyleSettings.setCrossState(cross_state);
    }

    @Deprecated
    public int getActiveTool() {
        // Returns the stored index, which can differ from takeActiveTool's cached tool after a
        // later setActiveTool(int) call.
        return activeToolIndex;
    }

    @Deprecated
    public void setActiveTool(int activeToolIndex) {
        // Changes only the index. An activeTool that takeActiveTool has already resolved stays
        // cached and keeps being returned.
        this.activeToolIndex = activeToolIndex;
    }

    public Tool takeActiveTool() {
        // Resolves only once. The index counts as valid when it lies within 0 to
        // Tool.values().length - 1, and it is then looked up as a tool id. Any other index, for
        // example -1, gives Tool.POINTING.
        if (activeTool == null) {
            if (activeToolIndex >= 0 && activeToolIndex < Tool.values().length)
                activeTool = Tool.findById(activeToolIndex);
            else
                activeTool = Tool.POINTING;
        }
        return activeTool;
    }

    public void setActiveTool(Tool activeTool) {
        // Sets both fields so the index and the cached tool agree. A null argument throws at getId
        // after activeTool has already been assigned.
        this.activeTool = activeTool;
        this.activeToolIndex = activeTool.getId();
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setHideVolume(boolean hide_volume) {
        // Applies to the other, futures and options settings; forexStyleSettings is not touched.
        this.otherStyleSettings.setShowVolume(!hide_volume);
        this.futuresStyleSettings.setShowVolume(!hide_volume);
        this.optionsStyleSettings.setShowVolume(!hide_volume);
    }

    @Deprecated
    public void setHideBubbles(boolean hide_bubbles) {
        this.commonStyleSettings.setShowBubbles(!hide_bubbles);
    }

    @Deprecated
    public void setHideCorpActions(boolean hide_corpActions) {
        this.otherStyleSettings.setShowCorpActions(!hide_corpActions);
    }

    @Deprecated
    public void setHideVideo(boolean hide_video) {
        this.otherStyleSettings.setShowVideo(!hide_video);
    }

    @Deprecated
    public void setHideOptions(boolean hide_options) {
        // Applies to other and futures settings only.
        this.otherStyleSettings.setShowOptions(!hide_options);
        this.futuresStyleSettings.setShowOptions(!hide_options);
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setShowOpenInterest(boolean showOpenInterest) {
        // Applies to futures and options settings only.
        this.futuresStyleSettings.setShowOpenInterest(showOpenInterest);
        this.optionsStyleSettings.setShowOpenInterest(showOpenInterest);
    }

    @Deprecated
    public void setShowTheoPrice(boolean showTheoPrice) {
        this.optionsStyleSettings.setShowTheoPrice(showTheoPrice);
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setTradingHoursOnly(boolean trading_hours_only) {
        // Applies to options, other and futures settings; forex is not touched.
        this.optionsStyleSettings.setTradingHoursOnly(trading_hours_only);
        this.otherStyleSettings.setTradingHoursOnly(trading_hours_only);
        this.futuresStyleSettings.setTradingHoursOnly(trading_hours_only);
    }

    @Deprecated
    public void setDontHighlightExtendedHours(boolean dont_highlight) {
        // The flag is inverted: true for dont_highlight switches highlighting off in the options
        // and other settings.
        this.optionsStyleSettings.setHighlightExtendedHours(!dont_highlight);
        this.otherStyleSettings.setHighlightExtendedHours(!dont_highlight);
    }

    @Deprecated
    public void setHideStudies(boolean hide_studies) {
        this.commonStyleSettings.setShowStudies(!hide_studies);
    }

    // -------------------------- GETTERS --------------------------

    @Deprecated
    public boolean isShowTooltips() {
        // Always false, whatever has been set elsewhere.
        return false;
    }

    // -------------------------- GETTERS / SETTERS --------------------------

    // -------------------------- GETTERS --------------------------

    public Indicator[] getStudiesSet() {
        return studiesSet;
    }

    // -------------------------- SETTERS --------------------------

    public void setStudiesSet(Indicator[] studiesSet) {
        // A non-null array passes through removeNullRefs, which may shift elements within the
        // caller's own array.
        if (studiesSet != null)
            this.studiesSet = removeNullRefs(studiesSet);
        else {
            // Null is replaced by the shared empty array and logged, so readers never see a null
            // studies set.
            this.studiesSet = EMPTY_INDICATOR_SET;
            log.error("Tried to set NULL as studiesSet");
        }
    }

    // -------------------------- GETTERS --------------------------

    @Deprecated
    public List<SubgraphLayoutInfo> getLayoutInfo() {
        return layoutInfo;
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setLayoutInfo(List<SubgraphLayoutInfo> layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    @Deprecated
    public void setOrderShowMode(OrderShowType orderShowMode) {
        this.commonStyleSettings.setOrderShowMode(orderShowMode);
        // The alert mode follows the order mode: any value other than DO_NOT_SHOW shows alerts,
        // and DO_NOT_SHOW hides them.
        this.commonStyleSettings.setAlertShowMode(orderShowMode != OrderShowType.DO_NOT_SHOW ? AlertShowType.SHOW : AlertShowType.DO_NOT_SHOW);
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setHide_exp_friday(boolean hide_exp_friday) {
        // Same effect as setHideExpFriday; both names set the inverted flag on
        // commonStyleSettings.
        this.commonStyleSettings.setShowExpFriday(!hide_exp_friday);
    }

    @Deprecated
    public void setHideExpFriday(boolean hide_exp_friday) {
        this.commonStyleSettings.setShowExpFriday(!hide_exp_friday);
    }

    /**
     * @deprecated Not used
     */
    @Deprecated
    public void setIsPercentage(boolean percentage_view) {
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setPercentageView(boolean percentage_view) {
        this.commonStyleSettings.setPercentageView(percentage_view);
    }

    @Deprecated
    public void setPreviousRightExpansion(int previousRightExpansion) {
        this.commonStyleSettings.setPreviousRightExpansion(previousRightExpansion);
    }

    // -------------------------- GETTERS --------------------------

    @Deprecated
    public Expansion getExpansion() {
        return this.commonStyleSettings.getExpansion();
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setExpansion(Expansion expansion) {
        this.commonStyleSettings.setExpansion(expansion);
    }

    @Deprecated
    public void setExpandedChart(int expanded_chart) {
        // Reads the current expansion, changes only its right side and writes the same object
        // back, leaving the other sides as they were.
        Expansion commonExpansion = this.commonStyleSettings.getExpansion();
        commonExpansion.setRight(expanded_chart);
        this.commonStyleSettings.setExpansion(commonExpansion);
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setVolumeColorByTicks(boolean volume_color_by_ticks) {
        this.commonStyleSettings.setVolumeColorByTicks(volume_color_by_ticks);
    }

    @Deprecated
    public void setSuperimpose(boolean superimpose) {
        this.commonStyleSettings.setSuperimpose(superimpose);
    }

    @Deprecated
    public void setSuppressAutoZoom(boolean suppress_auto_zoom) {
        this.commonStyleSettings.setSuppressAutoZoom(suppress_auto_zoom);
    }

    @Deprecated
    public void setStep(double step) {
        this.commonStyleSettings.setStep(step);
    }

    @Deprecated
    public void setStep(int step) {
        // Int overload; forwards to the common settings just as the double overload does.
        this.commonStyleSettings.setStep(step);
    }

    @Deprecated
    public void setOverlappedVolume(boolean is_overlapped_volume) {
        this.commonStyleSettings.setOverlappedVolume(is_overlapped_volume);
    }

    // -------------------------- SETTERS --------------------------

    @Deprecated
    public void setAxisScaleMode(AxisScaleMode scale_status) {
        this.commonStyleSettings.setAxisScaleMode(scale_status);
    }

    @Deprecated
    public void setUnicoloredLastLabels(boolean unicolored) {
        this.commonStyleSettings.setUnicoloredLastLabels(unicolored);
    }

    @Deprecated
    public void setHideLastLabels(boolean hide) {
        // Inverted: hide true turns the last labels off.
        this.commonStyleSettings.setShowLastLabels(!hide);
    }

    public int getTradeSize() {
        // This and the following strategy accessors read and write the shared final
        // strategyConfiguration, which clones of this object also use.
        return this.strategyConfiguration.getTradeSize();
    }

    public void setTradeSize(int tradeSize) {
        this.strategyConfiguration.setTradeSize(tradeSize);
    }

    public int getMultipleOrdersAllowed() {
        return strategyConfiguration.getMultipleOrdersAllowed();
    }

    public void setMultipleOrdersAllowed(int multipleOrdersAllowed) {
        this.strategyConfiguration.setMultipleOrdersAllowed(multipleOrdersAllowed);
    }

    public int getEntryOrderCount() {
        return this.strategyConfiguration.getEntryOrderCount();
    }

    public boolean isBindFplWithStrategies() {
        return isBindFplWithStrategies;
    }

    public void setBindFplWithStrategies(boolean bindFPL) {
        this.isBindFplWithStrategies = bindFPL;
    }

    public void setEntryOrderCount(int entryOrderCount) {
        this.strategyConfiguration.setEntryOrderCount(entryOrderCount);
    }

    /**
     * Returns the live instance, not a copy. Changes made through it show in saveState and the
     * getters here.
     */
    public StrategyConfiguration takeStrategyConfiguration() {
        return strategyConfiguration;
    }

    @Deprecated
    public void setHideGrid(boolean hideGrid) {
        this.commonStyleSettings.setShowGrid(!hideGrid);
    }

    public int getEntryOrdersCount() {
        final int entryOrdersCount;
        // Allowed-orders values 1 and 2 fix the count at 1 and 2. Any other value falls back to
        // the stored entry order count; for example, 3 with a stored count of 5 gives 5.
        if (getMultipleOrdersAllowed() == 1) {
            entryOrdersCount = 1;
        } else if (getMultipleOrdersAllowed() == 2) {
            entryOrdersCount = 2;
        } else {
            entryOrdersCount = getEntryOrderCount();
        }
        return entryOrdersCount;
    }

    // strategy configuration values joined with "|": multiple orders allowed, entry order count, trade size
    public String saveState() {
        final StringBuilder sb = new StringBuilder();
        // Example: multiple orders allowed 2, entry order count 3 and trade size 100 give
        // "2|3|100".
        sb.append(strategyConfiguration.getMultipleOrdersAllowed()).append("|")
                .append(strategyConfiguration.getEntryOrderCount()).append("|")
                .append(strategyConfiguration.getTradeSize());
        return sb.toString();
    }

    /**
     * Compacts in place. Each non-null element moves left by the number of nulls seen before it.
     * Example: [A, null, B] becomes [A, B, B] with one null counted, and the first two elements
     * are copied into a new array of length 2.
     */
    public static Indicator[] removeNullRefs(Indicator[] array) {
        int nullCounter = 0;
        for (int i = 0; i < array.length; i++) {
            Indicator element;
            if ((element = array[i]) == null) {
                nullCounter++;
                log.error("Null indicator in " + Arrays.asList(array) + "removed at position " + i);
            } else
                array[i - nullCounter] = element;
        }

        // With no nulls the same array instance is returned, so callers may get back their own
        // array unchanged.
        if (nullCounter == 0) {
            return array;
        }

        int size = array.length - nullCounter;
        // The caller's array has already been rearranged at this point. Only the first size
        // elements are meaningful and are copied out.
        ChartingScript[] result = new ChartingScript[size];
        System.arraycopy(array, 0, result, 0, size);
        return result;
    }

    public ChartAggregationSettings getChartAggregationSettings() {
        // Returns the live object. The date and period setters replace parts of it, and clone
        // gives the copy its own clone of it.
        return chartAggregationSettings;
    }

    public void setChartAggregationSettings(ChartAggregationSettings chartAggregationSettings) {
        // No null check. The date and period setters read from this object and need it to be
        // non-null.
        this.chartAggregationSettings = chartAggregationSettings;
    }

    public StaleDrawingsSettings getStaleDrawingsSettings() {
        return staleDrawingsSettings;
    }

    public void setStaleDrawingsSettings(StaleDrawingsSettings staleDrawingsSettings) {
        this.staleDrawingsSettings = staleDrawingsSettings;
    }

    public SetsIdentifiers getSetsIdentifiers() {
        return setsIdentifiers;
    }

    public void setSetsIdentifiers(SetsIdentifiers setsIdentifiers) {
        this.setsIdentifiers = setsIdentifiers;
    }
}
