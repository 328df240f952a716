/*
 * Snaps screen points on a chart to a bar center, to one of a bar's open/high/low/close prices, or
 * to a multiple of the symbol's tick size, according to a SnapMode. Drawings and the crosshair
 * each read their own mode from the chart's common style settings. Both then go through
 * snapPointIfNeeded, which leaves the point unchanged for monkey charts or off-chart x positions,
 * then dispatches on the mode. The price path converts pixels to time/value with DrawingUtil,
 * picks a bar index, reads that bar's values and converts back, then shifts x to the bar center.
 * The result is a SnappedPoint that can also carry the price it snapped to.
 */
package com.fenvetro.toschart.utils;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;

import java.awt.geom.Point2D;
import java.util.List;

public class SnapUtils {

    /**
     * Upper bound on the screen distance between the snapped and the original point for drawings.
     * Beyond it the original point is kept.
     */
    private static final double MAX_DRAWING_SNAP_DISTANCE = 20;
    /**
     * Makes the distance check in snapToHlocPoint practically never reject a crosshair snap.
     */
    private static final double MAX_CROSSHAIR_SNAP_DISTANCE = Double.MAX_VALUE;

    /**
     * Titles are fetched through LocalizerHook when the enum initializes, with the English text as
     * the fallback.
     */
    public enum SnapMode {
        OFF(LocalizerHook.getString_u("toschart.drawings.SnapUtils.SnapMode.Off", "None")),
        SNAP_TO_BAR(LocalizerHook.getString_u("toschart.drawings.SnapUtils.SnapMode.SnapToBarCenter", "Bar center")),
        SNAP_TO_HLOC(LocalizerHook.getString_u("toschart.drawings.SnapUtils.SnapMode.SnapToHloc", "OHLC")),
        SNAP_TO_TICK(LocalizerHook.getString_u("toschart.drawings.SnapUtils.SnapMode.SnapToTick", "Tick")),
        SNAP_TO_HIGH(LocalizerHook.getString_u("toschart.drawings.SnapUtils.SnapMode.SnapToHigh", "High")),
        SNAP_TO_LOW(LocalizerHook.getString_u("toschart.drawings.SnapUtils.SnapMode.SnapToLow", "Low")),
        SNAP_TO_OPEN(LocalizerHook.getString_u("toschart.drawings.SnapUtils.SnapMode.SnapToOpen", "Open")),
        SNAP_TO_CLOSE(LocalizerHook.getString_u("toschart.drawings.SnapUtils.SnapMode.SnapToClose", "Close"));

        private final String title;

        SnapMode(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return title;
        }

        /**
         * Subsets offered per use: the crosshair gets the single-price modes but not bar or tick,
         * and drawings get bar, nearest-price and tick but not the single-price modes.
         */
        public static final SnapMode[] CROSSHAIR_SNAP_MODES = new SnapMode[]{OFF, SNAP_TO_OPEN, SNAP_TO_HIGH, SNAP_TO_LOW, SNAP_TO_CLOSE, SNAP_TO_HLOC};
        public static final SnapMode[] DRAWING_SNAP_MODES = new SnapMode[]{OFF, SNAP_TO_BAR, SNAP_TO_HLOC, SNAP_TO_TICK};
    }

    private SnapUtils() {
    }

    /**
     * Returns the candidate nearest to srcPrice. Ties keep the earlier one in the order high, low,
     * open, close, because the test is a strict <. Example: 10.2 against 11, 9, 10, 10.5 gives
     * deltas 0.8, 1.2, 0.2, 0.3, so open (10) wins. If no delta is below Double.MAX_VALUE, for
     * example when all are NaN, srcPrice is returned.
     */
    public static double getClosestHlocValue(double srcPrice, double high, double low, double open, double close) {
        double[] hlocs = new double[] {high, low, open, close};
        int minIndex = -1;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < hlocs.length; i++) {
            double delta = Math.abs(srcPrice - hlocs[i]);
            if (delta < min) {
                min = delta;
                minIndex = i;
            }
        }
        return minIndex < 0 ? srcPrice : hlocs[minIndex];
    }

    public static SnappedPoint snapToHlocPoint(ChartContext context,
            Indicator basedOn,
            Point2D pointToSnap,
            SnapMode snapMode,
            double maxDistance) {
        // Works on a copy of the argument; oldPoint keeps the original coordinates for the
        // distance check.
        pointToSnap = new Point2D.Double(pointToSnap.getX(), pointToSnap.getY());
        final Point2D oldPoint = new Point2D.Double(pointToSnap.getX(), pointToSnap.getY());
        // Price snapping applies only to the indicator that is the chart's current symbol. Other
        // indicators get the point back unchanged.
        if (context.getCurrentSymbol() != basedOn) {
            return SnappedPoint.createSimpleSnappedPoint(pointToSnap);
        }
        final XAxisModel baseModel = context.getBaseModel();
        ChartingPoint chP = DrawingUtil.translatePoint(basedOn, context, pointToSnap);
        // withExpansion=true lets the index go past the last real bar into the expansion area.
        int barIndex = getBarIndex(context, chP.getTime(), true);

        final boolean barInExpansionArea = barIndex > context.getLastRealIndex();

        double hlocValueToSnap;
        ChartingPoint newChP;
        // An expansion-area bar has no data, so only the time is set and there is no price to snap
        // to.
        if (barInExpansionArea) {
            hlocValueToSnap = Double.NaN;
            newChP = new ChartingPoint();
            newChP.setTime(baseModel.getTime(barIndex));
        } else {
            hlocValueToSnap = getBarItemHlocValueForSnapping(context, basedOn, chP.getValue(), barIndex, snapMode);
            newChP = new ChartingPoint(baseModel.getTime(barIndex), hlocValueToSnap);
        }

        Point2D result = DrawingUtil.translatePoint2DBack(context, basedOn.getYModel(), newChP);
        // Moves x to the bar center by half a bar width. The width is taken at the index derived
        // from the x coordinate, not at barIndex.
        double shift = baseModel.getWidth(baseModel.calcExpectedXindexByDoubleCoord(pointToSnap.getX())) / 2;
        // With a non-time aggregation, the last real bar is not shifted.
        if (!context.takeAggregationPeriod().isTime() && barIndex == context.getLastRealIndex()) {
            shift = 0;
        }

        // in the expansion area there is no bar value, so the original Y coordinate is kept
        double resultY = barInExpansionArea ? pointToSnap.getY() : result.getY();
        result.setLocation(result.getX() + shift, resultY);
        // A snap that lands farther than maxDistance is discarded, and the caller's original
        // coordinates are returned.
        if (result.distance(oldPoint) > maxDistance) {
            return SnappedPoint.createSimpleSnappedPoint(oldPoint);
        }

        // Expansion-area results carry no price, so getPriceValue falls back to the caller's
        // default.
        if (barInExpansionArea) {
            return SnappedPoint.createSimpleSnappedPoint(result);
        } else {
            return SnappedPoint.createSnappedToPriceValuePoint(result, hlocValueToSnap);
        }
    }

    /**
     * Reads the bar at barIndex and returns the price chosen by snapMode. SNAP_TO_HLOC picks the
     * value nearest to chartPointValue. Any other mode, such as SNAP_TO_BAR, throws here.
     */
    private static double getBarItemHlocValueForSnapping(ChartContext context, Indicator basedOn, double chartPointValue, int barIndex, SnapMode snapMode) {
        SimpleChartData chartData = context.getDataProvider().getChartData();
        ChartItem barItem = chartData.getItem(barIndex);

        // Uses the single HLOC model that the assert expects.
        List<RegularHlocModel<PaletteBasedColor>> symbolHlocs = basedOn.getIndicatorModel().getUiSettings().getHlocs();
        // The assert runs only with assertions enabled; an empty list still fails at get(0) when
        // they are off.
        assert symbolHlocs.size() == 1 : "symbol indicator is supposed to have one hloc model";
        RegularHlocModel<PaletteBasedColor> hlocModel = symbolHlocs.get(0);

        switch (snapMode) {
            case SNAP_TO_LOW: {
                return barItem.getValue(hlocModel.getLowKey());
            }
            case SNAP_TO_HIGH: {
                return barItem.getValue(hlocModel.getHighKey());
            }
            case SNAP_TO_OPEN: {
                return barItem.getValue(hlocModel.getOpenKey());
            }
            case SNAP_TO_CLOSE: {
                return barItem.getValue(hlocModel.getCloseKey());
            }
            case SNAP_TO_HLOC: {
                return getClosestHlocValue(chartPointValue,
                    barItem.getValue(hlocModel.getHighKey()),
                    barItem.getValue(hlocModel.getLowKey()),
                    barItem.getValue(hlocModel.getOpenKey()),
                    barItem.getValue(hlocModel.getCloseKey())
                );
            }
            default: {
                throw new IllegalArgumentException("Illegal snap mode"); //NON-NLS
            }
        }
    }

    /**
     * Moves the point to its bar's time and center. The price is translated back unchanged, so the
     * y position keeps the same value.
     */
    public static Point2D snapToBarPoint(ChartContext context, Indicator basedOn, Point2D pointToSnap) {
        XAxisModel baseModel = context.getBaseModel();
        ChartingPoint chP = DrawingUtil.translatePoint(basedOn, context, pointToSnap);
        int barIndex = getBarIndex(context, chP.getTime(), true);
        chP.setTime(baseModel.getTime(barIndex));

        Point2D point = DrawingUtil.translatePoint2DBack(context, basedOn.getYModel(), chP);
        // Unlike snapToHlocPoint, the half-width here comes from barIndex itself.
        double shift = baseModel.getWidth(barIndex) / 2;
        if (!context.takeAggregationPeriod().isTime() && barIndex == context.getLastRealIndex()) {
            shift = 0;
        }
        point.setLocation(point.getX() + shift, point.getY());
        return point;
    }

    /**
     * Maps calculateXindex's -1 to 0 and -2 to the last data item (with expansion) or the last
     * real bar. Without expansion it also clamps to lastRealIndex. Example: with 120 items and
     * lastRealIndex 99, -2 becomes 119 with expansion and 99 without. Both callers in this class
     * pass true.
     */
    private static int getBarIndex(ChartContext context, long time, boolean withExpansion) {
        int barIndex = context.getBaseModel().calculateXindex(time);
        if (barIndex == -1) {
            barIndex = 0;
        }

        int lastRealIndex = context.getLastRealIndex();
        if (barIndex == -2) {
            barIndex = withExpansion ? context.getDataAmount() - 1 : lastRealIndex;
        }

        if (!withExpansion && barIndex > lastRealIndex) {
            barIndex = lastRealIndex;
        }
        return barIndex;
    }

    public static Point2D snapDrawingPointIfNeeded(Indicator basedOn, ChartContext context, Point2D pointToSnap) {
        // Only the coordinates are returned; any snapped price is dropped.
        return snapPointIfNeeded(basedOn, context, pointToSnap, context.getCommonStyleSettings().getSnapMode(), MAX_DRAWING_SNAP_DISTANCE).getPointCoordinates();
    }

    public static SnappedPoint snapCrosshairPointIfNeeded(Indicator basedOn, ChartContext context, Point2D pointToSnap) {
        return snapPointIfNeeded(basedOn, context, pointToSnap, context.getCommonStyleSettings().getCrosshairSnapMode(), MAX_CROSSHAIR_SNAP_DISTANCE);
    }

    public static SnappedPoint snapPointIfNeeded(Indicator basedOn, ChartContext context, Point2D pointToSnap, SnapMode snapMode, double maxDistance) {

        boolean monkeyChartType = context.isMonkeyChartType();
        XAxisModel xAxisModel = context.getBaseModel();
        int index = xAxisModel.calcExpectedXindexByDoubleCoord(pointToSnap.getX());
        // calcExpectedXindexByDoubleCoord returning -1 or -2 marks an x outside the bars, and such
        // points are never snapped.
        if (monkeyChartType || index == -2 || index == -1) {
            return SnappedPoint.createSimpleSnappedPoint(pointToSnap);
        }

        switch (snapMode) {
            case SNAP_TO_LOW:
            case SNAP_TO_HIGH:
            case SNAP_TO_OPEN:
            case SNAP_TO_CLOSE:
            case SNAP_TO_HLOC: {
                // Seasonality mode turns off only price snapping; bar and tick snapping still
                // apply there.
                if (context.getChartMode().getConfiguration().getName() == ChartModeName.SEASONALITY) {
                    return SnappedPoint.createSimpleSnappedPoint(pointToSnap);
                }
                return snapToHlocPoint(context, basedOn, pointToSnap, snapMode, maxDistance);
            }
            case SNAP_TO_BAR:
                return SnappedPoint.createSimpleSnappedPoint(snapToBarPoint(context, basedOn, pointToSnap));
            case SNAP_TO_TICK:
                return SnappedPoint.createSimpleSnappedPoint(snapToNearestTick(context, basedOn, pointToSnap));
            case OFF:
            default:
                return SnappedPoint.createSimpleSnappedPoint(pointToSnap);
        }
    }

    public static ChartingPoint snapAndTranslateDrawingPoint(Indicator basedOn, ChartContext context, Point2D pointToSnap) {
        // Snaps with the drawing mode and limit, then converts the result to chart time and value.
        return DrawingUtil.translatePoint(basedOn, context, snapDrawingPointIfNeeded(basedOn, context, pointToSnap));
    }

    /**
     * Works only on the base subgraph. Rounds the value to the nearest tick multiple: with tick
     * 0.25, 10.3 gives 41.2, rounded to 41, so 10.25. The rounded quotient must fit in a long.
     */
    public static Point2D snapToNearestTick(ChartContext context, Indicator basedOn, Point2D pointToSnap) {
        // On any other subgraph the same Point2D instance is returned unchanged.
        if (basedOn.getSubgraph() != context.getBaseSubgraph()) {
            return pointToSnap;
        }

        YAxisModel model = basedOn.getYModel();
        double tickSize = context.getExtendedSymbol().getTickSize();

        double value = model.calcValueByCoord(pointToSnap.getY());
        double divide = value / tickSize;
        // Math.round rounds halves toward positive infinity, so -0.5 ticks becomes 0.
        long roundDivide = Math.round(divide);
        double snappedValue = roundDivide * tickSize;

        // Only y changes, so x stays where the caller put it.
        return new Point2D.Double(pointToSnap.getX(), model.calcPreciseCoordByValue(snappedValue));
    }
}
