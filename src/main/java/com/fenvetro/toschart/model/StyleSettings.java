/*
 * StyleSettings holds a chart's user options as nested objects: five per-category settings
 * objects, a ChartAggregationSettings holding the time range and aggregation period, a strategy
 * configuration, stale-drawing settings and the list of studies. Most deprecated setters map old
 * flat properties onto these objects, often turning a "hide" flag into a "show" flag and copying
 * one value into several categories. Setters for range and period build a new
 * TimeFrameAggregationSettings from the current selection, so the parts they do not touch (range
 * or period, and till time) are kept. clone deep-copies the nested settings and the studies.
 * collectRequestParameters merges candle symbol attributes from four of the category objects.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.control.purgedrawing.StaleDrawingsSettings;
import com.fenvetro.toschart.control.subgraph.SubgraphLayoutInfo;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.RequestParameterCollector;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.model.persistence.PersistenceFacade;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps various options set by user.
 */
public class StyleSettings extends RequestParameterCollector implements Cloneable {

    private static final Logging log = Logging.getLogging(StyleSettings.class);
    /**
     * When non-null, assignChartAggregationSettings overwrites the period of every settings object
     * it receives with this value; because the field is static, it affects all instances at once.
     */
    public static ChartAggregationPeriod unitTestAggregationPeriod = null;

    public static final int MAX_STEP = 150;
    public static final int MIN_ISSUES_AMOUNT_ON_SCREEN = 3;

    /**
     * A single shared zero-length array stands in for "no studies", so studiesSet is never null;
     * sharing it is harmless because it has no elements to change.
     */
    @Deprecated
    private static final Indicator[] EMPTY_INDICATOR_SET = new Indicator[0];

    /**
     * These three fields are read only by the deprecated getters; the matching setters write to
     * chartAggregationSettings instead.
     */
    private ChartAggregationPeriod aggregation_period = ChartRangeHelper.getDefaultAggregationPeriod(ChartRange.DEFAULT);
    private ChartAggregationPeriod monkeyAggregationPeriod = ChartAggregationPeriod.MIN30;
    private ChartRange data_range = ChartRange.DEFAULT;

    /**
     * setStudiesSet keeps this field non-null and free of null entries.
     */
    private Indicator[] studiesSet = EMPTY_INDICATOR_SET;

    @Deprecated
    private List<SubgraphLayoutInfo> layoutInfo;

    /**
     * This flag is copied as-is by clone and is not part of equals or hashCode.
     */
    private boolean isBindFplWithStrategies;


    /**
     * Instance field initializers, including chartAggregationSettings further down, run before
     * this body. The category objects must be created before assignChartAggregationSettings, which
     * reads the chart mode from commonStyleSettings; calling it earlier would dereference null.
     */
    public StyleSettings() {
        commonStyleSettings = new CommonStyleSettings();
        optionsStyleSettings = new OptionsStyleSettings();
        forexStyleSettings = new ForexStyleSettings();
        futuresStyleSettings = new FuturesStyleSettings();
        otherStyleSettings = new OtherStyleSettings();
        // The default selection pairs ChartRange.DEFAULT with its default period and goes through
        // assignChartAggregationSettings, so the static override and the chart mode apply from the
        // start.
        ChartAggregationPeriod defaultAggPeriod = ChartRangeHelper.getDefaultAggregationPeriod(ChartRange.DEFAULT);
        TimeFrameAggregationSettings defaultAggSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DEFAULT, defaultAggPeriod);
        assignChartAggregationSettings(defaultAggSettings);
    }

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

    /**
     * super.clone copies only the field references. Each category object and the aggregation
     * settings are then replaced with their own clones, so edits to the copy do not reach the
     * original. strategyConfiguration, staleDrawingsSettings, setsIdentifiers and layoutInfo stay
     * shared with the original. If a nested clone throws, the error is logged and ss is returned
     * as it stands: null if the shallow copy failed, otherwise a partly copied object.
     */
    @Override
    public Object clone() {
        StyleSettings ss = null;
        try {
            ss = (StyleSettings) super.clone();
            ss.setCommonStyleSettings((CommonStyleSettings) commonStyleSettings.clone());
            ss.setOptionsStyleSettings((OptionsStyleSettings) optionsStyleSettings.clone());
            ss.setForexStyleSettings((ForexStyleSettings) forexStyleSettings.clone());
            ss.setFuturesStyleSettings((FuturesStyleSettings) futuresStyleSettings.clone());
            ss.setOtherStyleSettings((OtherStyleSettings) otherStyleSettings.clone());
            ss.setChartAggregationSettings(chartAggregationSettings.clone());

            if (studiesSet != null) {
                // Encoding the studies to a string and decoding them yields new Indicator objects,
                // and setStudiesSet strips any nulls.
                ss.setStudiesSet((Indicator[]) PersistenceFacade.decodeFromString(PersistenceFacade.encodeToString(studiesSet)));
            }

        } catch (CloneNotSupportedException e) {
            log.error(e.getMessage(), e);
        }
        return ss;
    }

    @Deprecated
    public ChartRange getDateRange() {
        return data_range;
    }

    @Deprecated
    public void setDateRange(ChartRange date_range) {
        // The new settings keep the period and till time of the current common selection and
        // replace only the range. They are written with the static helper directly, so neither the
        // chart mode nor the static period override applies here.
        TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getSelectedCommonAggSettings();
        TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(date_range, oldSettings.getAggregationPeriod(), oldSettings.getTillTime());
        ChartAggregationSettings.setCommonAggregationSettings(chartAggregationSettings, newSettings);
    }

    public void assignChartAggregationSettings(TimeFrameAggregationSettings settings) {
        if (unitTestAggregationPeriod != null) {
            settings.setAggregationPeriod(unitTestAggregationPeriod);
        }
        // The chart mode decides how the settings are stored in chartAggregationSettings. The
        // argument itself is changed when the override is set.
        commonStyleSettings.getChartMode().assignCurrentAggregationSettings(chartAggregationSettings, settings);
    }

    @Deprecated
    public ChartRange getMonkeyDateRange() {
        // Reads the monkey-chart slot of chartAggregationSettings, not the monkeyAggregationPeriod
        // field.
        return chartAggregationSettings.getMonkeyChartsAggSettings().getTimePeriod();
    }

    @Deprecated
    public void setMonkeyDateRange(ChartRange monkey_data_range) {
        // Same pattern as setDateRange, applied to the monkey-chart slot: the period and till time
        // are kept and only the range changes.
        TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getMonkeyChartsAggSettings();
        TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(monkey_data_range, oldSettings.getAggregationPeriod(), oldSettings.getTillTime());
        chartAggregationSettings.setMonkeyChartsAggSettings(newSettings);
    }

    /**
     * Does nothing with its argument.
     */
    @Deprecated
    public void setSymbolName(String symbol_name) {
    }

    @Deprecated
    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregation_period;
    }

     public void setAggregationPeriod(ChartAggregationPeriod aggregationPeriod) {
        // Keeps the range and till time of the current selection and swaps in the new period. Like
        // setDateRange, it writes through the static helper and skips the chart mode.
        TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getSelectedCommonAggSettings();
        TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(oldSettings.getTimePeriod(), aggregationPeriod, oldSettings.getTillTime());
        ChartAggregationSettings.setCommonAggregationSettings(chartAggregationSettings, newSettings);
    }

    @Deprecated
    public ChartAggregationPeriod getMonkeyAggregationPeriod() {
        return monkeyAggregationPeriod;
    }

    @Deprecated
    public void setMonkeyAggregationPeriod(ChartAggregationPeriod monkeyAggregationPeriod) {
        TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getMonkeyChartsAggSettings();
        TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(oldSettings.getTimePeriod(), monkeyAggregationPeriod, oldSettings.getTillTime());
        chartAggregationSettings.setMonkeyChartsAggSettings(newSettings);
    }

    /**
     * A raw period value that getChartAggrPeriod cannot map to a known period returns early with
     * nothing changed. Unlike the enum overload, this one goes through
     * assignChartAggregationSettings, so the chart mode and the static override apply.
     */
    public void setAggregationPeriod(long time_period) {
        ChartAggregationPeriod aggPeriod = ChartAggregationPeriod.getChartAggrPeriod(time_period);
        if (aggPeriod == null) return;
        TimeFrameAggregationSettings oldSettings = getChartAggregationSettings().getSelectedCommonAggSettings();
        TimeFrameAggregationSettings newSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(oldSettings.getTimePeriod(), aggPeriod, oldSettings.getTillTime());
        assignChartAggregationSettings(newSettings);
    }

    @Deprecated
    public void setLogScale(boolean log_scale) {
        commonStyleSettings.setLogScale(log_scale);
    }

    @Deprecated
    public void setCrossState(CrossType cross_state) {
        commonStyleSettings.setCrossState(cross_state);
    }

    /**
     * activeToolIndex is the stored id; activeTool caches the Tool resolved from it the first time
     * takeActiveTool is called.
     */
    private int activeToolIndex = 1;
    private Tool activeTool;

    @Deprecated
    public int getActiveTool() {
        return activeToolIndex;
    }

    @Deprecated
    public void setActiveTool(int activeToolIndex) {
        this.activeToolIndex = activeToolIndex;
    }

    /**
     * Resolves the tool lazily. An index in [0, Tool.values().length) is looked up with findById,
     * and anything else, such as -1, falls back to POINTING. Once activeTool is non-null, a later
     * setActiveTool(int) changes only the index, and this method keeps returning the cached tool.
     */
    public Tool takeActiveTool() {
        if (activeTool == null) {
            if (activeToolIndex >= 0 && activeToolIndex < Tool.values().length) {
                activeTool = Tool.findById(activeToolIndex);
            } else {
                activeTool = Tool.POINTING;
            }
        }
        return activeTool;
    }

    /**
     * Updates the cached tool and the index together. A null argument throws NullPointerException
     * at getId, after activeTool has already been set to null.
     */
    public void setActiveTool(Tool activeTool) {
        this.activeTool = activeTool;
        this.activeToolIndex = activeTool.getId();
    }

    @Deprecated
    public void setHideVolume(boolean hide_volume) {
        // The inverted flag is copied to the other, futures and options settings; forex and common
        // are not touched.
        otherStyleSettings.setShowVolume(!hide_volume);
        futuresStyleSettings.setShowVolume(!hide_volume);
        optionsStyleSettings.setShowVolume(!hide_volume);
    }

    @Deprecated
    public void setHideBubbles(boolean hide_bubbles) {
        commonStyleSettings.setShowBubbles(!hide_bubbles);
    }

    @Deprecated
    public void setHideCorpActions(boolean hide_corpActions) {
        otherStyleSettings.setShowCorpActions(!hide_corpActions);
    }

    @Deprecated
    public void setHideVideo(boolean hide_video) {
        otherStyleSettings.setShowVideo(!hide_video);
    }

    @Deprecated
    public void setHideOptions(boolean hide_options) {
        // Applies only to the other and futures settings.
        otherStyleSettings.setShowOptions(!hide_options);
        futuresStyleSettings.setShowOptions(!hide_options);
    }

    @Deprecated
    public void setShowOpenInterest(boolean showOpenInterest) {
        // This flag is not inverted; it goes to the futures and options settings.
        futuresStyleSettings.setShowOpenInterest(showOpenInterest);
        optionsStyleSettings.setShowOpenInterest(showOpenInterest);
    }

    @Deprecated
    public void setShowTheoPrice(boolean showTheoPrice) {
        optionsStyleSettings.setShowTheoPrice(showTheoPrice);
    }

    @Deprecated
    public void setTradingHoursOnly(boolean trading_hours_only) {

        // The same value goes to the options, other and futures settings; forex is not included.
        optionsStyleSettings.setTradingHoursOnly(trading_hours_only);
        otherStyleSettings.setTradingHoursOnly(trading_hours_only);
        futuresStyleSettings.setTradingHoursOnly(trading_hours_only);
    }

    @Deprecated
    public void setDontHighlightExtendedHours(boolean dont_highlight) {

        // Inverted and applied only to the options and other settings.
        optionsStyleSettings.setHighlightExtendedHours(!dont_highlight);
        otherStyleSettings.setHighlightExtendedHours(!dont_highlight);
    }

    @Deprecated
    public void setHideStudies(boolean hide_studies) {
        commonStyleSettings.setShowStudies(!hide_studies);
    }

    /**
     * @return Always <code>false</code>
     */
    @Deprecated
    public boolean isShowTooltips() {
        return false;
    }

    /**
     * These five objects are created in the constructor, replaced with copies in clone, and
     * compared in equals and hashCode.
     */
    private CommonStyleSettings commonStyleSettings;
    private OptionsStyleSettings optionsStyleSettings;
    private ForexStyleSettings forexStyleSettings;
    private FuturesStyleSettings futuresStyleSettings;
    private OtherStyleSettings otherStyleSettings;

    public Indicator[] getStudiesSet() {
        return studiesSet;
    }

    /**
     * null becomes the shared empty array. Otherwise removeNullRefs may shift elements inside the
     * caller's array before a shorter array is stored.
     */
    public void setStudiesSet(Indicator[] studiesSet) {
        if (studiesSet != null) {
            this.studiesSet = removeNullRefs(studiesSet);
        } else this.studiesSet = EMPTY_INDICATOR_SET;
    }

    @Deprecated
    public List<SubgraphLayoutInfo> getLayoutInfo() {
        return layoutInfo;
    }

    @Deprecated
    public void setLayoutInfo(List<SubgraphLayoutInfo> layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    @Deprecated
    public void setOrderShowMode(OrderShowType orderShowMode) {
        commonStyleSettings.setOrderShowMode(orderShowMode);
        // Alerts are derived from the order mode: any mode other than DO_NOT_SHOW turns alerts on.
        commonStyleSettings.setAlertShowMode(orderShowMode != OrderShowType.DO_NOT_SHOW ?
                AlertShowType.SHOW : AlertShowType.DO_NOT_SHOW);
    }

    /**
     * Has the same effect as setHideExpFriday.
     */
    @Deprecated
    public void setHide_exp_friday(boolean hide_exp_friday) {
        commonStyleSettings.setShowExpFriday(!hide_exp_friday);
    }

    @Deprecated
    public void setHideExpFriday(boolean hide_exp_friday) {
        commonStyleSettings.setShowExpFriday(!hide_exp_friday);
    }

    @Deprecated
    public void setPercentageView(boolean percentage_view) {
        commonStyleSettings.setPercentageView(percentage_view);
    }

    /**
     * Does nothing with its argument.
     */
    @Deprecated
    public void setIsPercentage(boolean percentage_view) {
    }

    @Deprecated
    public void setPreviousRightExpansion(int previousRightExpansion) {
        commonStyleSettings.setPreviousRightExpansion(previousRightExpansion);
    }

    @Deprecated
    public Expansion getExpansion() {
        return commonStyleSettings.getExpansion();
    }

    @Deprecated
    public void setExpansion(Expansion expansion) {
        commonStyleSettings.setExpansion(expansion);
    }

    @Deprecated
    public void setExpandedChart(int expanded_chart) {
        // The expansion is changed and then set back, so the change takes effect whether the
        // getter returns the live object or a copy.
        Expansion commonExpansion = commonStyleSettings.getExpansion();
        commonExpansion.setRight(expanded_chart);
        commonStyleSettings.setExpansion(commonExpansion);
    }

    @Deprecated
    public void setVolumeColorByTicks(boolean volume_color_by_ticks) {
        commonStyleSettings.setVolumeColorByTicks(volume_color_by_ticks);
    }

    @Deprecated
    public void setSuperimpose(boolean superimpose) {
        commonStyleSettings.setSuperimpose(superimpose);
    }

    @Deprecated
    public void setSuppressAutoZoom(boolean suppress_auto_zoom) {
        commonStyleSettings.setSuppressAutoZoom(suppress_auto_zoom);
    }

    @Deprecated
    public void setStep(double step) {
        commonStyleSettings.setStep(step);
    }

    @Deprecated
    public void setStep(int step) {
        commonStyleSettings.setStep(step);
    }

    @Deprecated
    public void setOverlappedVolume(boolean is_overlapped_volume) {
        commonStyleSettings.setOverlappedVolume(is_overlapped_volume);
    }

    @Deprecated
    public void setAxisScaleMode(AxisScaleMode scale_status) {
        commonStyleSettings.setAxisScaleMode(scale_status);
    }

    @Deprecated
    public void setUnicoloredLastLabels(boolean unicolored) {
        commonStyleSettings.setUnicoloredLastLabels(unicolored);
    }

    @Deprecated
    public void setHideLastLabels(boolean hide) {
        commonStyleSettings.setShowLastLabels(!hide);
    }

    /**
     * The strategy getters and setters all read and write the single strategyConfiguration object.
     */
    public int getTradeSize() {
        return strategyConfiguration.getTradeSize();
    }

    public void setTradeSize(int tradeSize) {
        strategyConfiguration.setTradeSize(tradeSize);
    }

    public int getMultipleOrdersAllowed() {
        return strategyConfiguration.getMultipleOrdersAllowed();
    }

    public void setMultipleOrdersAllowed(int multipleOrdersAllowed) {
        strategyConfiguration.setMultipleOrdersAllowed(multipleOrdersAllowed);
    }

    public int getEntryOrderCount() {
        return strategyConfiguration.getEntryOrderCount();
    }

    public boolean isBindFplWithStrategies() {
        return isBindFplWithStrategies;
    }

    public void setBindFplWithStrategies(boolean bindFPL) {
        isBindFplWithStrategies = bindFPL;
    }

    public void setEntryOrderCount(int entryOrderCount) {
        strategyConfiguration.setEntryOrderCount(entryOrderCount);
    }

    /**
     * Returns the live object, so changes made through it show up in getTradeSize and the other
     * strategy getters.
     */
    public StrategyConfiguration takeStrategyConfiguration() {
        return strategyConfiguration;
    }

    /**
     * This object is final, shared with any clone, and not part of equals or hashCode.
     */
    private final StrategyConfiguration strategyConfiguration = new StrategyConfiguration(1, 1, 100);

    private StaleDrawingsSettings staleDrawingsSettings = new StaleDrawingsSettings();

    @Deprecated
    public void setHideGrid(boolean hideGrid) {
        commonStyleSettings.setShowGrid(!hideGrid);
    }

    /**
     * A multiple-orders value of 1 or 2 is returned as the count itself. Any other value uses the
     * stored entry order count; for example, allowed 3 with count 5 gives 5.
     */
    public int getEntryOrdersCount() {
        final int entryOrdersCount;
        if (getMultipleOrdersAllowed() == 1) {
            entryOrdersCount = 1;
        } else if (getMultipleOrdersAllowed() == 2) {
            entryOrdersCount = 2;
        } else {
            entryOrdersCount = getEntryOrderCount();
        }
        return entryOrdersCount;
    }

    /**
     * Joins multiple-orders-allowed, entry order count and trade size with "|"; for example, 2, 3
     * and 100 give "2|3|100".
     */
    public String saveState() {
        return strategyConfiguration.getMultipleOrdersAllowed() + "|" +
            strategyConfiguration.getEntryOrderCount() + "|" +
            strategyConfiguration.getTradeSize();
    }

    /**
     * In a single pass, each non-null element moves left by the number of nulls seen so far, and
     * each null is logged. For example, [a, null, b] becomes [a, b, b] in place, and its first two
     * slots are copied into a new array [a, b]. With no nulls, the same array is returned
     * unchanged.
     */
    public static Indicator[] removeNullRefs(Indicator[] array) {
        int nullCounter = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                nullCounter++;
                log.error("Null indicator in " + Arrays.asList(array) + "removed at position " + i);
            } else array[i - nullCounter] = array[i];
        }
        if (nullCounter == 0) return array;
        int size = array.length - nullCounter;
        ChartingScript[] result = new ChartingScript[size];
        System.arraycopy(array, 0, result, 0, size);
        return result;
    }

    /**
     * The period argument is not passed on, and commonStyleSettings is not consulted. The HashSet
     * removes attributes that two categories both report.
     */
    @Override
    public Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context, CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        Set<CandleSymbolAttribute<?>> set = new HashSet<>();
        set.addAll(otherStyleSettings.collectRequestParameters(context, symbol));
        set.addAll(optionsStyleSettings.collectRequestParameters(context, symbol));
        set.addAll(futuresStyleSettings.collectRequestParameters(context, symbol));
        set.addAll(forexStyleSettings.collectRequestParameters(context, symbol));
        return set;
    }

    /**
     * All range and period setters end up writing here.
     */
    private ChartAggregationSettings chartAggregationSettings = new ChartAggregationSettings();
    private SetsIdentifiers setsIdentifiers = new SetsIdentifiers();

    public ChartAggregationSettings getChartAggregationSettings() {
        return chartAggregationSettings;
    }

    public void setChartAggregationSettings(ChartAggregationSettings chartAggregationSettings) {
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

    /**
     * Compares the aggregation settings and the six nested settings objects, treating two nulls as
     * equal. The studies, strategy configuration, active tool, bind flag, set identifiers and
     * layout are ignored. Because the check uses instanceof, a subclass instance can compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StyleSettings)) return false;

        final StyleSettings that = (StyleSettings) o;

        if (chartAggregationSettings != null ? !chartAggregationSettings.equals(that.chartAggregationSettings)
                : that.chartAggregationSettings != null)
            return false;
        if (commonStyleSettings != null ? !commonStyleSettings.equals(that.commonStyleSettings) : that.commonStyleSettings != null)
            return false;
        if (forexStyleSettings != null ? !forexStyleSettings.equals(that.forexStyleSettings) : that.forexStyleSettings != null)
            return false;
        if (futuresStyleSettings != null ? !futuresStyleSettings.equals(that.futuresStyleSettings) : that.futuresStyleSettings != null)
            return false;
        if (staleDrawingsSettings != null ? !staleDrawingsSettings.equals(that.staleDrawingsSettings) : that.staleDrawingsSettings != null)
            return false;
        if (optionsStyleSettings != null ? !optionsStyleSettings.equals(that.optionsStyleSettings) : that.optionsStyleSettings != null)
            return false;
        if (otherStyleSettings != null ? !otherStyleSettings.equals(that.otherStyleSettings) : that.otherStyleSettings != null)
            return false;

        return true;
    }

    /**
     * Hashes the same seven fields that equals compares, using the usual multiply-by-31 chain, so
     * equal objects get equal hashes; a field added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        int result;
        result = (staleDrawingsSettings != null ? staleDrawingsSettings.hashCode() : 0);
        result = 31 * result + (commonStyleSettings != null ? commonStyleSettings.hashCode() : 0);
        result = 31 * result + (optionsStyleSettings != null ? optionsStyleSettings.hashCode() : 0);
        result = 31 * result + (forexStyleSettings != null ? forexStyleSettings.hashCode() : 0);
        result = 31 * result + (futuresStyleSettings != null ? futuresStyleSettings.hashCode() : 0);
        result = 31 * result + (otherStyleSettings != null ? otherStyleSettings.hashCode() : 0);
        result = 31 * result + (chartAggregationSettings != null ? chartAggregationSettings.hashCode() : 0);
        return result;
    }
}
