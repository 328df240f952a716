/*
 * Paints a group of lines derived from a drawing's begin and end points. The first
 * getTrendLineCount() lines are trend lines styled by trendlineCurve, and every later line i is a
 * level line styled by curves[i - getTrendLineCount()]. Subclasses compute the geometry in
 * calculateLines; paintObject and paintModifyingObject store it in curveCache, which isMouseOver
 * then hit-tests, so hover detection always uses the geometry of the last paint. A hit records the
 * line index and the level curve and sets an HTML tooltip. Level captions are drawn only when
 * there is room before the next visible level in the lines' direction.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComponent;

public abstract class LinesGroupDrawing<C extends CoefficientCurve> extends LineBasedDrawing {
    /**
     * Vertical directions compare Y coordinates when spacing captions, and horizontal ones compare
     * X; RIGHT_TO_LEFT and TOP_DOWN scan toward higher line indices.
     */
    public enum Direction {
        LEFT_TO_RIGHT(false),
        RIGHT_TO_LEFT(false),
        TOP_DOWN(true),
        BOTTOM_UP(true);

        private final boolean vertical;

        Direction(boolean vertical) {
            this.vertical = vertical;
        }

        public boolean isVertical() {
            return vertical;
        }
    }

    /**
     * Format arguments: 1 drawing type name, 2 drawing name, 3 and 4 start price and formatted
     * start point, 5 and 6 end price and the next formatted point; the level format adds 7, the
     * level caption.
     */
    private static final String TRENDLINE_TOOLTIP =
            LocalizerHook.getString_u("toschart.drawings.LinesGroupDrawing.TrendlineTooltip",
                    "%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>End: at %5$s on %6$s");
    private static final String TOOLTIP =
            LocalizerHook.getString_u("toschart.drawings.LinesGroupDrawing.Tooltip",
                    "%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>End: at %5$s on %6$s<br>Level: %7$s");

    protected String tooltip;

    protected String trendlineTooltip;

    // props
    protected C[] curves;

    protected Curve trendlineCurve;

    /**
     * Set only when a level line is hit, stays null for trend-line hits, and is cleared at the
     * start of every isMouseOver call.
     */
    private C curveUnderMouse;

    /**
     * Index of the last hit line in the cached array, or -1 after a miss.
     */
    private int lineUnderMouseIndex = -1;

    /**
     * Lines from the most recent paint, in calculateLines order; the accessors copy the array in
     * both directions.
     */
    private Line2D[] curveCache;

    private static final Line2D[] EMPTY_CACHE = new Line2D[0];


    protected LinesGroupDrawing() {
        setTooltip(TOOLTIP);
        setTrendlineTooltip(TRENDLINE_TOOLTIP);
    }

    protected LinesGroupDrawing(String uuid) {
        super(uuid);
        setTooltip(TOOLTIP);
        setTrendlineTooltip(TRENDLINE_TOOLTIP);
    }

    // real methods

    @Override
    @SuppressWarnings("unchecked")
    public void initDefaults() {
        // Without a default instance the current values stay. Otherwise the trendline Curve object
        // is shared with the default, and the curves are copied with copyCurves.
        LinesGroupDrawing<C> defaultDrawing = (LinesGroupDrawing<C>) context.getDefaultForDrawing(getClass());
        // if there is no default instance the only option is to keep all defaults
        if (defaultDrawing == null) {
            return;
        }
        // trendlineCurve is shared by reference, while copyCurves only clones the array, so the
        // curve elements themselves are still shared with the default.
        trendlineCurve = defaultDrawing.getTrendlineCurve();
        curves = defaultDrawing.copyCurves();
    }

    /**
     * Actual method to construct lines.
     */
    protected abstract Line2D[] calculateLines(
            Point2D startPoint, Point2D endPoint, JComponent indicatorPanel, boolean invert);

    protected abstract boolean isTrendLine(int i);

    protected abstract int getTrendLineCount();

    protected abstract void createPercentCaption(
            boolean highlighted, boolean select_ends, Line2D[] lines, int i, Graphics2D g2);

    protected abstract Direction getLinesDirection(Line2D firstLine);

    protected String getFullLevelCaption(final int i) {
        return getLevelPercentCaption(i);
    }

    /**
     * Maps line i to curve i - getTrendLineCount(), multiplies its coefficient by 1000, passes the
     * result to Utils.round and divides by 10.0 to get a one-decimal percent with a trailing
     * space. For example, 0.5 gives 500 and then "50.0% ".
     */
    protected String getLevelPercentCaption(int i) {
        final double coeff = getCurves()[i - getTrendLineCount()].getKoeff();
        return (Utils.round(coeff * 1000) / 10.0) + "% ";
    }

    /**
     * The index lets subclasses style individual trend lines; the base class uses one curve for
     * all of them.
     */
    protected BasicStroke getTrendLineStroke(boolean highlighted, int i) {
        return trendlineCurve.getStroke(highlighted);
    }

    protected boolean isDrawTrendLineKeypoints(int i) {
        return true;
    }

    @Override
    protected void paintObject(Graphics2D g, boolean select_ends, boolean highlighted) {
        YAxisModel y_model = getBasedOn().getYModel();
        // Rebuilds the lines from the stored points on every paint, without inversion, and caches
        // them for hit testing.
        setCurveCache(calculateLines(
                DrawingUtil.translatePoint2DBack(context, y_model, begin),
                DrawingUtil.translatePoint2DBack(context, y_model, end),
                getIndicatorPanel(),
                false));
        paintLines(g, getCurveCache(), select_ends, highlighted);
    }

    @Override
    protected void paintModifyingObject(Graphics2D g, boolean select_ends) {
        YAxisModel y_model = getBasedOn().getYModel();
        Point relativePoint = getRelativeMousePoint();
        // With no mouse position in the subgraph there is nothing to preview, and the cache keeps
        // the last geometry.
        if (relativePoint == SubgraphMouseData.NO_POINT) {
            return;
        }

        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, relativePoint);
        Point2D start_point;
        Point2D end_point;

        // Mirrors finishModification: the edited endpoint follows the snapped mouse while the
        // other stays fixed. A center drag uses the unsnapped point, and any other state returns
        // without painting.
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                start_point = snappedPoint;
                end_point = DrawingUtil.translatePoint2DBack(context, y_model, end);
                break;
            case MODIFY_END:
                start_point = DrawingUtil.translatePoint2DBack(context, y_model, begin);
                end_point = snappedPoint;
                break;
            case MODIFY_CENTER:
                Point2D[] points = calculateDraggedPoints(relativePoint, false, begin, end);
                start_point = points[0];
                end_point = points[1];
                break;
            default:
                return;
        }

        // The preview passes invert true and never highlights, and it replaces the cache, so hit
        // tests during a drag follow the preview lines.
        setCurveCache(calculateLines(start_point, end_point, getIndicatorPanel(), true));
        paintLines(g, getCurveCache(), select_ends, false);
    }

    protected void paintLines(Graphics2D g2, Line2D[] lines, boolean select_ends, boolean highlighted) {
        // Works on a copy of the Graphics so that stroke, color, font and antialiasing changes do
        // not leak to the caller; the copy is disposed at the end.
        g2 = (Graphics2D) g2.create();
        GraphicsUtils.enableAntialiasing(g2);

        Direction linesDir = getLinesDirection(lines[0]);
        for (int i = 0; i < lines.length; i++) {
            if (isTrendLine(i)) {
                g2.setStroke(getTrendLineStroke(highlighted, i));
                // In passive mode each line uses its own color; otherwise every line is drawn in
                // the look-and-feel modification color.
                g2.setColor(takeController().isPassiveMode() ? getTrendLineColor(i) :
                        context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
                PaintingUtils.fastDrawLine(g2, lines[i].getX1(), lines[i].getY1(), lines[i].getX2(), lines[i].getY2());
                // Key points appear when ends are selected or during creation, and only where the
                // subclass allows them for that index.
                if ((select_ends || takeController().isCreationMode()) && isDrawTrendLineKeypoints(i)) {
                    XAxisModel x_model = context.getBaseModel();
                    // The start key point is drawn only when X1 lies right of the x coordinate of
                    // the model's start index.
                    if (lines[i].getX1() > x_model.calculateXcoordByIndex(x_model.getStartIndex())) {
                        DrawingUtil.drawKeyPoint(g2, lines[i].getX1(), lines[i].getY1());
                    }
                    // The end key point is drawn when X2 is inside the actual width or lies beyond
                    // the x coordinate of the last data bar.
                    if (lines[i].getX2() < x_model.getActualWidth() ||
                            lines[i].getX2() > x_model.calculateXcoordByIndex(context.getDataAmount() - 1)) {
                        DrawingUtil.drawKeyPoint(g2, lines[i].getX2(), lines[i].getY2());
                    }
                }
            } else {
                if (!getCurves()[i - getTrendLineCount()].isHidden()) {
                    g2.setStroke(getCurves()[i - getTrendLineCount()].getStroke(highlighted));
                    g2.setColor(takeController().isPassiveMode() ? getCurves()[i - getTrendLineCount()].getColor(context) :
                            context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
                    // Level lines are rounded to integer coordinates, while trend lines above are
                    // drawn with fractional ones.
                    PaintingUtils.fastDrawLine(
                            g2,
                            Utils.round(lines[i].getX1()),
                            Utils.round(lines[i].getY1()),
                            Utils.round(lines[i].getX2()),
                            Utils.round(lines[i].getY2()));
                    // The font is set before captions so that isGetIntoPlace measures spacing with
                    // the caption font's height.
                    g2.setFont(context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont());
                    drawPercentCaptions(g2, lines, i, linesDir, select_ends, highlighted);
                }
            }
        }
        g2.dispose();
    }

    protected ChartingPoint[] takeTooltipChartingPoints() {
        // Order is begin, any middle points from the subclass, then end; createTooltip formats
        // entries 0 and 1.
        Collection<ChartingPoint> chartingPoints = new ArrayList<ChartingPoint>();
        chartingPoints.add(begin);
        addTooltipMiddleChartingPoints(chartingPoints);
        chartingPoints.add(end);
        return chartingPoints.toArray(new ChartingPoint[chartingPoints.size()]);
    }

    protected void addTooltipMiddleChartingPoints(Collection<ChartingPoint> chartingPoints) {
    }

    /**
     * The caption is created only when isGetIntoPlace finds enough space next to the line.
     */
    protected void drawPercentCaptions(Graphics2D g2, Line2D[] lines, int i, Direction linesDir, boolean select_ends, boolean highlighted) {
        if (isGetIntoPlace(g2, lines, i, linesDir)) {
            createPercentCaption(highlighted, select_ends, lines, i, g2);
        }
    }

    /**
     * Scans from line i in the direction's order, skipping hidden levels. It returns true when it
     * reaches the boundary line or when the gap to the nearest visible neighbour exceeds the font
     * height. For example, with height 14, neighbours 20 apart get a caption and neighbours 10
     * apart do not.
     */
    private boolean isGetIntoPlace(Graphics2D g2, Line2D[] lines, int i, Direction linesDir) {
        boolean positiveCurse = linesDir == Direction.RIGHT_TO_LEFT || linesDir == Direction.TOP_DOWN;
        CoefficientCurve[] curves_ = getCurves();

        int height = g2.getFontMetrics().getHeight();

        if (positiveCurse && i == lines.length - 1) {
            return true;
        }

        int trendLineCount = getTrendLineCount();
        if (!positiveCurse && i == trendLineCount) {
            return true;
        }

        int increment = positiveCurse ? 1 : -1;
        int j = i + increment;
        while (positiveCurse ? j <= lines.length - 1 : j >= trendLineCount) {
            if (curves_[j - trendLineCount].isHidden()) {
                j += increment;
                continue;
            }

            if (linesDir.isVertical()) {
                return height < Math.abs(lines[j].getY1() - lines[i].getY1());
            } else {
                return height < Math.abs(lines[j].getX1() - lines[i].getX1());
            }
        }

        return true;
    }

    @Override
    public boolean isMouseOver(final Point point, final YAxisModel y_model, final JComponent indicatorPanel) {
        // Clearing first means a miss never reports a stale curve from an earlier hover.
        curveUnderMouse = null; // nulls a cache field
        if (isHiddenZ()) {
            return false;
        }
        // Key points count as a hit before the bounds and line-distance checks run.
        if (isOverActivePoint(point)) {
            return true;
        }
        Rectangle bounds = getBounds();
        if (bounds != null && bounds.contains(point)) {
            return isMouseOverFigure(getCurveCache(), point);
        }
        return false;
    }

    /**
     * Tolerance is 4.0 plus half the line width, so width 2 allows up to 5.0 from the segment.
     * Hidden levels are skipped, the first hit in array order wins, and curveUnderMouse is set
     * only for a non-negative curve index.
     */
    protected boolean isMouseOverFigure(Line2D[] lines, Point relativePoint) {
        curveUnderMouse = null;
        lineUnderMouseIndex = -1;
        for (int i = 0; i < lines.length; i++) {
            Line2D line = lines[i];
            int curveIndex = i - getTrendLineCount();
            boolean isCurve = getCurves().length > 0 && curveIndex < getCurves().length && !isTrendLine(i);
            boolean isOverCurve = isCurve && !getCurves()[curveIndex].isHidden() &&
                    line.ptSegDist(relativePoint) < 4.0 + ((double) getCurves()[curveIndex].getWidth()) / 2;
            if ((isTrendLine(i) && line.ptSegDist(relativePoint) < 4.0 + ((double) getTrendlineCurve().getWidth()) / 2) || isOverCurve) {
                lineUnderMouseIndex = i;
                assignTooltip(createTooltip(i));
                if (curveIndex >= 0) {
                    curveUnderMouse = getCurves()[curveIndex];
                }
                return true;
            }
        }
        return false;
    }

    protected String createTooltip(int i) {
        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(takeTooltipChartingPoints(), context);
        String symbolName = context.getSymbolName();
        String drawingClass = DrawingStorage.getDrawingName(this.getClass());
        String startPrice = ChartNumberFormatHelper.formatPrice(begin.getValue(), symbolName, context);
        String endPrice = ChartNumberFormatHelper.formatPrice(end.getValue(), symbolName, context);
        String tooltip;
        if (!isTrendLine(i)) {
            // Level lines add their full level caption as the seventh argument; the result is
            // wrapped as HTML because the formats use <br>.
            tooltip = String.format(getTooltip(), drawingClass, getName(), startPrice, formattedPoints[0], endPrice, formattedPoints[1], getFullLevelCaption(i));
        } else {
            tooltip = String.format(getTrendlineTooltip(), drawingClass, getName(), startPrice, formattedPoints[0], endPrice, formattedPoints[1]);
        }
        return HtmlUtils.wrapHtml(tooltip);
    }

    protected void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    protected String getTooltip() {
        return tooltip;
    }

    protected void setTrendlineTooltip(String trendlineTooltip) {
        this.trendlineTooltip = trendlineTooltip;
    }

    protected String getTrendlineTooltip() {
        return trendlineTooltip;
    }

    @CanBeDefault
    public Curve getTrendlineCurve() {
        return trendlineCurve;
    }

    protected Line2D[] getCurveCache() {
        // Returns a copy so callers cannot change the cached entries; before the first paint, the
        // shared empty array is returned.
        return curveCache != null ? curveCache.clone() : EMPTY_CACHE;
    }

    protected void setCurveCache(Line2D... curveCache) {
        this.curveCache = curveCache.clone();
    }

    protected Color getTrendLineColor(int i) {
        return trendlineCurve.getColor(context);
    }

    @CanBeDefault
    public C[] getCurves() {
        return curves.clone();
    }

    /**
     * Sorts the caller's array in place by C's natural ordering before storing a copy, so the
     * passed array is reordered too.
     */
    @ParameterMode
    public void setCurves(C... curves) {
        Arrays.sort(curves);
        this.curves = curves.clone();
    }

    /**
     * Clones only the array, so the curve objects are shared with the caller.
     */
    public C[] copyCurves() {
        return curves.clone();
    }

    @ParameterMode(getTitleKey = "Trendline curve")
    public void setTrendlineCurve(Curve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
    }

    @Override
    public C getCurveUnderMouse() {
        return curveUnderMouse;
    }

    protected int getLineUnderMouseIndex() {
        return lineUnderMouseIndex;
    }
}
