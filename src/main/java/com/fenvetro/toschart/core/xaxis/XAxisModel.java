/*
 * Maps between bar indexes, horizontal pixel coordinates and bar times on the chart's time axis,
 * and drives zooming, scrolling and time-label placement along it. The visible window (start index
 * and bar count) lives in the data provider's MutableVisibleData and the pixel width in its
 * converter; this class reads both on every call and changes them only through setVisibleInterval,
 * the context's on-screen bar count and setPixelAmount. Zoom operations set the context's
 * ZoomState before recomputing the bar count, because the auto-fit calculation depends on that
 * state. calcLabelsAndScaleLines rebuilds the list of axis marks on each call, and pixel-width
 * changes are pushed to registered listeners.
 */
package com.fenvetro.toschart.core.xaxis;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ManualAxisRegulator;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.ExpandEvent;
import com.fenvetro.toschart.model.ExpandListener;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.util.Histogram;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class XAxisModel implements TimeAxisConverter {

    /**
     * Extra pixels added to each label's measured width when calcLabelsAndScaleLines works out
     * where the next label may start without overlapping.
     */
    protected static final int LABEL_OFFSET = 0x14;

    /**
     * Lower bound applied by getPixelAmount, so callers always see a width of at least one pixel
     * even when the converter reports zero.
     */
    private static final int MIN_PIXEL_AMOUNT = 1;

    private final ChartContext context;
    /**
     * Copy-on-write lets firePixelsAmountChanged iterate safely while a listener adds or removes
     * listeners during the notification.
     */
    private final List<XAxisModelListener> listeners = new CopyOnWriteArrayList<XAxisModelListener>();
    /**
     * Reacts to expansion changes by rerunning onDataUpdate, so the zoom is recomputed just as it
     * is for new data.
     */
    private final XAMExpandListener expandListener = new XAMExpandListener();

    public static final int SHOW_LAST_BAR_INDEX = Integer.MAX_VALUE;
    /**
     * Rebuilt by calcLabelsAndScaleLines in left-to-right order; its last element may be removed
     * there when a more significant label overlaps it.
     */
    private final List<XAxisMark> xAxisMarks = new ArrayList<XAxisMark>();

    /**
     * Sentinel results of calculateXindex and calcExpectedXindexByDoubleCoord for positions before
     * the first bar or after the last; getTimeSafe maps them back to the first and last bar.
     */
    public static final int BEFORE_BEGIN = -1;
    public static final int AFTER_END = -2;

    private MutableVisibleData getVisibleData() {
        return context.getDataProvider().getVisibleData();
    }

    private XAxisConverter getXAxisConverter() {
        return context.getDataProvider().getXAxisConverter();
    }

    public XAxisModel(ChartContext context) {
        this.context = context;
    }

    /**
     * Never returns less than 1: for example 5 gives 2, while 1 and 0 both give 1.
     */
    public static int halfStep(int step) {
        if (step < 2)
            return 1;
        else
            return step / 2;
    }

    /**
     * Inclusive check against the clamped start and end, so negative indexes are always off
     * screen.
     */
    public boolean isIndexOnScreen(int index) {
        return (index >= (getStartIndex()) && index <= (getEndIndex()));
    }

    /**
     * With no data the last index is -1, which lies below the clamped start of 0, so this returns
     * false.
     */
    private boolean isLastBarOnScreen() {
        return isIndexOnScreen(getIndexesAmount() - 1);
    }

    /**
     * @return the most number of displayed bars which can occur when zooming to most recent.
     */
    public int calculateAutoZoomOnScreenBarsCount() {
        //NB! context.getDataAmount() can be 0
        int data_amount = Math.max(getIndexesAmount(), 1);
        // Passing at least 1 lets the result still reach the floor of 3 bars when there is no
        // data.
        return calculateOnScreenBarsCount(data_amount);
    }

    /**
     * Bars that fit at the chart mode's minimum step, capped by barsCount and never below 3.
     * Example: 800 px at a minimum step of 4 gives 200; with 50 bars the result is 50, and with 2
     * bars it is 3.
     */
    private int calculateOnScreenBarsCount(int barsCount) {
        return Math.max(3, Math.min(
                (int) ((double) getPixelAmount() / context.getChartMode().getMinXStep(context.getLookAndFeel())),
                //NB! context.getDataAmount() can be 0
                barsCount));
    }

    /**
     * Shrinks the visible count to what fits with the new right expansion when all data is already
     * on screen or the new fit is smaller than the current count, and then stores the expansion in
     * the common style settings.
     */
    public void setRightExpansion(int rightExpansion) {
        int currentBarsOnScreen = getEndIndex() - getStartIndex() + 1;
        // Real bars plus the requested empty bars on the right, e.g. last real index 99 and
        // expansion 10 give 110 bars.
        int barsWithNewExpansion = context.getLastRealIndex() + 1 + rightExpansion;
        int onScreenBarsWithNewExpansion = calculateOnScreenBarsCount(barsWithNewExpansion);

        if (currentBarsOnScreen >= context.getDataAmount() || onScreenBarsWithNewExpansion < getVisibleItemsCount())
            setVisibleItemsCount(onScreenBarsWithNewExpansion);

        CommonStyleSettings css = context.getCommonStyleSettings();

        css.getExpansion().setRight(rightExpansion);
    }

    public boolean isAbleZoomIn() {
        if (isEmptyModel()) {
            return false;
        }
        // Requiring 6 bars means halving in zoomIn still leaves at least 3 on screen.
        return getVisibleItemsCount() >= 6;
    }

    public boolean isAbleZoomOut() {
        if (isEmptyModel()) {
            return false;
        }
        return getVisibleItemsCount() < calculateAutoZoomOnScreenBarsCount();
    }

    public void zoomIn() {
        // Does not zoom in if there are less than 6 bars onscreen
        if (!isAbleZoomIn()) {
            return;
        }
        // Runs before the zoom state and bar count change; that method performs its own
        // zoom-ability check against the current count.
        applyZoomOnPriceAxisOfManualMonkeyBars(true);

        // Halves the on-screen bar count, e.g. 25 visible bars become 12.
        int onscreenIssuesAmount = Math.max(1, (getEndIndex() - getStartIndex() + 1) / 2); // two times zooming in
        context.setZoomState(ZoomState.NO_ZOOM);
        // NB! calculation of onscreen bars has to be done after changing ZoomState
        setVisibleItemsCount(Math.max(3, onscreenIssuesAmount));
    }

    public void zoomOut() {
        if (!isAbleZoomOut()) {
            return;
        }
        applyZoomOnPriceAxisOfManualMonkeyBars(false);
        int onscreenIssuesAmount = getEndIndex() - getStartIndex() + 1;
        // Triggers when 40% or more of all bars are already visible, e.g. 40 of 100 gives 200 >=
        // 200; doubling would then show most of the data, so the chart returns to auto zoom
        // instead.
        if (onscreenIssuesAmount * 5 >= getIndexesAmount() * 2) {
            resetZoom();
            return;
        }

        context.setZoomState(ZoomState.NO_ZOOM);
        // NB! calculation of onscreen bars has to be done after changing ZoomState
        setVisibleItemsCount(Math.min(getIndexesAmount(), Math.min(getPixelAmount(), onscreenIssuesAmount * 2)));
    }

    /**
     * For monkey charts with a visible base subgraph in manual scale mode, the manual price range
     * is halved or doubled around its centre. Example: 100..200 becomes 125..175 when zooming in
     * and 50..250 when zooming out. The change is skipped when the tick size is not positive or is
     * larger than the new range.
     */
    private void applyZoomOnPriceAxisOfManualMonkeyBars(boolean zoomIn) {
        Chart chart = context.getCommands().getChart();
        if (chart.getBaseSubgraph().getModel().isHidden() || !context.isMonkeyChartType()) {
            return;
        }
        AxisScaleMode baseSubgraphAxisScaleMode = context.getCommonStyleSettings().getAxisScaleMode();
        if (!AxisScaleMode.MANUAL.equals(baseSubgraphAxisScaleMode) || (zoomIn ? !isAbleZoomIn() : !isAbleZoomOut())) {
            return;
        }
        SubgraphController<?> baseSubgraph = chart.getBaseSubgraph();
        ManualAxisRegulator manualRegulator = baseSubgraph.getYModel().getManualRegulator();
        double minPrice = manualRegulator.getMinValue();
        double maxPrice = manualRegulator.getMaxValue();
        double delta = maxPrice - minPrice;
        double shift = 0.25 * delta;
        minPrice += zoomIn ? shift : -2 * shift;
        maxPrice += zoomIn ? -shift : 2 * shift;
        double ts = context.getExtendedSymbol().getTickSize();
        if (ts <= 0.0 || ts > Math.abs(maxPrice - minPrice))
            return;

        manualRegulator.setBounds(minPrice, maxPrice);
    }

    public void resetZoom() {
        // Switches to auto before counting bars, because calculateAutoZoomOnScreenBarsCount
        // depends on the zoom state.
        context.setZoomState(ZoomState.ZOOM_AUTO);
        final MutableVisibleData visibleData = getVisibleData();

        int allItemsCount = visibleData.getAllItemsCount();
        int currentVisibleBars = getVisibleItemsCount();
        if (allItemsCount > 0) {
            // NB! calculation of onscreen bars has to be done after changing ZoomState
            int autoZoomBarsCount = Math.min(calculateAutoZoomOnScreenBarsCount(), allItemsCount);
            if (autoZoomBarsCount == currentVisibleBars) {
                // no zooming needed
                return;
            }
            // Keeps the right edge of the window fixed. Example: start 100 and 50 visible bars
            // give 150; with an auto count of 80 the new start is 70, clamped at 0.
            int barsBeforeLastVisibleBar = visibleData.getStartIndex() + currentVisibleBars;
            int from = Math.max(barsBeforeLastVisibleBar - autoZoomBarsCount, 0);
            visibleData.setVisibleInterval(from, autoZoomBarsCount);
        }
    }

    public int getStartIndex() {
        // The stored start may be negative; this clamps it, while getOriginalStartIndex returns
        // the raw value.
        return Math.max(0, getInternalStartIndex());
    }

    protected final int getInternalStartIndex() {
        return getVisibleData().getStartIndex();
    }

    public int getOriginalStartIndex() {
        return (getInternalStartIndex());
    }

    public int getEndIndex() {
        // Clamped to the last data index, so with no data the end is -1.
        return Math.min(getIndexesAmount() - 1, getInternalStartIndex() + getVisibleItemsCount() - 1);
    }

    public XAxisConverter getConverter() {
        return context.getDataProvider().getXAxisConverter();
    }

    private MutableXAxisConverter getMutableConverter() {
        return context.getDataProvider().getXAxisConverter();
    }

    public double getAverageStep() {
        return (double) getPixelAmount() / getVisibleItemsCount();
    }

    public double getWidth(int index) {
        // Widths are kept per visible slot, so the global index is shifted by the raw start index.
        return getConverter().calculateVisibleIndexWidth(index - getInternalStartIndex());
    }

    private void setStep(double step) {
        // Converts a pixel step into a bar count, e.g. 800 px at a step of 7.5 gives round(106.67)
        // = 107 bars.
        setVisibleItemsCount((int) Math.round(getPixelAmount() / step));
    }

    public int getVisibleItemsCount() {
        return getVisibleData().size();
    }

    /**
     * Does nothing when the count is unchanged. Otherwise it keeps the current start, unless the
     * last bar is on screen, in which case it moves the start by the size change so the right edge
     * stays put; the start is then clamped to [0, total - count]. Example: 500 bars, start 450,
     * count 50 growing to 100 gives a start of 400.
     */
    private void setVisibleItemsCount(int visibleItemsCount) {
        int oldScreenBarCount = getVisibleItemsCount();

        if (oldScreenBarCount == visibleItemsCount)
            return;
        // Captured from the old window before the count is changed.
        boolean lastBarOnScreen = isLastBarOnScreen();

        context.setOnScreenBarsCount(visibleItemsCount);

        int diff = visibleItemsCount - oldScreenBarCount;
        // change zoom about the "positioned" bar, unless the last bar is active on the screen
        int newPosition = Math.max(0, Math.min(getPositionIndex() - (lastBarOnScreen ? diff : 0),
                            getIndexesAmount() - visibleItemsCount));

        getVisibleData().setVisibleInterval(newPosition, visibleItemsCount);
    }

    private ChartAggregationPeriod getAggregationPeriod() {
        return context.takeAggregationPeriod();
    }

    public long getTime(int i) {
        return context.getTime(i);
    }

    /**
     * Clamps any index into [0, dataAmount - 1]. AFTER_END is negative, so it must be caught by
     * the first check to reach the last bar instead of bar 0. With no data the index becomes -1
     * and is then set to 0.
     */
    public long getTimeSafe(int i) {
        if (i == AFTER_END || i >= context.getDataAmount())
            i = context.getDataAmount() - 1;
        if (i == BEFORE_BEGIN || i < 0)
            i = 0;
        return getTime(i);
    }

    public void scroll(int barCount) {

        // Largest start that still fills the window with real items.
        int maxPossibleStartIndex = getVisibleData().getAllItemsCount() - getVisibleData().size();
        int currentStartIndex = getVisibleData().getStartIndex();
        // Example: 500 items, window 100, start 390, scroll +20 gives min(400, 410) = 400.
        int newStartIndex = Math.max(0, Math.min(maxPossibleStartIndex, currentStartIndex + barCount));
        getVisibleData().setVisibleInterval(newStartIndex, getVisibleData().size());
    }

    public void setPositionIndex(int positionIndex) {
        // Passes the index on without clamping, keeping the current window size.
        getVisibleData().setVisibleInterval(positionIndex, getVisibleData().size());
    }

    public int getPositionIndex() {
        return getVisibleData().getStartIndex();
    }

    /**
     * Both bounds are inclusive and must lie within the data, otherwise an
     * IllegalArgumentException is thrown.
     */
    public void setVisibleRange(int startIndex, int endIndex) {
        int indexesAmount = getVisibleData().getAllItemsCount();
        if (startIndex < 0
            || endIndex >= indexesAmount
            || startIndex > endIndex)
            throw new IllegalArgumentException("Given illegal indexes: startIndex = "
                    + startIndex + " , endIndex = " + endIndex);

        int visibleItemsCount = (endIndex - startIndex + 1);
        getVisibleData().setVisibleInterval(startIndex, visibleItemsCount);
    }

    /**
     * Recomputes the step from the bars actually inside the data and reapplies it, which trims the
     * count to the clamped range. Example: start 480 and count 50 with 500 bars give 20 bars on
     * screen, so the step becomes pixels / 20. One bar or fewer leaves the zoom unchanged.
     */
    public void resetStep() {
        int start = getStartIndex();
        int end = getEndIndex();
        int indicesOnScreen = end - start + 1;
        if (indicesOnScreen <= 1)
            return;
        double step = (double) getPixelAmount() / indicesOnScreen;
        setStep(step);
    }

    /**
     * Ignores an unchanged width. Otherwise it stores the width, notifies listeners first and,
     * under auto zoom only, refits the bar count to the new width.
     */
    public void setPixelAmount(int pixelAmount) {
        if (pixelAmount == getConverter().getPixelAmount())
            return;

        getMutableConverter().setPixelAmount(pixelAmount);

        firePixelsAmountChanged(pixelAmount);

        if (context.getZoomState() == ZoomState.ZOOM_AUTO) {
            resetZoom();
        }
    }

    /**
     * Visible count times average step is the clamped pixel width up to rounding; the minimum with
     * the converter's raw width removes the one-pixel floor.
     */
    public int getActualWidth() {
        return Math.min(
                Utils.round(getVisibleItemsCount() * getAverageStep()),
                getConverter().getPixelAmount());
    }

    public boolean isEmptyModel() {
        return getVisibleData().size() == 0;
    }

    public List<XAxisMark> getxAxisMarks() {
        // Returns the live list, not a copy.
        return xAxisMarks;
    }

    public void addScaleLine(int barIndex, String label) {
        // Converts the bar index to its x coordinate when the mark is created, so marks must be
        // rebuilt after the window changes.
        addScaleLineMark(new XAxisMark(calculateXcoordByDoubleIndex(barIndex), label));
    }

    protected final void addScaleLineMark(XAxisMark mark) {
        xAxisMarks.add(mark);
    }

    protected void clearScaleLines() {
        xAxisMarks.clear();
    }

    public int calculateXindexByCoord(double xcoord) {
        // The double index is never negative, so the int cast acts as floor.
        return (int) calculateDoubleXIndexByCoord(xcoord);
    }

    public double calculateDoubleXIndexByCoord(double xcoord) {
        // Negative indexes are clamped to 0, while indexes past the last bar are not clamped.
        return Math.max(0, convertCoordinateToIndex(xcoord));
    }

    private double convertCoordinateToIndex(double xcoord) {
        return getXAxisConverter().convertCoordinateToVisibleIndex(xcoord) + getInternalStartIndex();
    }

    /**
     * @param index Global index
     */
    protected double convertIndexToCoordinate(double index) {
        return getConverter().convertVisibleIndexToCoordinate(index - getInternalStartIndex());
    }

    public int calcExpectedXindexByCoord(int xcoord) {
        return calcExpectedXindexByDoubleCoord(xcoord);
    }

    /**
     * Unlike calculateDoubleXIndexByCoord, this floors without clamping, so a coordinate giving
     * -0.3 floors to -1 and returns BEFORE_BEGIN, and one past the last bar returns AFTER_END.
     */
    public int calcExpectedXindexByDoubleCoord(double xcoord) {
        int index = (int) Math.floor(convertCoordinateToIndex(xcoord));
        if (index < 0) {
            return BEFORE_BEGIN;
        }
        if (index > (getIndexesAmount() - 1)) {
            return AFTER_END;
        }
        return index;
    }

    public long getTimeByXCoord(int x) {
        return getTime(calculateXindexByCoord(x));
    }

    public int calculateXcoordByIndex(int index) {
        return (int) calculateDoubleXcoordByIndex(index);
    }

    public int calculateXcoordByDoubleIndex(double index) {
        return (int) calculateDoubleXcoordByDoubleIndex(index);
    }

    public int calculateCustomXCoordByIndex(double index) {
        return (int) calculateDoubleXcoordByDoubleIndex(index);
    }

    public double calculateDoubleXcoordByIndex(int index) {
        return calculateDoubleXcoordByDoubleIndex(index);
    }

    /**
     * Negative indexes pin to x = 0 and indexes beyond the bar count pin to the actual width; an
     * index equal to the count is still converted, which gives the right edge of the last bar.
     */
    protected double calculateDoubleXcoordByDoubleIndex(double index) {
        if (index < 0)
            return 0;
        if (index > getIndexesAmount())
            return getActualWidth();
        return convertIndexToCoordinate(index);
    }

    /**
     * Picks the Calendar field (or Utils.QUARTER) used to format per-bar date labels for
     * non-intraday periods; OPT_EXP is treated as a month, and any other period falls back to day
     * of year.
     */
    protected int calcScaleFactor() {
        ChartAggregationPeriod period = getAggregationPeriod();

        if (period == ChartAggregationPeriod.YEAR)
            return Calendar.YEAR;
        if (period == ChartAggregationPeriod.QUARTER)
            return Utils.QUARTER;
        if (period == ChartAggregationPeriod.MONTH || period == ChartAggregationPeriod.OPT_EXP)
            return Calendar.MONTH;
        if (period == ChartAggregationPeriod.WEEK)
            return Calendar.WEEK_OF_YEAR;
        return Calendar.DAY_OF_YEAR;
    }

    private int calcMonkeyBarsScaleFactor() {
        // Monkey chart labels follow the unit of the chosen date range, except YTD, which always
        // uses months.
        ChartRange range = context.takeDateRange();
        // special case for YTD range
        if (range == ChartRange.YTD)
            return Calendar.MONTH;
        return range.getUnit();
    }

    private String prepareMonkeyBarsDateLabel(long time) {
        return Utils.prepareDateLabel(time, calcMonkeyBarsScaleFactor(), context);
    }

    /**
     * Returns the bar whose time is at or just before the given time. With no data it returns -1,
     * which equals BEFORE_BEGIN. Times earlier than the first bar give BEFORE_BEGIN, and times
     * more than one aggregation period past the last bar give AFTER_END.
     */
    public int calculateXindex(long time) {
        final int amount = getIndexesAmount();
        if (amount == 0) {
            return -1;
        }
        final int lastIndex = amount - 1;
        final int lastRealIndex = context.getLastRealIndex();

        long startTime = getTime(0);
        long finishTime = getTime(lastIndex);
        if (startTime > time) {
            return BEFORE_BEGIN;
        }
        if (startTime == time) {
            return 0;
        }
        if (finishTime + getAggregationPeriod().getValue() < time) {
            return AFTER_END;
        }
        if (finishTime == time) {
            // When the last real index is earlier and has the same time as the last bar, the last
            // real index is returned.
            return (lastRealIndex < lastIndex && getTime(lastRealIndex) == time) ? lastRealIndex : lastIndex;
        }

        // Binary search. Without an exact match, the smaller of the last probed index and its
        // neighbour is the bar before the time. Example: times 0, 10, 20, 30 and time 15 probe 1
        // then 2, end with left 2 and right 1, and return 1.
        int currIndex = 0;
        int nextIndex = 0;
        int left = 0;
        int right = lastIndex;
        while (left <= right) {
            currIndex = (left + right) / 2;
            long currTime = getTime(currIndex);
            if (time == currTime) {
                // For a run of equal times, findBarsWithSameTime walks backwards from the match,
                // and its last element is the earliest bar of the run that ends at the match.
                if (context.isSeveralIndexesWithSameTimeAllowed()) {
                    List<Integer> bars = findBarsWithSameTime(currTime, currIndex);
                    return bars.get(bars.size() - 1);
                }
                return currIndex;
            }
            nextIndex = time > currTime ? currIndex + 1 : currIndex - 1;
            if (time > currTime) {
                left = nextIndex;
            } else {
                right = nextIndex;
            }
        }
        return Math.min(currIndex, nextIndex);
    }

    /**
     * Example: bars at times 10 and 20 with time 15 give index 0, and since 15 > 10 the result is
     * 1; time 10 stays at 0. The sentinels are passed through unchanged.
     */
    public int getClosestNextBar(long time) {
        int index = calculateXindex(time);
        if (index != BEFORE_BEGIN && index != AFTER_END) {
            long newTime = getTime(index);
            // A time inside a bar but after its start moves on to the following bar.
            return time > newTime ? index + 1 : index;
        } else {
            return index;
        }
    }

    public int calculateXcoordByTime(long time) {
        return (int) Math.round(calculateDoubleXCoordByTime(time));
    }

    /**
     * Converts a time to a fractional index by interpolating between its bar and the neighbour in
     * the time's direction, then to a coordinate. Example: bar 3 at 10 and bar 4 at 20 with time
     * 15 give a correction of 0.5, so index 3.5 is converted. Times before the first bar give 0,
     * and times at or past the last bar's end give the actual width.
     */
    public double calculateDoubleXCoordByTime(long time) {
        if (getTime(0) > time)
            return 0;
        long aggregationPeriod = getAggregationPeriod().getValue();
        if (time >= getTime(getIndexesAmount() - 1) + aggregationPeriod)
            return getActualWidth();

        int index =  calculateXindex(time);
        long currTime = getTime(index);

        int dir = time > currTime ? 1 : -1;
        int neighboringIndex = Math.max(0, index + dir);
        long deltaPeriod = Math.abs(currTime - getTime(neighboringIndex));
        // Equal neighbour times give a zero step, so no correction is applied and division by zero
        // is avoided.
        double correction = deltaPeriod == 0 ? 0 : (double) (time - currTime) / deltaPeriod;
        return convertIndexToCoordinate(index + correction);
    }

    // Make zoom to most recent if auto zoom is on
    private void resetZoomIfNotSuppressed() {
        // Resets when "keep zoom" is off, or when the state is most recent even with "keep zoom"
        // on.
        if (!context.getCommonStyleSettings().isSuppressAutoZoom() // not "keep zoom"
            || context.getZoomState() == ZoomState.ZOOM_MOST_RECENT
            )
            resetZoom();
    }

    public int getPixelAmount() {
        return Math.max(MIN_PIXEL_AMOUNT, getConverter().getPixelAmount());
    }

    public int getIndexesAmount() {
        return context.getDataAmount();
    }

    // Collects the given index and all directly preceding indexes with the same time, newest first
    private List<Integer> findBarsWithSameTime(long startTime, int startIndex) {
        List<Integer> result = new ArrayList<Integer>(15);
        result.add(startIndex);
        int curInd = startIndex;
        while (context.getTime(--curInd) == startTime) {
            result.add(curInd);
        }
        return result;
    }

    /**
     * Candidate spacings for axis labels. The identifier is passed to Utils.prepareDateLabel as
     * the label scale; periodInMs is an approximate length that getTimePeriodForScale compares
     * against; a lower priority number marks a more significant time boundary and wins label
     * overlaps in calcLabelsAndScaleLines.
     */
    public enum TimePeriod {
        FIVE_YEARS(Utils.FIVE_YEAR, 365 * 5 * 24 * 3600 * 1000L, 0),
        YEAR(Calendar.YEAR, 365 * 24 * 3600 * 1000L, 0),
        THREE_MONTHS(Utils.QUARTER, 91 * 24 * 3600 * 1000L, 1),
        MONTH(Calendar.MONTH, 30 * 24 * 3600 * 1000L, 1),
        WEEK(Calendar.WEEK_OF_YEAR, 7 * 24 * 3600 * 1000L, 2),
        DAY_OF_YEAR(Calendar.DAY_OF_YEAR, 24 * 3600 * 1000L, 2),
        DAY_OF_WEEK(Calendar.DAY_OF_WEEK, 24 * 3600 * 1000L, 2),
        TWO_HOURS(288, 2 * 3600 * 1000L, 3),
        HOUR(96, 3600 * 1000L, 3),
        HALF_HOUR(48, 1800 * 1000L, 4),
        QUARTER_HOUR(21, 900 * 1000L, 5),
        TEN_MINUTES(16, 600 * 1000L, 6),
        FIVE_MINUTES(5, 300 * 1000L, 7),
        ONE_MINUTE(1, 60 * 1000L, 10);

        private final int identifier;
        private final long periodInMs;
        private final int priority;

        TimePeriod(int identifier, long periodInMs, int priority) {
            this.identifier = identifier;
            this.periodInMs = periodInMs;
            this.priority = priority;
        }

        public int getIdentifier() {
            return identifier;
        }

        public long getPeriodInMs() {
            return periodInMs;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Returns the first period longer than the scale. Example: an intraday scale of 40 minutes
     * exceeds the half hour, so HOUR is returned, and a daily scale of 10 days exceeds the week,
     * so MONTH is returned. Intraday scales above two hours jump straight to DAY_OF_WEEK.
     */
    static TimePeriod getTimePeriodForScale(long scale, boolean intraday) {
        if (intraday) {
            if (scale > TimePeriod.TWO_HOURS.getPeriodInMs())
                return TimePeriod.DAY_OF_WEEK;
            if (scale > TimePeriod.HOUR.getPeriodInMs())
                return TimePeriod.TWO_HOURS;
            if (scale > TimePeriod.HALF_HOUR.getPeriodInMs())
                return TimePeriod.HOUR;
            if (scale > TimePeriod.QUARTER_HOUR.getPeriodInMs())
                return TimePeriod.HALF_HOUR;
            if (scale > TimePeriod.TEN_MINUTES.getPeriodInMs())
                return TimePeriod.QUARTER_HOUR;
            if (scale > TimePeriod.FIVE_MINUTES.getPeriodInMs())
                return TimePeriod.TEN_MINUTES;
            if (scale > TimePeriod.ONE_MINUTE.getPeriodInMs())
                return TimePeriod.FIVE_MINUTES;
            return TimePeriod.ONE_MINUTE;
        } else {
            if (scale > TimePeriod.YEAR.getPeriodInMs())
                return TimePeriod.FIVE_YEARS;
            if (scale > TimePeriod.THREE_MONTHS.getPeriodInMs())
                return TimePeriod.YEAR;
            if (scale > TimePeriod.MONTH.getPeriodInMs())
                return TimePeriod.THREE_MONTHS;
            if (scale > TimePeriod.WEEK.getPeriodInMs())
                return TimePeriod.MONTH;
            if (scale > TimePeriod.DAY_OF_YEAR.getPeriodInMs())
                return TimePeriod.WEEK;
            return TimePeriod.DAY_OF_YEAR;
        }
    }

    /**
     * Zero and scales under one hour give hour:minute text, exactly one day gives a day-of-week
     * date label, and any other scale gives only the hour of day, e.g. 14:30 at a two-hour scale
     * gives "14".
     */
    public static String prepareHourString(final long time, final long scaleFactor, final ChartContext context) {
        TimeZone timeZone = context.getTimeZone();
        Calendar date = DateTimeHelper.createCalendar(timeZone);
        date.setTimeInMillis(time);

        if (scaleFactor == 0)
            return DateTimeHelper.formatHourMinuteString(time, timeZone);
        // One-day scales produce a date label.
        if (scaleFactor == (24 * 3600 * 1000L))
            return Utils.prepareDateLabel(date.getTimeInMillis(), Calendar.DAY_OF_WEEK, context);
        if (scaleFactor < 3600 * 1000L)
            return DateTimeHelper.formatHourMinuteString(time, timeZone);
        date.setTimeInMillis(time);
        return String.valueOf(date.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Width of the widest sample label. Aggregations under 12 hours use an hour sample when
     * lblScale is at least one hour and an hour:minute sample otherwise, while longer aggregations
     * use two date samples.
     */
    private static int getLabelLength(ChartContext context, long lblScale) {
        int labelLength;
        if (context.takeAggregationPeriod().getValue() < 3600 * 1000L * 12) {
            if (lblScale >= 3600 * 1000L) {
                labelLength = Math.max(Utils.calculateStringWidth(context, " 23 "), Utils.calculateStringWidth(context, " Mn "));
            } else {
                labelLength = Utils.calculateStringWidth(context, " 23:59 ");
            }
        } else
            labelLength = Math.max(Utils.calculateStringWidth(context, " 09.09 "), Utils.calculateStringWidth(context, " 09/09 "));
        return labelLength;
    }

    /**
     * Estimates how many milliseconds one label should span. The number of labels that fit is at
     * least 1, the bars' total time is divided among them, and the result is capped at the visible
     * time span. Example: 100 five-minute bars, 800 px and 50 px labels give 16 labels, so 100 *
     * 300000 / 16 = 1875000 ms.
     */
    protected long calcMillisForOneLabel(final ChartContext context, final int widthPixels) {
        final double step = getAverageStep();

        final int start = getStartIndex();
        final int endIndex = getEndIndex();
        final int indexes_on_screen = endIndex - start + 1;

        final long aggrPeriod = context.takeAggregationPeriod().getValue();

        final int label_length = getLabelLength(context, aggrPeriod);

        final int lbl_amnt = Math.max(1, (int) (Math.min(widthPixels, indexes_on_screen * step) / label_length));

        long scale = (indexes_on_screen * aggrPeriod) / lbl_amnt;

        long delta = getTime(endIndex) - getTime(start);

        if (scale > delta) scale = delta;

        return scale;
    }

    /**
     * Clears the marks and chooses a label period from the fitted per-label span. It then walks
     * the visible bars, adding a mark whenever the label text changes and letting more significant
     * labels replace overlapped ones. It adds one middle label if none were placed, records the
     * elapsed time in the histogram, and returns the interval used.
     */
    public long calcLabelsAndScaleLines(final ChartContext context, final int widthPixels) {
        long now = System.currentTimeMillis();
        clearScaleLines();

        Calendar calendar = DateTimeHelper.createCalendar(context.getTimeZone());
        int startIndex = getStartIndex();
        long aggregationPeriod = context.takeAggregationPeriod().getValue();
        long millisForOneLabel = calcMillisForOneLabel(context, widthPixels);

        // Treated as intraday only when both the bar period and the per-label span are under 12
        // hours.
        boolean intraday = aggregationPeriod < 3600 * 1000L * 12 && millisForOneLabel < 3600 * 1000L * 12;

        TimePeriod timePeriod = getTimePeriodForScale(millisForOneLabel, intraday);
        long timeInterval = timePeriod.getPeriodInMs();
        // The label interval is never shorter than one bar period.
        timeInterval = aggregationPeriod >= timeInterval ? aggregationPeriod : timeInterval;

        long timeValue = (getTime(startIndex) / (timeInterval + 1)) * timeInterval;
        if (timeInterval >= 3600 * 1000L) { // One hour or more
            calendar.setTimeInMillis(timeValue);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            int hour = 0;
            if (timeInterval < 24 * 3600 * 1000L) { // Less than 24 hours
                hour = calendar.get(Calendar.HOUR_OF_DAY);
            }
            calendar.set(Calendar.HOUR_OF_DAY, hour);
        }
        // A previous time of 0 means no label has been placed yet, so the first bar is compared
        // with itself; xPosition holds the right edge, with offset, of the last placed label.
        long previousTimeOfLabelValue = 0;
        int prevLabelPriority = 100;
        int previousDay = -1;
        int xPosition = 0;
        // Seeded with the first bar's date label, so the first bar gets a mark only when its own
        // label text differs from it.
        String previousLabel = Utils.prepareDateLabel(getTime(startIndex), timePeriod.getIdentifier(), context);

        final int endIndex = getEndIndex();

        while (startIndex <= endIndex) {
            long timeOfLabelValue = getTime(startIndex);
            calendar.setTimeInMillis(timeOfLabelValue);
            // Priority reflects the most significant calendar boundary crossed since the last
            // placed label; getPriority leaves the calendar set to the current bar's time, so the
            // day read below belongs to this bar.
            int priority = getPriority(calendar, previousTimeOfLabelValue == 0 ? timeOfLabelValue : previousTimeOfLabelValue, timeOfLabelValue);
            // In intraday mode a change of calendar day raises the priority to day level; for the
            // first bar the day is only recorded.
            if (intraday && previousDay != calendar.get(Calendar.DAY_OF_MONTH)) {
                // Day changed
                if (previousDay >= 0) {
                    priority = TimePeriod.DAY_OF_YEAR.getPriority();
                }
                previousDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
            String newLabel;
            if (context.isMonkeyChartType()) {
                newLabel = prepareMonkeyBarsDateLabel(timeOfLabelValue);
            } else if (intraday) {
                // Priorities below HOUR's (day, month and year) request the one-day scale, so
                // prepareHourString returns a date label instead of a time.
                long scaleFactor = priority < TimePeriod.HOUR.getPriority() ? 24 * 3600 * 1000L : timeInterval;
                newLabel = prepareHourString(timeOfLabelValue, scaleFactor, context);
            } else {
                newLabel = Utils.prepareDateLabel(timeOfLabelValue, timePeriod.getIdentifier(), context);
            }
            if (!previousLabel.equalsIgnoreCase(newLabel)) {
                int newXposition = calculateCustomXCoordByIndex(startIndex);
                int labelLength = Utils.calculateStringWidth(context, newLabel) + LABEL_OFFSET;
                // The new label would start left of the previous label's right edge. A previous
                // label of equal or greater significance keeps its place and this bar is skipped;
                // otherwise the previous mark is removed, e.g. an hour label with priority 3 gives
                // way to a day label with priority 2.
                if (newXposition < xPosition && xPosition > 0) {
                    if (prevLabelPriority <= priority) {
                        // previousLabel is not updated here, so the next bar with the same text is
                        // tried again further right.
                        startIndex++;
                        continue;
                    } else {
                        xAxisMarks.remove(xAxisMarks.size() - 1);
                    }
                }
                addScaleLine(startIndex, newLabel);
                previousLabel = newLabel;
                prevLabelPriority = priority;
                previousTimeOfLabelValue = timeOfLabelValue;
                xPosition = newXposition + labelLength;
            }
            startIndex++;
        }
        // Guarantees at least one mark by labelling the middle visible bar when the loop placed
        // none.
        if (getxAxisMarks().isEmpty()) {
            int middleIndex = getStartIndex() + ((endIndex - getStartIndex()) / 2);
            long middleTime = getTime(middleIndex);
            String label = intraday ? prepareHourString(middleTime, timeInterval, context) :
                    Utils.prepareDateLabel(middleTime, timePeriod.getIdentifier(), context);
            addScaleLine(middleIndex, label);
        }
        Histogram.addValue("XAxis.calculateLabels.part", System.currentTimeMillis() - now);
        return timeInterval;
    }

    /**
     * Lower numbers mean more significant boundaries, and later checks override earlier ones: year
     * 0, month 1, day 2, hour 3, then minute multiples of 30, 15, 10 and 5 giving 4 to 7, and 10
     * otherwise. Example: 10:40 to 10:45 gives 7 for the multiple of 5, then 5 for the multiple of
     * 15.
     */
    private static int getPriority(Calendar calendar, long previousTime, long currentTime) {
        int priority = TimePeriod.ONE_MINUTE.getPriority();
        calendar.setTimeInMillis(previousTime);
        int previousHour = calendar.get(Calendar.HOUR_OF_DAY);
        int previousDay = calendar.get(Calendar.DAY_OF_MONTH);
        int previousMonth = calendar.get(Calendar.MONTH);
        int previousYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(currentTime);
        int minutes = calendar.get(Calendar.MINUTE);
        if ((minutes % 5) == 0) {
            priority = TimePeriod.FIVE_MINUTES.getPriority();
            if ((minutes % 10) == 0) {
                priority = TimePeriod.TEN_MINUTES.getPriority();
            }
            if ((minutes % 15) == 0) {
                priority = TimePeriod.QUARTER_HOUR.getPriority();
            }
            if ((minutes % 30) == 0) {
                priority = TimePeriod.HALF_HOUR.getPriority();
            }
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        if (previousHour != hour) {
            priority = TimePeriod.HOUR.getPriority();
         }
        if (previousDay != day)
            priority = TimePeriod.DAY_OF_YEAR.getPriority();
        if (previousMonth != month) {
            priority = TimePeriod.MONTH.getPriority();
        }
        if (previousYear != year) {
            priority = TimePeriod.YEAR.getPriority();
        }

        return priority;
    }

    public String generateBarDateString(int visibleIndex, ChartContext context) {
        // visibleIndex is relative to the raw window start.
        long time = getTime(visibleIndex + getInternalStartIndex());
        if (context.isMonkeyChartType()) {
            return prepareMonkeyBarsDateLabel(time);
        } else {
            // Periods of 12 hours or less get hour:minute text; longer periods use a date label at
            // the aggregation's scale.
            if (context.takeAggregationPeriod().getValue() <= 3600 * 1000L * 12)
                return prepareHourString(time, 0, context);  // With minutes for intraday
            int scaleFactor = calcScaleFactor();
            return Utils.prepareDateLabel(time, scaleFactor, context);
        }
    }

    /**
     * Duplicates are ignored; a new listener is sent the current width at once, so it starts in
     * sync without waiting for a change.
     */
    public void addXAxisModelListener(XAxisModelListener l) {
        if (! listeners.contains(l)) {
            listeners.add(l);
            l.pixelsAmountChanged(getPixelAmount());
        }
    }

    public void removeXAxisModelListener(XAxisModelListener l) {
        listeners.remove(l);
    }

    private void firePixelsAmountChanged(int newPixelsAmount) {
        for (XAxisModelListener l : listeners)
            l.pixelsAmountChanged(newPixelsAmount);
    }

    /**
     * Call this method when there is new data in the model.
     * Adjusts the zooming according to the current zoom state.
     */
    public void onDataUpdate() {
        // Unless the user's manual zoom is being kept, an all-data view is first trimmed to what
        // fits. Auto zoom then refits the bar count, and most-recent zoom shows the configured
        // number of bars once that many exist.
        ZoomState zoomState = context.getZoomState();

        if (!keepZoom(zoomState)) {
            adjustZooming();
        }

        if (zoomState == ZoomState.ZOOM_AUTO) {
            resetZoomIfNotSuppressed(); // there is "keep zoom" feature there
        } else if (zoomState == ZoomState.ZOOM_MOST_RECENT && context.getDataAmount() >= context.getConfigurationProvider().getMostRecentBarsCount()) {
            setVisibleItemsCount(context.getConfigurationProvider().getMostRecentBarsCount());
        }
    }

    private boolean keepZoom(ZoomState zoomState) {
        // Keeping the zoom applies only with "keep zoom" enabled and a manual (NO_ZOOM) state.
        return context.getCommonStyleSettings().isSuppressAutoZoom() && zoomState == ZoomState.NO_ZOOM;
    }

    /**
     * Acts only when the whole data set is visible from index 0 and exceeds the auto-fit count; it
     * then shows the rightmost bars that fit. Example: 300 bars all visible with a fit of 200 give
     * a window from 100 to 299. Widths under 3 pixels are skipped.
     */
    private void adjustZooming() {
        int pixelAmount = getPixelAmount();
        if (pixelAmount < 3)
            return;

        int autoZoomOnScreenBarsCount = calculateAutoZoomOnScreenBarsCount();

        MutableVisibleData visibleData = getVisibleData();
        int visibleItemsCount = visibleData.getVisibleItems().size();
        if (autoZoomOnScreenBarsCount < visibleItemsCount) {
            int allItemsCount = visibleData.getAllItemsCount();
            if (visibleData.getStartIndex() == 0 && visibleItemsCount == allItemsCount) {
                visibleData.setVisibleInterval(allItemsCount - autoZoomOnScreenBarsCount, autoZoomOnScreenBarsCount);
            }
        }
    }

    @Override
    public double convertTimeToVisibleIndex(long time) {
        double coordinate = DrawingUtil.translateTimeBackDouble(context, time);
        return TosMath.round(getConverter().convertCoordinateToVisibleIndex(coordinate));
    }

    @Override
    public long convertVisibleIndexToTime(double visibleIndex) {
        double index = visibleIndex + getInternalStartIndex();
        int minIndex = (int) Math.floor(index);
        long minTime = getTimeSafe(minIndex);
        long maxTime = getTimeSafe(minIndex + 1);
        return (long) (minTime + (maxTime - minTime) * (index - minIndex));
    }

    private class XAMExpandListener implements ExpandListener {

        @Override
        public void expandChanged(ExpandEvent event) {
            onDataUpdate();
        }
    }
}
