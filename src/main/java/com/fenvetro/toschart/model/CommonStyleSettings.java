/*
 * Holds one chart's shared display preferences: bubble, grid, study and fit-to-screen flags,
 * candle fill, crosshair and snap modes, axis scaling, a zero level, expansion, visible bar count
 * and a map of shortcut flags. Most members simply read or write a field. A few derive a value:
 * the crosshair part checks read crossState, the auto-fit check combines scaleMode with
 * fitHighLowToScreen, and step is converted to and from visibleBarsCount. The chart mode map is
 * built the first time it is requested, and the current mode is looked up in it by chartModeName.
 * Copies made by clone can be compared with equals and hashCode, which agree on the same set of
 * fields.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.ManualAxisRegulator;
import com.fenvetro.toschart.core.MonkeyBarsExpandedMode;
import com.fenvetro.toschart.core.MonkeyBarsMode;
import com.fenvetro.toschart.core.RegularMode;
import com.fenvetro.toschart.core.seasonality.SeasonalityMode;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.facade.properties.GeneralChartsProperties;
import com.fenvetro.toschart.utils.SnapUtils;
import com.fenvetro.toschart.widgets.SettingInfo;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A mutable settings holder. Implementing Cloneable is what lets super.clone in clone return a
 * field-by-field copy instead of throwing.
 */
public class CommonStyleSettings implements Cloneable {
    private static final Logging log = Logging.getLogging(CommonStyleSettings.class);

    /**
     * Sentinel meaning no zero level time is set. It pairs with the NaN default of zeroLevelValue,
     * and resetZeroLevel restores both.
     */
    public static final int DEFAULT_ZERO_LEVEL_TIME = -1;

    private boolean autoCorpActionsExpansion;
    private boolean optionsAutoExpand = true;
    private boolean studiesAutoExpand = true;
    private boolean percentageView;
    private boolean percentageBubbles = true;
    private boolean logScale;
    private boolean showBubbles = true;
    private boolean showPriceBubble = true;
    private boolean showTradeExecution;
    private boolean extendOrderPriceLevel;
    private boolean showExpFriday = true;
    private boolean showDayRollover = true;
    private boolean showYearMarkingLine = true;
    private boolean suppressAutoZoom;
    private boolean keepPriceZoom;
    private boolean showGrid = true;
    private boolean showStudies = true;
    private boolean highlightStudies = true;
    private boolean superimpose;
    private boolean fitStudiesToScreen = true;
    private boolean fitArrowsToScreen = true;
    private boolean fitHighLowToScreen;
    private boolean fitOrdersToScreen;
    private boolean fitAlertsToScreen;
    private boolean fitPatterns;
    private boolean fitPredictedRange;
    private boolean volumeColorByTicks;
    private boolean isOverlappedVolume;
    private boolean showUpperSubgraph = true;
    private boolean isFillUpCandle;
    private boolean isFillDownCandle = true;
    private boolean unicoloredLastLabels;
    private boolean showLastLabels = true;
    private boolean isLeftAxisEnabled = true;
    private boolean myToolsPanelPined;
    /**
     * NaN stands for no zero level value. Because equals uses Double.compare, two settings that
     * both hold NaN count as equal here.
     */
    private double zeroLevelValue = Double.NaN;
    private long zeroLevelTime = DEFAULT_ZERO_LEVEL_TIME;
    private ColorStyleSettings colorSettings = new ColorStyleSettings();
    private CustomColor calloutForeground;
    private ManualAxisRegulator manualAxisRegulator = new ManualAxisRegulator();
    private ManualAxisRegulator leftAxisRegulator = new ManualAxisRegulator(); // left axis separate selected range
    /**
     * Starts as the same array reference as the GeneralChartsProperties default. The setter stores
     * whatever array it is given, without copying it.
     */
    private String[] majorTimeZoneIDs = GeneralChartsProperties.DEFAULT_MAJOR_TIMEZONE_IDS;
    /**
     * Read from the JVM default time zone when the object is constructed, so it depends on the
     * host's time zone at that moment.
     */
    private String timeZoneID = TimeZone.getDefault().getID();
    private Expansion expansion = Expansion.getDefaultExpand();
    /**
     * Left null until getChartModes first runs and fills it.
     */
    private Map<ChartModeName, ChartMode> chartModes;
    private ChartModeName chartModeName = ChartModeName.REGULAR;
    private SnapUtils.SnapMode snapMode = SnapUtils.SnapMode.OFF;
    private AxisScaleMode scaleMode = AxisScaleMode.AUTO;
    private CrossType crossState = CrossType.FULL_CROSS;
    private SnapUtils.SnapMode crosshairSnapMode = SnapUtils.SnapMode.OFF;
    private OrderShowType orderShowMode = OrderShowType.SHOW;
    private AlertShowType alertShowMode = AlertShowType.SHOW;

    /**
     * Field initializers run in declaration order, so expansion is already set when this reads its
     * right value. Moving this line above the expansion field would call getRight on null while
     * the object is being constructed.
     */
    private int previousRightExpansion = expansion.getRight();

    /**
     * Maps SettingInfo ids to on/off flags. The getter hands out this live map, not a copy.
     */
    private HashMap<String, Boolean> shortCuts = new HashMap<>();
    /**
     * The default of 200 bars gives getStep a value of 1000 / 200 = 5.0.
     */
    private int visibleBarsCount = 200;

    /**
     * Seeds the chart type, chart mode and databox mode shortcuts as enabled, so a new instance
     * starts with three entries, all true.
     */
    public CommonStyleSettings() {
        shortCuts.put(SettingInfo.CHART_TYPE.getId(), true);
        shortCuts.put(SettingInfo.CHART_MODE.getId(), true);
        shortCuts.put(SettingInfo.DATABOX_MODE.getId(), true);
    }

    public boolean isPercentageBubbles() {
        return percentageBubbles;
    }

    public void setPercentageBubbles(boolean percentageBubbles) {
        this.percentageBubbles = percentageBubbles;
    }

    public boolean isPercentageView() {
        return percentageView;
    }

    public void setPercentageView(boolean percentageView) {
        this.percentageView = percentageView;
    }

    @Deprecated
    public void setMajorTimeZoneIDs(String[] ids) {
        majorTimeZoneIDs = ids;
    }

    @Deprecated
    public String[] getMajorTimeZoneIDs() {
        return majorTimeZoneIDs;
    }

    @Deprecated
    public void setTimeZoneID(String timeZoneID) {
        this.timeZoneID = timeZoneID;
    }

    @Deprecated
    public String getTimeZoneID() {
        return timeZoneID;
    }

    /**
     * Always reports false whatever was passed to the setter below, because no field backs this
     * flag.
     */
    @Deprecated
    public boolean isSynchronizeDrawings() {
        return false;
    }

    /**
     * Accepts the value and discards it. This keeps callers compiling, but nothing is stored.
     */
    @Deprecated
    public void setSynchronizeDrawings(boolean synchronizeDrawings) {

    }

    public boolean isLogScale() {
        return logScale;
    }

    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    public boolean isShowBubbles() {
        return showBubbles;
    }

    public void setShowBubbles(boolean showBubbles) {
        this.showBubbles = showBubbles;
    }

    /**
     * Backed by the field showPriceBubble. The method name and the field name differ, so search
     * for both when changing this flag.
     */
    public boolean isShowLastPriceBubble() {
        return showPriceBubble;
    }

    public void setShowLastPriceBubble(boolean showPriceBubble) {
        this.showPriceBubble = showPriceBubble;
    }

    public boolean isShowTradeExecution() {
        return showTradeExecution;
    }

    public void setShowTradeExecution(boolean showTradeExecution) {
        this.showTradeExecution = showTradeExecution;
    }

    public boolean isExtendOrderPriceLevel() {
        return extendOrderPriceLevel;
    }

    public void setExtendOrderPriceLevel(boolean extendOrderPriceLevel) {
        this.extendOrderPriceLevel = extendOrderPriceLevel;
    }

    /**
     * Holds the right value that the expansion had before the most recent setExpansion call. It is
     * compared in equals and added to hashCode.
     */
    public int getPreviousRightExpansion() {
        return previousRightExpansion;
    }

    public void setPreviousRightExpansion(int previousRightExpansion) {
        this.previousRightExpansion = previousRightExpansion;
    }

    public boolean isShowExpFriday() {
        return showExpFriday;
    }

    public boolean isShowDayRollover() {
        return showDayRollover;
    }

    public void setShowDayRollover(boolean showDayRollover) {
        this.showDayRollover = showDayRollover;
    }

    public boolean isShowYearMarkingLine() {
        return showYearMarkingLine;
    }

    public void setShowYearMarkingLine(boolean showYearMarkingLine) {
        this.showYearMarkingLine = showYearMarkingLine;
    }

    public void setShowExpFriday(boolean showExpFriday) {
        this.showExpFriday = showExpFriday;
    }

    public boolean isSuppressAutoZoom() {
        return suppressAutoZoom;
    }

    public void setSuppressAutoZoom(boolean suppressAutoZoom) {
        this.suppressAutoZoom = suppressAutoZoom;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowStudies() {
        return showStudies;
    }

    public void setShowStudies(boolean showStudies) {
        this.showStudies = showStudies;
    }

    public boolean isHighlightStudies() {
        return highlightStudies;
    }

    public void setHighlightStudies(boolean highlightStudies) {
        this.highlightStudies = highlightStudies;
    }

    public boolean isSuperimpose() {
        return superimpose;
    }

    public void setSuperimpose(boolean superimpose) {
        this.superimpose = superimpose;
    }

    public boolean isFitStudiesToScreen() {
        return fitStudiesToScreen;
    }

    public void setFitStudiesToScreen(boolean fitStudiesToScreen) {
        this.fitStudiesToScreen = fitStudiesToScreen;
    }

    public boolean isFitArrowsToScreen() {
        return fitArrowsToScreen;
    }

    public void setFitArrowsToScreen(boolean fitArrowsToScreen) {
        this.fitArrowsToScreen = fitArrowsToScreen;
    }

    public boolean isFitHighLowToScreen() {
        return fitHighLowToScreen;
    }

    /**
     * True only when both conditions hold. For example, MANUAL scaling with fitHighLowToScreen set
     * gives false, while AUTO scaling with the flag set gives true.
     */
    public boolean isAutoScaleFitToHighLowEnabled() {
        return scaleMode == AxisScaleMode.AUTO && fitHighLowToScreen;
    }

    public void setFitHighLowToScreen(boolean fitHighLowToScreen) {
        this.fitHighLowToScreen = fitHighLowToScreen;
    }

    public boolean isFitOrdersToScreen() {
        return fitOrdersToScreen;
    }

    public void setFitOrdersToScreen(boolean fitOrdersToScreen) {
        this.fitOrdersToScreen = fitOrdersToScreen;
    }

    public boolean isFitAlertsToScreen() {
        return fitAlertsToScreen;
    }

    public void setFitAlertsToScreen(boolean fitAlertsToScreen) {
        this.fitAlertsToScreen = fitAlertsToScreen;
    }

    public boolean isFitPatterns() {
        return fitPatterns;
    }

    public void setFitPatterns(boolean fitPatterns) {
        this.fitPatterns = fitPatterns;
    }

    public boolean isFitPredictedRange() {
        return fitPredictedRange;
    }

    public void setFitPredictedRange(boolean fitPredictedRange) {
        this.fitPredictedRange = fitPredictedRange;
    }

    public boolean isVolumeColorByTicks() {
        return volumeColorByTicks;
    }

    public void setVolumeColorByTicks(boolean volumeColorByTicks) {
        this.volumeColorByTicks = volumeColorByTicks;
    }

    public boolean isShowUpperSubgraph() {
        return showUpperSubgraph;
    }

    public void setShowUpperSubgraph(boolean showUpperSubgraph) {
        this.showUpperSubgraph = showUpperSubgraph;
    }

    public boolean isOverlappedVolume() {
        return isOverlappedVolume;
    }

    public void setOverlappedVolume(boolean overlappedVolume) {
        isOverlappedVolume = overlappedVolume;
    }

    public boolean isUnicoloredLastLabels() {
        return unicoloredLastLabels;
    }

    public void setUnicoloredLastLabels(boolean unicoloredLastLabels) {
        this.unicoloredLastLabels = unicoloredLastLabels;
    }

    public boolean isShowLastLabels() {
        return showLastLabels;
    }

    public void setShowLastLabels(boolean showLastLabels) {
        this.showLastLabels = showLastLabels;
    }

    public CustomColor getCalloutForeground() {
        return calloutForeground;
    }

    public void setCalloutForeground(CustomColor calloutForeground) {
        this.calloutForeground = calloutForeground;
    }

    @Deprecated
    public Expansion getExpansion() {
        return expansion;
    }

    /**
     * The old right value is saved before the field is replaced. Swapping these two lines would
     * record the new expansion's value instead. For example, moving from right 10 to right 20
     * leaves previousRightExpansion at 10.
     */
    @Deprecated
    public void setExpansion(Expansion expansion) {
        setPreviousRightExpansion(this.expansion.getRight());
        this.expansion = expansion;
    }

    public SnapUtils.SnapMode getSnapMode() {
        return snapMode;
    }

    public void setSnapMode(SnapUtils.SnapMode snapMode) {
        this.snapMode = snapMode;
    }

    public AxisScaleMode getAxisScaleMode() {
        return scaleMode;
    }

    public void setAxisScaleMode(AxisScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public CrossType getCrossState() {
        return crossState;
    }

    public void setCrossState(CrossType crossState) {
        this.crossState = crossState;
    }

    public SnapUtils.SnapMode getCrosshairSnapMode() {
        return crosshairSnapMode;
    }

    public void setCrosshairSnapMode(SnapUtils.SnapMode crossSnappingMode) {
        this.crosshairSnapMode = crossSnappingMode;
    }

    /**
     * FULL_CROSS and CROSS_HORIZONTAL enable the horizontal line. Any other value, including
     * CROSS_VERTICAL or null, gives false.
     */
    public boolean isHorizontalCrossPartEnabled() {
        return crossState == CrossType.FULL_CROSS || crossState == CrossType.CROSS_HORIZONTAL;
    }

    /**
     * Mirrors the horizontal check. CROSS_VERTICAL gives true here, while CROSS_HORIZONTAL gives
     * true above and false here.
     */
    public boolean isVerticalCrossPartEnabled() {
        return crossState == CrossType.FULL_CROSS || crossState == CrossType.CROSS_VERTICAL;
    }

    public boolean isFillUpCandle() {
        return isFillUpCandle;
    }

    public void setFillUpCandle(boolean fillUpCandle) {
        isFillUpCandle = fillUpCandle;
    }

    public boolean isFillDownCandle() {
        return isFillDownCandle;
    }

    public void setFillDownCandle(boolean fillDownCandle) {
        isFillDownCandle = fillDownCandle;
    }

    public OrderShowType getOrderShowMode() {
        return orderShowMode;
    }

    public void setOrderShowMode(OrderShowType showType) {
        this.orderShowMode = showType;
    }

    public AlertShowType getAlertShowMode() {
        return alertShowMode;
    }

    public void setAlertShowMode(AlertShowType showAlert) {
        this.alertShowMode = showAlert;
    }

    /**
     * Derived from visibleBarsCount as 1000 divided by the count. For example, 200 bars gives 5.0
     * and 300 bars gives about 3.333.
     */
    @Deprecated
    public double getStep() {
        return 1000d / visibleBarsCount;
    }

    /**
     * NaN and infinite steps leave the count unchanged. Otherwise the count is 1000 / step,
     * truncated toward zero by the int cast. For example, a step of 3 gives 333 bars, and getStep
     * then returns about 3.003, so the round trip is not exact.
     */
    @Deprecated
    public void setStep(double step) {
        if (Double.isNaN(step) || Double.isInfinite(step))
            return;
        this.visibleBarsCount = (int) (1000d / step);
    }

    public int getVisibleBarsCount() {
        return visibleBarsCount;
    }

    /**
     * Zero and negative counts are ignored, and the previous count stays in place.
     */
    public void setVisibleBarsCount(int visibleBarsCount) {
        if (visibleBarsCount <= 0)
            return;
        this.visibleBarsCount = visibleBarsCount;
    }

    public boolean isKeepPriceZoom() {
        return keepPriceZoom;
    }

    public void setKeepPriceZoom(boolean keepPriceZoom) {
        this.keepPriceZoom = keepPriceZoom;
    }

    /**
     * Returns the live map, so a caller's puts and removes change these settings directly.
     */
    public HashMap<String, Boolean> getShortCuts() {
        return shortCuts;
    }

    /**
     * Stores the given reference as is, which may be null. The clone method checks for null before
     * copying the map.
     */
    public void setShortCuts(HashMap<String, Boolean> shortCuts) {
        this.shortCuts = shortCuts;
    }

    /**
     * Returns the stored regulator itself, and clone shares it between the copy and the source.
     */
    public ManualAxisRegulator getManualAxisRegulator() {
        return manualAxisRegulator;
    }

    public void setManualAxisRegulator(ManualAxisRegulator manualAxisRegulator) {
        this.manualAxisRegulator = manualAxisRegulator;
    }

    public ManualAxisRegulator getLeftAxisRegulator() {
        return leftAxisRegulator;
    }

    public void setLeftAxisRegulator(ManualAxisRegulator leftAxisRegulator) {
        this.leftAxisRegulator = leftAxisRegulator;
    }

    public boolean isAutoCorpActionsExpansion() {
        return autoCorpActionsExpansion;
    }

    public void setAutoCorpActionsExpansion(boolean autoCorpActionsExpansion) {
        this.autoCorpActionsExpansion = autoCorpActionsExpansion;
    }

    public boolean isOptionsAutoExpand() {
        return optionsAutoExpand;
    }

    public void setOptionsAutoExpand(boolean optionsAutoExpand) {
        this.optionsAutoExpand = optionsAutoExpand;
    }

    public boolean isStudiesAutoExpand() {
        return studiesAutoExpand;
    }

    public void setStudiesAutoExpand(boolean studiesAutoExpand) {
        this.studiesAutoExpand = studiesAutoExpand;
    }

    public ColorStyleSettings getColorSettings() {
        return colorSettings;
    }

    public void setColorSettings(ColorStyleSettings colorSettings) {
        this.colorSettings = colorSettings;
    }

    public boolean isLeftAxisEnabled() {
        return isLeftAxisEnabled;
    }

    public void setLeftAxisEnabled(boolean value) {
        this.isLeftAxisEnabled = value;
    }

    public boolean isMyToolsPanelPined() {
        return myToolsPanelPined;
    }

    public void setMyToolsPanelPined(boolean myToolsPanelPined) {
        this.myToolsPanelPined = myToolsPanelPined;
    }

    public double getZeroLevelValue() {
        return zeroLevelValue;
    }

    public void setZeroLevelValue(double zeroLevelValue) {
        this.zeroLevelValue = zeroLevelValue;
    }

    public long getZeroLevelTime() {
        return zeroLevelTime;
    }

    public void setZeroLevelTime(long zeroLevelTime) {
        this.zeroLevelTime = zeroLevelTime;
    }

    /**
     * Goes through the setters to put both sentinels back: NaN for the value and
     * DEFAULT_ZERO_LEVEL_TIME for the time.
     */
    public void resetZeroLevel() {
        setZeroLevelValue(Double.NaN);
        setZeroLevelTime(DEFAULT_ZERO_LEVEL_TIME);
    }

    /**
     * Calls getChartModes so that the default map exists first. It returns null when the current
     * name has no entry, for example when chartModeName is null or a map passed to setChartModes
     * lacks that key.
     */
    public ChartMode getChartMode() {
        return getChartModes().get(getChartModeName());
    }

    /**
     * Builds the EnumMap with its four default modes on the first call and returns the same
     * instance after that. If the map is set to null through setChartModes, the next call builds a
     * fresh set of modes.
     */
    public Map<ChartModeName, ChartMode> getChartModes() {
        if (chartModes == null) {
            chartModes = new EnumMap<>(ChartModeName.class);
            chartModes.put(ChartModeName.REGULAR, new RegularMode());
            chartModes.put(ChartModeName.MONKEY_BARS, new MonkeyBarsMode());
            chartModes.put(ChartModeName.MONKEY_BARS_EXPANDED, new MonkeyBarsExpandedMode());
            chartModes.put(ChartModeName.SEASONALITY, new SeasonalityMode());
        }
        return chartModes;
    }

    /**
     * Stores the given map without copying it. A map of any type is accepted, and getChartModes
     * returns it unchanged unless it is null.
     */
    public void setChartModes(Map<ChartModeName, ChartMode> chartModes) {
        this.chartModes = chartModes;
    }

    public ChartModeName getChartModeName() {
        return chartModeName;
    }

    public void setChartModeName(ChartModeName chartModeName) {
        this.chartModeName = chartModeName;
    }

    /**
     * The copy starts as a field-by-field shallow copy, so chartModes, both axis regulators,
     * calloutForeground and majorTimeZoneIDs stay shared with the source, and a change through
     * either object shows in both. Only colorSettings, shortCuts and expansion get their own
     * instances.
     */
    @Override
    public Object clone() {
        // Stays null if super.clone fails. In that case the error is logged and null is returned
        // to the caller instead of an exception.
        CommonStyleSettings ss = null;
        try {
            // Object.clone copies every field, including the primitive flags and the references
            // that the lines below replace.
            ss = (CommonStyleSettings) super.clone();
            ss.colorSettings = colorSettings.clone();
            // shortCuts can be null after setShortCuts(null). The copy then keeps null, because
            // the field copy above already carried it over.
            if (shortCuts != null) {
                ss.shortCuts = new HashMap<>(shortCuts);
            }

            // ss still holds the source's expansion at this point, so setExpansion records the
            // source's current right value as the copy's previousRightExpansion. That value can
            // differ from the source's own previousRightExpansion, which equals compares.
            ss.setExpansion(new Expansion(expansion.getUp(), expansion.getDown(), expansion.getRight()));
        } catch (CloneNotSupportedException e) {
            log.error(e.getMessage(), e);
        }

        return ss;
    }

    /**
     * This setter and the ones that follow accept a value and discard it. No field stores these
     * values and no getter exists for them.
     */
    public void setHideReference(boolean hideReference) {
    }

    public void setFontFamily(String fontFamily) {
    }

    public void setFontSize(int fontSize) {
    }

    public void setShowToolsWindow(boolean showToolsWindow) {
    }

    public void setHelpOnDelay(boolean helpOnDelay) {
    }

    public void setAutocompleteOnDelay(boolean autocompleteOnDelay) {
    }

    public void setEditorHeight(int editorHeight) {
    }

    public void setEditorWidth(int editorWidth) {
    }

    /**
     * Uses instanceof, so an instance of a subclass can compare equal to an instance of this
     * class. Settings that differ only in showTradeExecution, highlightStudies, visibleBarsCount,
     * chartModes, the two axis regulators or majorTimeZoneIDs count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommonStyleSettings)) return false;

        CommonStyleSettings that = (CommonStyleSettings) o;

        if (autoCorpActionsExpansion != that.autoCorpActionsExpansion) return false;
        if (extendOrderPriceLevel != that.extendOrderPriceLevel) return false;
        if (fitAlertsToScreen != that.fitAlertsToScreen) return false;
        if (fitArrowsToScreen != that.fitArrowsToScreen) return false;
        if (fitHighLowToScreen != that.fitHighLowToScreen) return false;
        if (fitOrdersToScreen != that.fitOrdersToScreen) return false;
        if (fitStudiesToScreen != that.fitStudiesToScreen) return false;
        if (fitPatterns != that.fitPatterns) return false;
        if (fitPredictedRange != that.fitPredictedRange) return false;
        if (isFillDownCandle != that.isFillDownCandle) return false;
        if (isFillUpCandle != that.isFillUpCandle) return false;
        if (isLeftAxisEnabled != that.isLeftAxisEnabled) return false;
        if (myToolsPanelPined != that.myToolsPanelPined) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. This
        // matches the Double hash used in hashCode.
        if (Double.compare(zeroLevelValue, that.zeroLevelValue) != 0) return false;
        if (zeroLevelTime != that.zeroLevelTime) return false;
        if (isOverlappedVolume != that.isOverlappedVolume) return false;
        if (keepPriceZoom != that.keepPriceZoom) return false;
        if (logScale != that.logScale) return false;
        if (optionsAutoExpand != that.optionsAutoExpand) return false;
        if (percentageBubbles != that.percentageBubbles) return false;
        if (percentageView != that.percentageView) return false;
        if (previousRightExpansion != that.previousRightExpansion) return false;
        if (showBubbles != that.showBubbles) return false;
        if (showDayRollover != that.showDayRollover) return false;
        if (showExpFriday != that.showExpFriday) return false;
        if (showGrid != that.showGrid) return false;
        if (showLastLabels != that.showLastLabels) return false;
        if (showPriceBubble != that.showPriceBubble) return false;
        if (showStudies != that.showStudies) return false;
        if (showUpperSubgraph != that.showUpperSubgraph) return false;
        if (showYearMarkingLine != that.showYearMarkingLine) return false;
        if (studiesAutoExpand != that.studiesAutoExpand) return false;
        if (superimpose != that.superimpose) return false;
        if (suppressAutoZoom != that.suppressAutoZoom) return false;
        if (unicoloredLastLabels != that.unicoloredLastLabels) return false;
        if (volumeColorByTicks != that.volumeColorByTicks) return false;
        // The enum fields are compared by identity, which is exact for enum constants and also
        // handles null on either side.
        if (alertShowMode != that.alertShowMode) return false;
        if (calloutForeground != null ? !calloutForeground.equals(that.calloutForeground) : that.calloutForeground != null)
            return false;
        if (chartModeName != null ? !chartModeName.equals(that.chartModeName) : that.chartModeName != null)
            return false;
        if (colorSettings != null ? !colorSettings.equals(that.colorSettings) : that.colorSettings != null)
            return false;
        if (crossState != that.crossState) return false;
        // Relies on Expansion.equals. Copies from clone hold a new Expansion with the same up,
        // down and right values, so equality of copies depends on that method.
        if (expansion != null ? !expansion.equals(that.expansion) : that.expansion != null) return false;
        if (orderShowMode != that.orderShowMode) return false;
        if (scaleMode != that.scaleMode) return false;
        // Two HashMaps are equal when they hold the same keys with equal values, whatever order
        // the entries were added in.
        if (shortCuts != null ? !shortCuts.equals(that.shortCuts) : that.shortCuts != null) return false;
        if (snapMode != that.snapMode) return false;
        if (crosshairSnapMode != that.crosshairSnapMode) return false;
        if (timeZoneID != null ? !timeZoneID.equals(that.timeZoneID) : that.timeZoneID != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 31 + value, with booleans counted as 1 or 0. For
        // example, with both autoCorpActionsExpansion and optionsAutoExpand true, the first two
        // steps give 1 * 31 + 1 = 32.
        int result = (autoCorpActionsExpansion ? 1 : 0);
        result = 31 * result + (optionsAutoExpand ? 1 : 0);
        result = 31 * result + (studiesAutoExpand ? 1 : 0);
        result = 31 * result + (percentageView ? 1 : 0);
        result = 31 * result + (percentageBubbles ? 1 : 0);
        result = 31 * result + (logScale ? 1 : 0);
        result = 31 * result + (showBubbles ? 1 : 0);
        result = 31 * result + (showPriceBubble ? 1 : 0);
        result = 31 * result + (extendOrderPriceLevel ? 1 : 0);
        result = 31 * result + (showExpFriday ? 1 : 0);
        result = 31 * result + (showDayRollover ? 1 : 0);
        result = 31 * result + (showYearMarkingLine ? 1 : 0);
        result = 31 * result + (suppressAutoZoom ? 1 : 0);
        result = 31 * result + (keepPriceZoom ? 1 : 0);
        result = 31 * result + (showGrid ? 1 : 0);
        result = 31 * result + (showStudies ? 1 : 0);
        result = 31 * result + (superimpose ? 1 : 0);
        result = 31 * result + (fitStudiesToScreen ? 1 : 0);
        result = 31 * result + (fitArrowsToScreen ? 1 : 0);
        result = 31 * result + (fitHighLowToScreen ? 1 : 0);
        result = 31 * result + (fitOrdersToScreen ? 1 : 0);
        result = 31 * result + (fitAlertsToScreen ? 1 : 0);
        result = 31 * result + (fitPatterns ? 1 : 0);
        result = 31 * result + (fitPredictedRange ? 1 : 0);
        result = 31 * result + (volumeColorByTicks ? 1 : 0);
        result = 31 * result + (isOverlappedVolume ? 1 : 0);
        result = 31 * result + (showUpperSubgraph ? 1 : 0);
        result = 31 * result + (isFillUpCandle ? 1 : 0);
        result = 31 * result + (isFillDownCandle ? 1 : 0);
        result = 31 * result + (unicoloredLastLabels ? 1 : 0);
        result = 31 * result + (showLastLabels ? 1 : 0);
        result = 31 * result + (isLeftAxisEnabled ? 1 : 0);
        result = 31 * result + (myToolsPanelPined ? 1 : 0);
        // Double.valueOf(...).hashCode is based on the same bit pattern that Double.compare uses.
        // All NaNs therefore hash alike, just as they compare equal.
        result = 31 * result + Double.valueOf(zeroLevelValue).hashCode();
        result = 31 * result + Long.valueOf(zeroLevelTime).hashCode();
        // Null references contribute 0. This mirrors the null-safe checks in equals, so objects
        // that equals accepts always produce the same hash.
        result = 31 * result + (colorSettings != null ? colorSettings.hashCode() : 0);
        result = 31 * result + (calloutForeground != null ? calloutForeground.hashCode() : 0);
        result = 31 * result + (timeZoneID != null ? timeZoneID.hashCode() : 0);
        result = 31 * result + (expansion != null ? expansion.hashCode() : 0);
        result = 31 * result + (chartModeName != null ? chartModeName.hashCode() : 0);
        result = 31 * result + (snapMode != null ? snapMode.hashCode() : 0);
        result = 31 * result + (crosshairSnapMode != null ? crosshairSnapMode.hashCode() : 0);
        result = 31 * result + (scaleMode != null ? scaleMode.hashCode() : 0);
        result = 31 * result + (crossState != null ? crossState.hashCode() : 0);
        result = 31 * result + (orderShowMode != null ? orderShowMode.hashCode() : 0);
        result = 31 * result + (alertShowMode != null ? alertShowMode.hashCode() : 0);
        // Added as a raw int, because its value is already an integer and needs no conversion.
        result = 31 * result + previousRightExpansion;
        result = 31 * result + (shortCuts != null ? shortCuts.hashCode() : 0);
        return result;
    }
}
