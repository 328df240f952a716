/*
 * Provides the base for two-point drawings whose shapes are built from the begin and end charting
 * points and can rescale with the chart. Subclasses supply calculateArcs, which turns two screen
 * points into shapes, and paintArcs, which draws them. paintObject and paintModifyingObject feed
 * them either the stored points or the mouse-adjusted points, and they keep the result in a shape
 * cache. Base X and Y aspect parameters are recorded once the points are set, and getXAspectCoeff
 * and getYAspectCoeff compare them with the current axis scale. The remembered old points show
 * when begin or end was replaced, which means the bases must be taken again.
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
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public abstract class ArcBasedDrawing extends LineBasedDrawing {
    /**
     * A shared zero-length array is returned instead of null, so callers can iterate the cache
     * before any paint.
     */
    private static final Shape[] EMPTY_CACHE = new Shape[0];


    /**
     * The format arguments, as filled in by isMouseOnTrendLine, are: 1 the drawing type name, 2
     * this drawing's name, 3 and 5 the formatted begin and end values, and 4 and 6 the formatted
     * begin and end charting points.
     */
    private final static String BASE_TOOLTIP = LocalizerHook.getString_u(
        "toschart.drawings.ArcBasedDrawing.Tooltip",
        "%1$s<br> Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>End: at %5$s on %6$s");
    /**
     * StrokesAndShapes, drawing during actual calculations are stored
     */
    private Shape[] shapesCache = EMPTY_CACHE;
    /** counts correction coefficient for pointed X interval */
    private double baseXAspectParam = Double.NaN;
    /** counts correction coefficient for pointed Y interval */
    private double baseYAspectParam = Double.NaN;
    /** Points of drawing, which are taken from previous paints */
    private ChartingPoint oldBegin;
    /**
     * Compared by reference with end in isNeedRecalculateAspect, and changed only by
     * refreshHistoryCache.
     */
    private ChartingPoint oldEnd;


    public ArcBasedDrawing() {
        super();
    }

    public ArcBasedDrawing(String uuid) {
        super(uuid);
    }

    @Override
    protected void beforeActualAddDrawing() {
        // Coefficients are taken when they are still missing or when begin or end was replaced
        // since the last refresh, so the drawing is added with bases that match its current
        // points.
        if (!this.isAspectCalculated() || this.isNeedRecalculateAspect()) {
            refreshBaseAspectCoefficients();
        }
    }

    @Override
    public void finishModification(MouseEvent e) {
        // This is read before super.finishModification runs. A center drag keeps the base
        // coefficients and only records the new points, while dragging either endpoint takes new
        // bases.
        boolean isMoved = takeController().takeModificationPoint()
            == ModifiablePaintableController.ModificationPoint.MODIFY_CENTER;
        super.finishModification(e);
        if (!isMoved) {
            refreshBaseAspectCoefficients();
        } else { // just set the appropriate history flags
            refreshHistoryCache();
        }
    }

    /**
     * Recomputes only the parameter that is still NaN, and recomputes both if neither or both are
     * NaN. For example, with baseX set and baseY NaN, only Y is recalculated. It then records the
     * current points as the old ones, so isNeedRecalculateAspect turns false.
     */
    private void refreshBaseAspectCoefficients() {
        // Both flags are true when their parameter is still NaN.
        final boolean wasXAspectCoeffCalculated = Double.isNaN(baseXAspectParam);
        final boolean wasYAspectCoeffCalculated = Double.isNaN(baseYAspectParam);

        if (wasXAspectCoeffCalculated || !wasYAspectCoeffCalculated) {
            baseXAspectParam = calculateXAspectParam();
        }
        if (wasYAspectCoeffCalculated || !wasXAspectCoeffCalculated) {
            baseYAspectParam = calculateYAspectParam();
        }
        refreshHistoryCache();
    }

    /**
     * Calculates whether X coordinates should be proportionally scaled
     *
     * @return aspect coefficient for X coords
     */
    protected double getXAspectCoeff() {
        // Returns the current X span divided by the span recorded as the base; for example, a base
        // of 150 and a current span of 300 give 2.0. When aspect is not being saved, the result is
        // 1.0 and coordinates stay unscaled.
        if (isSaveAspect() && baseXAspectParam != 0) {
            return calculateXAspectParam() / baseXAspectParam;
        }
        return 1.0;
    }

    /**
     * Calculates whether Y coordinates should be proportionally scaled
     *
     * @return aspect coefficient for Y coords
     */
    protected double getYAspectCoeff() {
        // Divides the base value-per-unit by the current one, the inverse of the X case. If the Y
        // axis comes to show 0.1 per unit where the base was 0.05, the coefficient is 0.5.
        if (isSaveAspect() && baseXAspectParam != 0) {
            return baseYAspectParam / calculateYAspectParam();
        }
        return 1.0;
    }

    /**
     * Calculates modification parameter for X axis
     *
     * @return X modification parameter
     */
    private double calculateXAspectParam() {
        // Returning NaN leaves the base uncalculated, so isAspectCalculated stays false until both
        // points are defined.
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end)) {
            return Double.NaN;
        }
        // Takes the absolute distance between the two points' times after
        // DrawingUtil.translateTimeBackDouble; for example, 100 and 250 give 150.
        double aspectParam = Math.abs(DrawingUtil.translateTimeBackDouble(context, begin.getTime()) -
            DrawingUtil.translateTimeBackDouble(context, end.getTime()));
        // Equal times return 1 rather than 0, so a base taken here is never zero.
        if (aspectParam == 0) {
            return 1;
        }
        return aspectParam;
    }

    /**
     * Calculates modification parameter for Y axis
     *
     * @return Y modification parameter
     */
    private double calculateYAspectParam() {
        YAxisModel yModel = getBasedOn().getYModel();
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end) || yModel == null) {
            return Double.NaN;
        }
        final double maxY = yModel.getMaxY();
        final double minY = yModel.getMinY();
        // Computes the value range per coordinate unit: a max of 110 and a min of 100, at
        // coordinates 20 and 220, give 10 / 200 = 0.05.
        double aspectParam = (maxY - minY) / Math.abs(yModel.calcPreciseCoordByValue(maxY) -
            yModel.calcPreciseCoordByValue(minY));
        // When the two coordinates coincide with a nonzero range, the division gives infinity,
        // which becomes NaN so the base counts as not calculated.
        return Double.isInfinite(aspectParam) ? Double.NaN : aspectParam;
    }

    protected boolean isSaveAspect() {
        DrawingController controller = takeController();
        // While begin or end is dragged in modification mode, scaling is switched off and both
        // coefficients are 1.0.
        final boolean isPointModification = controller.isModificationDrawingMode() &&
            (controller.isModifyBeginPoint() || controller.isModifyEndPoint());
        return !isPointModification && isAspectCalculated();
    }

    private boolean isAspectCalculated() {
        return !Double.isNaN(baseXAspectParam) && !Double.isNaN(baseYAspectParam);
    }

    protected boolean isNeedRecalculateAspect() {
        // Needs at least one remembered point to be defined, then checks identity rather than
        // equality. Replacing begin or end with a new ChartingPoint object therefore asks for
        // recalculation even at the same time and value.
        return (!ChartingPoint.isUndefined(oldBegin) || !ChartingPoint.isUndefined(oldEnd)) &&
            (begin != oldBegin || end != oldEnd);
    }

    protected void refreshHistoryCache() {
        oldBegin = begin;
        oldEnd = end;
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (!(drawing instanceof ArcBasedDrawing)) {
            return;
        }
        ArcBasedDrawing arcDrawing = (ArcBasedDrawing)drawing;
        // The source must already hold coefficients that match its points; with assertions
        // disabled, the values are copied regardless.
        final boolean needToRecalculateArcAspect = !arcDrawing.isAspectCalculated() || arcDrawing.isNeedRecalculateAspect();
        assert !needToRecalculateArcAspect : arcDrawing.getName() + " coefficients are supposed to be calculated by now";
        baseXAspectParam = arcDrawing.baseXAspectParam;
        baseYAspectParam = arcDrawing.baseYAspectParam;
        // Records the points that super.copy just set as the old ones, so the copy does not ask
        // for a recalculation that would overwrite the copied bases.
        refreshHistoryCache();
    }

    @Override
    public void afterFinishModification() {
        // Ensures the coefficients exist before the superclass finishes, in the same way as
        // beforeActualAddDrawing.
        if (!isAspectCalculated() || isNeedRecalculateAspect()) {
            refreshBaseAspectCoefficients();
        }
        super.afterFinishModification();
    }

    @Override
    protected final void paintObject(Graphics2D g, final boolean select_ends, final boolean highlighted) {
        // Works on a copy of the graphics so the antialiasing set here does not reach the caller;
        // the copy is disposed at the end.
        g = (Graphics2D) g.create();
        YAxisModel y_model = getBasedOn().getYModel();
        GraphicsUtils.enableAntialiasing(g);

        Point2D x_pivot_point = DrawingUtil.translatePoint2DBack(context, y_model, begin);
        Point2D x_end_point = DrawingUtil.translatePoint2DBack(context, y_model, end);
        // draw arcs
        setShapesCache(calculateArcs(x_pivot_point,x_end_point));
        paintArcs(g, getShapesCache(),select_ends,highlighted);
        g.dispose();
    }

    protected final void paintTrendLine(Graphics2D g2, final boolean highlighted, Shape[] shapes, int idx, final boolean select_ends, Curve trendlineCurves) {
        // shapes[idx] must be a Line2D, or the cast fails. In passive mode the curve's own color
        // is used; otherwise the look-and-feel modification color is used.
        g2.setStroke(trendlineCurves.getStroke(highlighted));
        g2.setColor(takeController().isPassiveMode() ? trendlineCurves.getColor(context) : context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
        Line2D guide_line = (Line2D) shapes[idx];
        PaintingUtils.fastDrawLine(g2, guide_line.getX1(), guide_line.getY1(), guide_line.getX2(), guide_line.getY2());
        if (select_ends || takeController().isCreationMode()) {
            XAxisModel x_model = context.getBaseModel();
            // The begin key point is drawn only when its X lies right of the coordinate of the
            // model's start index. The end key point is drawn when its X is below the actual width
            // or beyond the coordinate of the last data index.
            if (guide_line.getX1() > x_model.calculateDoubleXcoordByIndex(x_model.getStartIndex())) {
                DrawingUtil.drawKeyPoint(g2, guide_line.getX1(), guide_line.getY1());
            }
            if (guide_line.getX2() < x_model.getActualWidth() || guide_line.getX2() > x_model.calculateDoubleXcoordByIndex(context.getDataAmount() - 1)) {
                DrawingUtil.drawKeyPoint(g2, guide_line.getX2(), guide_line.getY2());
            }
        }
    }

    @Override
    protected final void paintModifyingObject(Graphics2D g, final boolean select_ends) {
        YAxisModel y_model = getBasedOn().getYModel();
        Point relative_mouse_point = getRelativeMousePoint();
        // Compared by identity with the NO_POINT marker. With no mouse position, nothing is
        // painted and the cache keeps the last shapes.
        if (relative_mouse_point == SubgraphMouseData.NO_POINT) {
            // no mouse position available
            return;
        }

        Point2D x_pivot_point;
        Point2D x_end_point;
        Point2D x_point = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, relative_mouse_point);
        // The snapped mouse point replaces only the point being dragged. A center drag instead
        // takes both points from calculateDraggedPoints without snapping, and any other
        // modification point paints nothing.
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                x_pivot_point = x_point;
                x_end_point = DrawingUtil.translatePoint2DBack(context, y_model, end);
                break;
            case MODIFY_END:
                x_pivot_point = DrawingUtil.translatePoint2DBack(context, y_model, begin);
                x_end_point = x_point;
                break;
            case MODIFY_CENTER:
                Point2D[] calculatedPoints = calculateDraggedPoints(relative_mouse_point, false, new ChartingPoint[]{begin, end});
                x_pivot_point = calculatedPoints[0];
                x_end_point = calculatedPoints[1];
                break;
            default:
                return;
        }
        g = (Graphics2D) g.create();
        GraphicsUtils.enableAntialiasing(g);

        // draw arcs
        setShapesCache(calculateArcs(x_pivot_point, x_end_point));
        paintArcs(g, getShapesCache(),select_ends,false);
        g.dispose();
    }

    protected final boolean isMouseOnTrendLine(Shape[] shapes, int idx, Point relative_mouse_point, Curve trendlineCurves) {
        Line2D line = (Line2D)shapes[idx];
        // The hit tolerance is 4 plus the curve width, so a curve of width 2 reacts within 6 units
        // of the segment. On a hit the tooltip is assigned before returning true.
        if (line.ptSegDist(relative_mouse_point.x, relative_mouse_point.y) < 4 + trendlineCurves.getWidth()) {
            String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[]{begin, end}, context);
            final String name = DrawingStorage.getDrawingName(getClass());
            String firstPoint = ChartNumberFormatHelper.formatValue(begin.getValue(), this);
            String secondPoint = ChartNumberFormatHelper.formatValue(end.getValue(), this);
            String tooltip = String.format(BASE_TOOLTIP, name, getName(), firstPoint, formattedPoints[0], secondPoint,
                formattedPoints[1]);
            tooltip = HtmlUtils.wrapHtml(tooltip);
            assignTooltip(tooltip);
            return true;
        }
        return false;
    }



    /**
     * Draws the shapes produced by calculateArcs; both paint paths call it with the cached array.
     */
    public abstract void paintArcs(Graphics2D g,Shape[] arcs,final boolean select_ends,final boolean highlighted);

    /**
     * Turns the two screen points into the shapes to paint; the result becomes the shape cache.
     */
    public abstract Shape[] calculateArcs(Point2D start, Point2D end);

    protected final Shape[] getShapesCache() {
        // A null cache, which setShapesCache(null) can produce, is reported as the empty array.
        if (this.shapesCache != null) {
            return this.shapesCache;
        }
        return EMPTY_CACHE;
    }

    protected final void setShapesCache(Shape ...shapesCache) {
        this.shapesCache = shapesCache;
    }

    public double getBaseXAspectParam() {
        return baseXAspectParam;
    }

    /**
     * Setting NaN marks the base as missing, so the next beforeActualAddDrawing or
     * afterFinishModification recomputes it.
     */
    public void setBaseXAspectParam(double baseXAspectParam) {
        this.baseXAspectParam = baseXAspectParam;
    }

    public double getBaseYAspectParam() {
        return baseYAspectParam;
    }

    public void setBaseYAspectParam(double baseYAspectParam) {
        this.baseYAspectParam = baseYAspectParam;
    }
}
