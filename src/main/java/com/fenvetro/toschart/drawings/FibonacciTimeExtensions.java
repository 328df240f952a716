/*
 * Draws a three-point Fibonacci time extension. Begin and middle set a span, and vertical level
 * lines sit at end plus that span times each curve's coefficient. Creation clicks step the
 * controller through begin, middle, then end. Editing picks one key point, or the whole drawing,
 * on mouse press, previews it with the mouse point swapped in, and stores snapped chart points on
 * release. Both paint paths fill the curve cache through calculateLines, which also rewrites
 * timeLevels and bounds. Entries 0 and 1 of the returned array are the two trend segments and the
 * rest are levels, and colour, stroke and tooltip choices branch on that index.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collection;

import javax.swing.JComponent;

public class FibonacciTimeExtensions extends FibonacciTimeRatios {

    /**
     * Trend-segment tooltip with eight fields: drawing type, name, then price and formatted point
     * for begin, middle and end, in the order createTooltip passes them.
     */
    private static final String TRENDLINE_TOOLTIP = LocalizerHook.getString_u(
        "toschart.drawings.FibonacciTimeExtensions.TrendlineTooltip",
        "%1$s<br>Name: \"%2$s\"<br>" +
            "Start: at %3$s on %4$s<br>" +
            "Middle: at %5$s on %6$s<br>" +
            "End: at %7$s on %8$s");

    /**
     * Level-line tooltip: the same eight fields as the trend tooltip, plus the level caption as
     * the ninth.
     */
    private static final String TOOLTIP = LocalizerHook.getString_u(
        "toschart.drawings.FibonacciTimeExtensions.Tooltip",
        "%1$s<br>Name: \"%2$s\"<br>" +
            "Start: at %3$s on %4$s<br>" +
            "Middle: at %5$s on %6$s<br>" +
            "End: at %7$s on %8$s<br>" +
            "Level: %9$s");

    /**
     * middle control point of fibonacci times ratios
     */
    protected ChartingPoint middle;
    /**
     * Style of segment index 1 (middle to end); index 0 keeps the inherited trend-line style.
     */
    private Curve extensionCurve;

    public FibonacciTimeExtensions() {
    }

    public FibonacciTimeExtensions(String uuid) {
        super(uuid);
    }

    /**
     * The superclass state is always copied, and a drawing of another type stops there. The
     * extension curve gets a new Curve built from the source's curve, while middle is assigned the
     * source's reference.
     */
    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);

        if (!(drawing instanceof FibonacciTimeExtensions)) {
            return;
        }
        FibonacciTimeExtensions timeExtensions = (FibonacciTimeExtensions) drawing;
        extensionCurve = new Curve(timeExtensions.extensionCurve);
        middle = timeExtensions.middle;
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // The cast assumes the context's default for this class is of this type; a null default
        // leaves extensionCurve unchanged.
        FibonacciTimeExtensions defaultDrawing = (FibonacciTimeExtensions) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null) {
            return;
        }
        // Takes the default drawing's Curve instance as is, unlike copy, which builds a new one.
        extensionCurve = defaultDrawing.getExtensionCurve();
    }

    /**
     * Each creation click snaps the mouse point and advances one step: the first sets begin, the
     * second stores middle as a chart point, and the third sets end and leaves the controller in
     * the none state.
     */
    @Override
    public void actualCreateDrawing(MouseEvent e) {
        Point2D mousePoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, e.getPoint());
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                modifyBeginPoint(mousePoint);
                takeController().setModifyMiddlePoint();
                break;
            case MODIFY_MIDDLE_POINT:
                setMiddle(DrawingUtil.translatePoint(getBasedOn(), context, mousePoint));
                takeController().setModifyEndPoint();
                break;
            case MODIFY_END:
                modifyEndPoint(mousePoint);
                takeController().setModifyNonePoint();
                break;
        }
    }

    /**
     * Tells the inherited creation flow that the step after begin is the middle point, not the
     * end.
     */
    @Override
    protected ModifiablePaintableController.ModificationPoint getSecondModificationPoint() {
        return ModifiablePaintableController.ModificationPoint.MODIFY_MIDDLE_POINT;
    }

    /**
     * Draws the drag preview: only the point being modified follows the snapped mouse, and the
     * other points come from their stored chart positions.
     */
    @Override
    protected void paintModifyingObject(Graphics2D g, boolean select_ends) {
        Point2D beginP;
        Point2D middleP;
        Point2D endP = null;
        YAxisModel y_model = getBasedOn().getYModel();
        Point relativePoint = getRelativeMousePoint();
        if (relativePoint == SubgraphMouseData.NO_POINT)
            return;
        Point2D mousePoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, relativePoint);
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                beginP = mousePoint;
                middleP = DrawingUtil.translatePoint2DBack(context, y_model, middle);
                endP = DrawingUtil.translatePoint2DBack(context, y_model, end);
                break;
            case MODIFY_MIDDLE_POINT:
                beginP = DrawingUtil.translatePoint2DBack(context, y_model, begin);
                middleP = mousePoint;
                // While middle is being placed during creation, end is still undefined, so endP
                // stays null and calculateLines returns only the begin-to-middle segment.
                if (!ChartingPoint.isUndefined(end))
                    endP = DrawingUtil.translatePoint2DBack(context, y_model, end);
                break;
            case MODIFY_END:
                beginP = DrawingUtil.translatePoint2DBack(context, y_model, begin);
                middleP = DrawingUtil.translatePoint2DBack(context, y_model, middle);
                endP = mousePoint;
                break;
            // A whole-drawing drag shifts all three points by the raw mouse offset; each point is
            // snapped only when finishModification commits it.
            case MODIFY_CENTER:
                Point2D[] points = calculateDraggedPoints(relativePoint,
                    new ChartingPoint[] { begin, middle, end });
                beginP = points[0];
                middleP = points[1];
                endP = points[2];
                break;
            default:
                return;
        }
        // isModificate is true here, so time-based levels come from the preview screen points
        // rather than the stored chart points.
        setCurveCache(calculateLines(beginP, middleP, endP, getIndicatorPanel(), true));
        paintLines(g, getCurveCache(), select_ends, false);
    }

    /**
     * Paints the committed drawing from the stored chart points and replaces the cache the preview
     * may have left.
     */
    @Override
    protected void paintObject(Graphics2D g, boolean select_ends, boolean highlighted) {
        YAxisModel y_model = getBasedOn().getYModel();

        setCurveCache(calculateLines(
            DrawingUtil.translatePoint2DBack(context, y_model, begin),
            DrawingUtil.translatePoint2DBack(context, y_model, middle),
            DrawingUtil.translatePoint2DBack(context, y_model, end),
            getIndicatorPanel(),
            false));
        paintLines(g, getCurveCache(), select_ends, highlighted);
    }

    /**
     * On a press, the key-point boxes are tested in the order begin, end, middle, so begin wins
     * where boxes overlap, then end. Otherwise, any event over the drawing records the drag point,
     * but whole-drawing mode starts only on a press.
     */
    @Override
    public void startModification(MouseEvent e) {
        Point relative_event_point = e.getPoint();
        YAxisModel yModel = getBasedOn().getYModel();
        Rectangle beginRect =
            DrawingUtil.getKeyPointBounds(DrawingUtil.translatePointBack(context, yModel, begin));
        Rectangle middleRect =
            DrawingUtil.getKeyPointBounds(DrawingUtil.translatePointBack(context, yModel, middle));
        Rectangle endRect =
            DrawingUtil.getKeyPointBounds(DrawingUtil.translatePointBack(context, yModel, end));

        if (e.getID() == MouseEvent.MOUSE_PRESSED && beginRect.contains(relative_event_point)) {
            takeController().setModifyBeginPoint();
            takeController().setModificationDrawingMode();
        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && endRect.contains(relative_event_point)) {
            takeController().setModifyEndPoint();
            takeController().setModificationDrawingMode();
        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && middleRect.contains(relative_event_point)) {
            takeController().setModifyMiddlePoint();
            takeController().setModificationDrawingMode();
        } else {
            if (isMouseOver(e.getPoint(), getBasedOn().getYModel(), getIndicatorPanel())) {
                setDragPoint(relative_event_point);
                if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                    takeController().setModifyCenterPoint();
                    takeController().setModificationDrawingMode();
                }
            }
        }
    }

    @Override
    public void finishModification(MouseEvent e) {
        Point relativePoint = e.getPoint();
        // A release outside the indicator panel keeps the old points. The controller is reset to
        // none in both cases.
        if (getIndicatorPanel().contains(e.getPoint())) {
            ChartingPoint newBegin = null;
            ChartingPoint newMiddle = null;
            ChartingPoint newEnd = null;
            switch (takeController().takeModificationPoint()) {
                case MODIFY_BEGIN:
                    newBegin = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, relativePoint);
                    newMiddle = middle;
                    newEnd = end;
                    break;
                case MODIFY_MIDDLE_POINT:
                    newBegin = begin;
                    newMiddle = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, relativePoint);
                    newEnd = end;
                    break;
                case MODIFY_END:
                    newBegin = begin;
                    newMiddle = middle;
                    newEnd = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, relativePoint);
                    break;
                case MODIFY_CENTER:
                    Point2D[] points = calculateDraggedPoints(relativePoint,
                        new ChartingPoint[] { begin, middle, end });
                    // Each shifted point is snapped and translated on its own, so their relative
                    // spacing can change slightly after snapping.
                    newBegin = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, points[0]);
                    newMiddle = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, points[1]);
                    newEnd = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, points[2]);
                    break;
            }
            setBegin(newBegin);
            setMiddle(newMiddle);
            setEnd(newEnd);
        }
        takeController().setModifyNonePoint();
    }

    /**
     * Example in pixel mode: begin x 100, middle x 150, end x 200 and coefficient 1.618 give a
     * level at 200 + 50 × 1.618 = 280.9. Vertically, with begin y 300, middle y 250 and end y 220,
     * linesHeight is −50, so the level spans y 170 to 220. With the upper ray it starts at 0, and
     * with the lower ray it reaches the host height.
     */
    protected Line2D[] calculateLines(Point2D beginP, Point2D middleP, Point2D endP, JComponent host, boolean isModificate) {
        // With no end yet, only the first trend segment is returned, and timeLevels and bounds
        // keep their previous values.
        if (endP == null)
            return new Line2D[] {
                new Line2D.Double(beginP.getX(), beginP.getY(), middleP.getX(), middleP.getY())
            };

        // Sized for every curve plus the two trend segments; level i is stored at index i + 2.
        Line2D[] res = new Line2D[getCurves().length + getTrendLineCount()];
        // Reallocated on every full call; entry i is the time of getCurves()[i].
        timeLevels = new long[getCurves().length];

        res[0] = new Line2D.Double(beginP.getX(), beginP.getY(), middleP.getX(), middleP.getY());
        res[1] = new Line2D.Double(middleP.getX(), middleP.getY(), endP.getX(), endP.getY());

        double minX = Math.min(beginP.getX(), Math.min(middleP.getX(), endP.getX()));
        double maxX = Math.max(beginP.getX(), Math.max(middleP.getX(), endP.getX()));
        double minY = Math.min(beginP.getY(), Math.min(middleP.getY(), endP.getY()));
        double maxY = Math.max(beginP.getY(), Math.max(middleP.getY(), endP.getY()));

        double linesHeight = middleP.getY() - beginP.getY();
        // The level lines take the height of the begin-to-middle rise placed at end, spanning from
        // end.y to end.y + linesHeight whichever order those fall in.
        double y1 = isUpperRay() ? 0 : Math.min(endP.getY(), endP.getY() + linesHeight);
        double y2 = isLowerRay() ? host.getHeight() : Math.max(endP.getY(), endP.getY() + linesHeight);
        minY = Math.min(y1, Math.min(y2, minY));
        maxY = Math.max(y1, Math.max(y2, maxY));

        // Time-based mode measures the span in chart time. For example, begin 1000, middle 1600,
        // end 2000 and coefficient 0.5 put the level at 2000 + 600 × 0.5 = 2300, which the long
        // cast truncates before it is converted back to x.
        if (isTimeBasedCalculation()) {
            ChartingPoint chpBegin;
            ChartingPoint chpMiddle;
            ChartingPoint chpEnd;
            // During modification the stored chart points are stale, so they are derived again
            // from the preview screen points.
            if (isModificate) {
                chpBegin = DrawingUtil.translatePoint(getBasedOn(), context, beginP);
                chpMiddle = DrawingUtil.translatePoint(getBasedOn(), context, middleP);
                chpEnd = DrawingUtil.translatePoint(getBasedOn(), context, endP);
            } else {
                chpBegin = begin;
                chpMiddle = middle;
                chpEnd = end;
            }

            long trendWidth = chpMiddle.getTime() - chpBegin.getTime();
            for (int i = 0; i < getCurves().length; i++) {
                long timeX2 = (long) (chpEnd.getTime() + trendWidth * getCurves()[i].getKoeff());
                timeLevels[i] = timeX2;
                int x2 = DrawingUtil.translateTimeBack(context, timeX2);
                minX = Math.min(minX, x2);
                maxX = Math.max(maxX, x2);
                res[i + getTrendLineCount()] = new Line2D.Double(x2, y1, x2, y2);
            }
        } else {
            // Pixel mode measures the span in screen x, and each level's time is read back from
            // its x.
            double trendWidth = middleP.getX() - beginP.getX();
            for (int i = 0; i < getCurves().length; i++) {
                double x2 = endP.getX() + trendWidth * getCurves()[i].getKoeff();
                timeLevels[i] = DrawingUtil.getTime(context, x2);
                minX = Math.min(minX, x2);
                maxX = Math.max(maxX, x2);
                res[i + getTrendLineCount()] = new Line2D.Double(x2, y1, x2, y2);
            }
        }
        // The bounds cover the three points, the vertical line range and every level x, padded by
        // 4 px on each side.
        bounds = new Rectangle((int) (minX - 4), (int) (minY - 4),
            (int) (maxX - minX) + 8, (int) (maxY - minY) + 8);

        return res;
    }

    @Override
    protected boolean isTrendLine(int i) {
        return i == 0 || i == 1;
    }

    @Override
    protected int getTrendLineCount() {
        return 2;
    }

    @Override
    protected Color getTrendLineColor(int i) {
        // Any index other than 0 takes the extension curve's colour, and index 0 falls back to the
        // inherited trend colour.
        return i != 0 ? extensionCurve.getColor(context) : super.getTrendLineColor(i);
    }

    @Override
    protected BasicStroke getTrendLineStroke(boolean highlighted, int i) {
        // The stroke follows the same index split as getTrendLineColor.
        return i != 0 ? extensionCurve.getStroke(highlighted) : super.getTrendLineStroke(highlighted, i);
    }

    /**
     * Empty and hidden from the parameter UI: levels here are always measured from end, as
     * calculateLines does, so the inherited option is ignored.
     */
    @Override
    @ParameterMode(isHide = true)
    public void setStartLevelsFromBeginPoint(boolean startLevelsFromBeginPoint) {}

    @CanBeDefault
    public Curve getExtensionCurve() {
        return extensionCurve;
    }

    @ParameterMode(getTitleKey = "Extension curve")
    public void setExtensionCurve(Curve extensionCurve) {
        this.extensionCurve = extensionCurve;
    }

    @ParameterMode(order = 2)
    public ChartingPoint getMiddle() {
        return middle;
    }

    @ParameterMode(getTitleKey = "Middle")
    public void setMiddle(ChartingPoint middle) {
        this.middle = middle;
    }

    /**
     * Returns false until all three points are defined; otherwise it hit-tests the key-point box
     * around each point's screen position.
     */
    @Override
    public boolean isOverActivePoint(Point point) {
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end) || ChartingPoint.isUndefined(middle))
            return false;
        YAxisModel yModel = getBasedOn().getYModel();
        Point beginP = DrawingUtil.translatePointBack(context, yModel, begin);
        Point middleP = DrawingUtil.translatePointBack(context, yModel, middle);
        Point endP = DrawingUtil.translatePointBack(context, yModel, end);
        return DrawingUtil.getKeyPointBounds(beginP).contains(point)
            || DrawingUtil.getKeyPointBounds(middleP).contains(point)
            || DrawingUtil.getKeyPointBounds(endP).contains(point);
    }

    /**
     * Adds middle to the inherited tooltip point collection; createTooltip reads formatted entries
     * 0, 1 and 2 as begin, middle and end.
     */
    @Override
    protected void addTooltipMiddleChartingPoints(Collection<ChartingPoint> chartingPoints) {
        chartingPoints.add(middle);
    }

    @Override
    protected String createTooltip(int i) {
        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(takeTooltipChartingPoints(), context);
        String symbolName = context.getSymbolName();
        String drawingClass = DrawingStorage.getDrawingName(getClass());
        String startStr = ChartNumberFormatHelper.formatPrice(begin.getValue(), symbolName, context);
        String middleStr = ChartNumberFormatHelper.formatPrice(middle.getValue(), context.getSymbolName(), context);
        String endStr = ChartNumberFormatHelper.formatPrice(end.getValue(), symbolName, context);
        String tooltip;
        // Only level indices get a level caption; the two trend segments use the eight-field
        // template.
        if (!isTrendLine(i)) {
            String level = getFullLevelCaption(i);
            tooltip = String.format(TOOLTIP, drawingClass, getName(),
                startStr, formattedPoints[0], middleStr, formattedPoints[1],
                endStr, formattedPoints[2], level);
        } else {
            tooltip = String.format(TRENDLINE_TOOLTIP, drawingClass, getName(),
                startStr, formattedPoints[0], middleStr, formattedPoints[1],
                endStr, formattedPoints[2]);
        }
        return HtmlUtils.wrapHtml(tooltip);
    }
}
