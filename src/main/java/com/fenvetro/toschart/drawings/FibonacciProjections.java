/*
 * Draws a Fibonacci projection from three chart points: begin, middle and end. Two trend lines
 * join begin to middle and middle to end. One horizontal level per curve is set at the end price
 * plus the begin-to-middle price move times that curve's coefficient. Creation takes three clicks,
 * driven by the controller's modification point, which moves from begin to middle to end and then
 * to none. Painting, hit bounds, tooltips and dragging all rebuild the line array with
 * calculateLines. In that array indices 0 and 1 are the trend lines and the levels follow from
 * index 2.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.model.Utils;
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

public class FibonacciProjections extends FibonacciRetracements {
    /**
     * Tooltip arguments are the drawing name, the user name, then a price and a formatted point
     * for each of start, middle and end. Trend lines get this form, with no level.
     */
    private static final String TRENDLINE_TOOLTIP = LocalizerHook.getString_u(
            "toschart.drawings.FibonacciProjections.TrendLineTooltip",
            "%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>Middle: at %5$s on %6$s<br>End: at %7$s on %8$s");
    /**
     * Used for level lines; the ninth argument is the level caption.
     */
    private static final String TOOLTIP = LocalizerHook.getString_u(
            "toschart.drawings.FibonacciProjections.Tooltip",
            "%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>Middle: at %5$s on %6$s<br>End: at %7$s on %8$s<br>Level: %9$s");

    /**
     * Second anchor; it stays undefined until the second click of creation, and getBounds returns
     * null while it is.
     */
    protected ChartingPoint middle;
    /**
     * Supplies the colour and stroke of the middle-to-end trend line (index 1); index 0 uses the
     * inherited style.
     */
    private Curve extensionCurve;
    /**
     * When true, levels run to the panel edge on the side the first leg points to; when false,
     * they span one first-leg pixel length from end.
     */
    private boolean autoExtend = true;

    public FibonacciProjections() {
    }

    public FibonacciProjections(String uuid) {
        super(uuid);
    }

    @Override
    public void actualCreateDrawing(MouseEvent e) {
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, e.getPoint());

        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                modifyBeginPoint(snappedPoint);
                takeController().setModifyMiddlePoint();

                break;
            case MODIFY_MIDDLE_POINT:
                // The middle point is converted to chart coordinates here rather than through a
                // modify helper as begin and end are.
                setMiddle(DrawingUtil.translatePoint(getBasedOn(), context, snappedPoint));
                takeController().setModifyEndPoint();

                break;
            case MODIFY_END:
                modifyEndPoint(snappedPoint);

                // The cache is rebuilt from the stored chart points converted back to pixels, with
                // isModificate true, so levels use chart values recomputed from those pixels.
                setCurveCache(calculateLines(
                        DrawingUtil.translatePoint2DBack(context, getYAxis(), begin),
                        DrawingUtil.translatePoint2DBack(context, getYAxis(), middle),
                        DrawingUtil.translatePoint2DBack(context, getYAxis(), end), true));

                takeController().setModifyNonePoint();
        }
    }

    @Override
    protected ModifiablePaintableController.ModificationPoint getSecondModificationPoint() {
        return ModifiablePaintableController.ModificationPoint.MODIFY_MIDDLE_POINT;
    }

    @Override
    protected void paintModifyingObject(Graphics2D g, boolean selectEnds) {
        // Only endP starts as null, because the middle-point case may leave it unset.
        Point2D startP, middleP, endP = null;
        YAxisModel yModel = getBasedOn().getYModel();

        Point relativePoint = getRelativeMousePoint();
        if (relativePoint == SubgraphMouseData.NO_POINT)
            return;

        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, relativePoint);

        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                startP = snappedPoint;
                middleP = DrawingUtil.translatePoint2DBack(context, yModel, middle);
                endP = DrawingUtil.translatePoint2DBack(context, yModel, end);
                break;
            case MODIFY_MIDDLE_POINT:
                startP = DrawingUtil.translatePoint2DBack(context, yModel, begin);
                middleP = snappedPoint;
                // During creation end is still undefined while the middle is placed, so endP stays
                // null and calculateLines draws only the single begin-to-cursor leg.
                if (!ChartingPoint.isUndefined(end))
                    endP = DrawingUtil.translatePoint2DBack(context, yModel, end);
                break;
            case MODIFY_END:
                startP = DrawingUtil.translatePoint2DBack(context, yModel, begin);
                middleP = DrawingUtil.translatePoint2DBack(context, yModel, middle);
                endP = snappedPoint;
                break;
            case MODIFY_CENTER:
                // All three anchors move together; index order 0, 1, 2 matches begin, middle, end.
                Point2D[] translated = calculateDraggedPoints(
                        relativePoint, false, new ChartingPoint[] {begin, middle, end});
                startP = translated[0];
                middleP = translated[1];
                endP = translated[2];
                break;
            default:
                // No anchor is being modified, so nothing is drawn here.
                return;
        }

        setCurveCache(calculateLines(startP, middleP, endP, true));
        paintLines(g, getCurveCache(), selectEnds, false);
    }

    @Override
    public void startModification(MouseEvent e) {
        final Point relative_event_point = e.getPoint();
        final YAxisModel yModel = getBasedOn().getYModel();
        final Rectangle beginRect = DrawingUtil.getKeyPointBounds(
                DrawingUtil.translatePointBack(context, yModel, begin));
        Rectangle middleRect = DrawingUtil.getKeyPointBounds(
                DrawingUtil.translatePointBack(context, yModel, middle));
        Rectangle endRect = DrawingUtil.getKeyPointBounds(
                DrawingUtil.translatePointBack(context, yModel, end));

        if (e.getID() == MouseEvent.MOUSE_PRESSED && beginRect.contains(relative_event_point)) {
            takeController().setModifyBeginPoint();
            takeController().setModificationDrawingMode();
        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && endRect.contains(relative_event_point)) {
            takeController().setModifyEndPoint();
            takeController().setModificationDrawingMode();
        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && middleRect.contains(relative_event_point)) {
            takeController().setModifyMiddlePoint();
            takeController().setModificationDrawingMode();
        } else if (isMouseOver(e.getPoint(), yModel, getIndicatorPanel())) {
            setDragPoint(relative_event_point);
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                takeController().setModifyCenterPoint();
                takeController().setModificationDrawingMode();
            }
        }
    }

    @Override
    public void finishModification(MouseEvent e) {
        Point relativePoint = e.getPoint();

        if (getIndicatorPanel().contains(e.getPoint())) {
            ChartingPoint newBegin = null;
            ChartingPoint newMiddle = null;
            ChartingPoint newEnd = null;

            switch (takeController().takeModificationPoint()) {
                case MODIFY_BEGIN:
                    // Only the moved anchor is snapped and translated; the other two keep their
                    // stored chart points.
                    newBegin = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, relativePoint);
                    newMiddle = this.middle;
                    newEnd = this.end;
                    break;
                case MODIFY_MIDDLE_POINT:
                    newBegin = this.begin;
                    newMiddle = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, relativePoint);
                    newEnd = this.end;
                    break;
                case MODIFY_END:
                    newBegin = this.begin;
                    newMiddle = this.middle;
                    newEnd = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, relativePoint);
                    break;
                case MODIFY_CENTER:
                    Point2D[] translated = calculateDraggedPoints(
                            relativePoint, false, new ChartingPoint[] {begin, middle, end});
                    newBegin = DrawingUtil.translatePoint(getBasedOn(), context, translated[0]);
                    newMiddle = DrawingUtil.translatePoint(getBasedOn(), context, translated[1]);
                    newEnd = DrawingUtil.translatePoint(getBasedOn(), context, translated[2]);
            }

            setBegin(newBegin);
            setMiddle(newMiddle);
            setEnd(newEnd);
        }

        takeController().setModifyNonePoint();
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (!(drawing instanceof FibonacciProjections)) {
            return;
        }
        FibonacciProjections projections = (FibonacciProjections) drawing;
        // A new Curve is built from the source's extension curve, while the middle ChartingPoint
        // reference is assigned directly.
        extensionCurve = projections.extensionCurve == null ? null : new Curve(projections.extensionCurve);
        middle = projections.middle;
        autoExtend = projections.autoExtend;
    }

    @Override
    public void initDefaults() {
        super.initDefaults();

        // With no stored default for this class, the method returns before resetting the
        // controller, so the modification point is left as it was.
        FibonacciProjections defaultDrawing =
                (FibonacciProjections) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null) {
            return;
        }

        extensionCurve = defaultDrawing.getExtensionCurve() == null ? null : new Curve(defaultDrawing.getExtensionCurve());
        autoExtend = defaultDrawing.isAutoExtend();

        // The next creation then starts at the begin anchor.
        takeController().setModifyBeginPoint();
    }

    /**
     * With no endP, the result is a single line from beginP to nextP. Otherwise it has two trend
     * lines plus one level per curve, and priceLevels is reallocated to match. When isModificate
     * is true, chart values come from translating the given pixels; otherwise the stored begin,
     * middle and end are used.
     */
    protected Line2D[] calculateLines(Point2D beginP, Point2D nextP, Point2D endP, boolean isModificate) {
        IndicatorPanel host = getIndicatorPanel();
        Line2D[] res;
        if (endP != null) {
            res = new Line2D[getCurves().length + getTrendLineCount()];
            res[0] = new Line2D.Double(beginP, nextP);
            res[1] = new Line2D.Double(nextP, endP);
            priceLevels = new double[getCurves().length];
            ChartingPoint chpBegin;
            ChartingPoint chpMid;
            ChartingPoint chpEnd;

            if (isModificate) {
                chpBegin = DrawingUtil.translatePoint(getBasedOn(), context, beginP);
                chpMid = DrawingUtil.translatePoint(getBasedOn(), context, nextP);
                chpEnd = DrawingUtil.translatePoint(getBasedOn(), context, endP);
            } else {
                chpBegin = begin;
                chpMid = middle;
                chpEnd = end;
            }

            // Signed price move of the first leg. Example: begin 100 and middle 110 give 10. With
            // end 105 and coefficient 0.618 the level is 105 + 6.18 = 111.18, and coefficient 1
            // gives 115.
            double priceHigh = chpMid.getValue() - chpBegin.getValue();
            // Panel width plus the base model's average step, so auto-extended levels reach past
            // the right edge.
            int clipWidth = host.getWidth() + (int) context.getBaseModel().getAverageStep();
            // Euclidean pixel length of the begin-to-middle leg. Example: dx 30 and dy 40 give 50.
            // It is reused as a horizontal span for non-extended levels.
            double lineWidth = Math.sqrt(sqr(nextP.getX() - beginP.getX()) + sqr(nextP.getY() - beginP.getY()));
            double startX;
            double endX;
            // If the first leg runs rightward, levels start at end and extend right. Otherwise
            // they end at end and extend left, to x = 0 when auto-extend is on. Equal x values
            // take the leftward branch.
            if (beginP.getX() < nextP.getX()) {
                startX = endP.getX();
                endX = autoExtend ? clipWidth : endP.getX() + lineWidth;
            } else {
                startX = autoExtend ? 0 : endP.getX() - lineWidth;
                endX = endP.getX();
            }
            makeLines(startX, endX, chpEnd, priceHigh, res);
        } else {
            res = new Line2D[]{new Line2D.Double(beginP.getX(), beginP.getY(), nextP.getX(), nextP.getY())};
        }

        return res;
    }

    /**
     * Fills res from index getTrendLineCount(), writing each level's price into priceLevels. Each
     * price is converted to a pixel y at the end point's time, and all levels share the same
     * startX and endX.
     */
    protected void makeLines(double startX, double endX, ChartingPoint chartingPointEnd, double priceHigh, Line2D... res) {
        for (int i = 0; i < getCurves().length; i++) {
            priceLevels[i] = chartingPointEnd.getValue() + priceHigh * getCurves()[i].getKoeff();
            Point point = DrawingUtil.translatePointBack(context,
                    getBasedOn().getYModel(), new ChartingPoint(chartingPointEnd.getTime(), priceLevels[i]));
            res[i + getTrendLineCount()] = new Line2D.Double(startX, point.getY(), endX, point.getY());
        }
    }

    @Override
    protected void paintObject(Graphics2D g, boolean select_ends, boolean highlighted) {
        final YAxisModel y_model = getBasedOn().getYModel();
        setCurveCache(calculateLines(
                DrawingUtil.translatePoint2DBack(context, y_model, begin),
                DrawingUtil.translatePoint2DBack(context, y_model, middle),
                DrawingUtil.translatePoint2DBack(context, y_model, end), false));
        paintLines(g, getCurveCache(), select_ends, highlighted);
    }

    @Override
    protected Rectangle getBounds() {
        if (ChartingPoint.isUndefined(middle)) {
            return null;
        } else {
            return super.getBounds();
        }
    }

    @Override
    protected int getMinX(Line2D... lines) {
        // lines[2] is the first level, read only when any level exists. The 8-pixel margin widens
        // the bounds past the drawn lines.
        double minX = Utils.min(lines[0].getX1(), lines[0].getX2());

        minX = Utils.min(Utils.min(lines[1].getX1(), lines[1].getX2()), minX);
        if (lines.length > getTrendLineCount()) {
            minX = Utils.min(Utils.min(lines[2].getX1(), lines[2].getX2()), minX);
        }

        return Utils.round(minX - 8);
    }

    @Override
    protected int getMinY(Line2D... lines) {
        double minY = Utils.min(lines[0].getY1(), lines[0].getY2());

        minY = Utils.min(Utils.min(lines[1].getY1(), lines[1].getY2()), minY);

        // Levels add their topmost y via findUpmostY, so bounds cover every level and not just the
        // first.
        minY = Utils.min((findUpmostY(lines)), minY);

        return Utils.round(minY - 8);
    }

    @Override
    protected int getMaxX(Line2D... lines) {
        double maxX = Utils.max(lines[0].getX1(), lines[0].getX2());

        maxX = Utils.max(Utils.max(lines[1].getX1(), lines[1].getX2()), maxX);

        if (lines.length > getTrendLineCount()) {
            // Index getTrendLineCount() is the first level; all levels share startX and endX, so
            // one is enough for x.
            maxX = Utils.max(Utils.max(lines[getTrendLineCount()].getX1(), lines[getTrendLineCount()].getX2()), maxX);
        }

        return Utils.round(maxX + 8);
    }

    @Override
    protected int getMaxY(Line2D... lines) {
        double maxY = Utils.max(lines[0].getY1(), lines[0].getY2());

        maxY = Utils.max(Utils.max(lines[1].getY1(), lines[1].getY2()), maxY);

        maxY = Utils.max((findDownmostY(lines)), maxY);

        return Utils.round(maxY + 8);
    }

    @Override
    public boolean isOverActivePoint(Point point) {
        // Handles are active only after all three anchors are defined.
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end) || ChartingPoint.isUndefined(middle))
            return false;

        final YAxisModel yModel = getBasedOn().getYModel();
        Point beginP = DrawingUtil.translatePointBack(context, yModel, begin);
        Point middleP = DrawingUtil.translatePointBack(context, yModel, middle);
        Point endP = DrawingUtil.translatePointBack(context, yModel, end);

        return DrawingUtil.getKeyPointBounds(beginP).contains(point) ||
                DrawingUtil.getKeyPointBounds(middleP).contains(point) ||
                DrawingUtil.getKeyPointBounds(endP).contains(point);
    }

    @Override
    protected String createTooltip(int i) {
        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[] {begin, middle, end}, context);
        String symbolName = context.getSymbolName();
        String drawingClass = DrawingStorage.getDrawingName(getClass());
        String startStr = ChartNumberFormatHelper.formatPrice(begin.getValue(), symbolName, context);
        String middleStr = ChartNumberFormatHelper.formatPrice(middle.getValue(), symbolName, context);
        String endStr = ChartNumberFormatHelper.formatPrice(end.getValue(), symbolName, context);

        String tooltip;
        if (!isTrendLine(i)) {
            String level = getFullLevelCaption(i);
            tooltip = String.format(TOOLTIP, drawingClass, getName(),
                    startStr, formattedPoints[0],
                    middleStr, formattedPoints[1],
                    endStr, formattedPoints[2], level);
        } else {
            tooltip = String.format(TRENDLINE_TOOLTIP, drawingClass, getName(),
                    startStr, formattedPoints[0],
                    middleStr, formattedPoints[1],
                    endStr, formattedPoints[2]);
        }
        return HtmlUtils.wrapHtml(tooltip);
    }

    @Override
    protected double getPriceValue(double coeff, double priceLevel, boolean selectEnds) {
        // For the zero-coefficient level, outside end selection, the end point's own value is
        // reported instead of the computed level.
        return !selectEnds && coeff == 0.d && !ChartingPoint.isUndefined(end) ? end.getValue() : priceLevel;
    }

    @Override
    protected boolean isTrendLine(int i) {
        return (i == 0) || (i == 1);
    }

    @Override
    protected int getTrendLineCount() {
        return 2;
    }

    @Override
    protected LinesGroupDrawing.Direction getLinesDirection(Line2D line) {
        // A positive pixel difference y2 - y1 gives BOTTOM_UP; zero or negative gives TOP_DOWN.
        return line.getY2() - line.getY1() > 0 ? LinesGroupDrawing.Direction.BOTTOM_UP : LinesGroupDrawing.Direction.TOP_DOWN;
    }

    @Override
    protected Color getTrendLineColor(int i) {
        if (i == 0) {
            return super.getTrendLineColor(0);
        } else {
            // Index 1 is the middle-to-end leg and takes the extension curve's colour.
            return extensionCurve.getColor(context);
        }
    }

    @Override
    protected BasicStroke getTrendLineStroke(boolean highlighted, int i) {
        if (i == 0) {
            return super.getTrendLineStroke(highlighted, 0);
        } else {
            return extensionCurve.getStroke(highlighted);
        }
    }

    @ParameterMode(order = 2)
    public ChartingPoint getMiddle() {
        return middle;
    }

    @ParameterMode(getTitleKey = "Middle")
    public void setMiddle(ChartingPoint middle) {
        this.middle = middle;
    }

    @CanBeDefault
    public Curve getExtensionCurve() {
        return extensionCurve;
    }

    @ParameterMode(getTitleKey = "Extension curve")
    public void setExtensionCurve(Curve extensionCurve) {
        this.extensionCurve = extensionCurve;
    }

    @ParameterMode(order = 1, keyTrue = "On", keyFalse = "Off")
    public boolean isAutoExtend() {
        return autoExtend;
    }

    @ParameterMode(getTitleKey = "Extension:")
    public void setAutoExtend(boolean autoExtend) {
        this.autoExtend = autoExtend;
    }

    @ParameterMode(isHide = true)
    @Override
    public void setLeftRay(boolean leftRay) {
        // Both ray setters write the single autoExtend flag, so setting either side changes both.
        setAutoExtend(leftRay);
    }

    @ParameterMode(isHide = true)
    @Override
    public void setRightRay(boolean rightRay) {
        setAutoExtend(rightRay);
    }

    @Override
    public boolean isLeftRay() {
        // Reports a left ray only when extension is on and the first leg runs backward in time.
        return isAutoExtend() && supportLeftRay();
    }

    @CanBeDefault
    @Override
    public boolean isRightRay() {
        return isAutoExtend() && supportRightRay();
    }

    @Override
    public boolean supportRightRay() {
        // Right rays apply when begin is earlier than middle. Equal times support neither side,
        // and undefined anchors return false.
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(middle))
            return false;
        return begin.getTime() < middle.getTime();
    }

    @Override
    public boolean supportLeftRay() {
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(middle))
            return false;
        return begin.getTime() > middle.getTime();
    }

    private static double sqr(double value) {
        return value * value;
    }
}
