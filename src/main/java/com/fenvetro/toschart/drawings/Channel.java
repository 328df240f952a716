/*
 * Draws and edits a channel: a base line through two chart points, a parallel line shifted by a
 * price height, and one extra line per Fibonacci level at height times that level's coefficient. A
 * new channel takes three clicks in actualCreateDrawing: begin, then end, then height. To edit
 * one, startModification picks a handle from the mouse press, paintModifyingObject previews the
 * change in pixels, and finishModification converts the result back to chart points. Every paint
 * refreshes currentBegin, currentEnd and labelsData, which the label box and status string read.
 * isMouseOver records which line is under the mouse in selectedLineIndex, and alert creation uses
 * that index.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.core.ActiveDrawingManager;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.RepaintLayer;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOrientation;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOwner;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxPosition;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxShowing;
import com.fenvetro.toschart.drawings.labelbox.LinearDrawingLabelBoxHelper;
import com.fenvetro.toschart.drawings.labels.ChannelLabelCalculator;
import com.fenvetro.toschart.drawings.labels.DrawingLabelFormat;
import com.fenvetro.toschart.drawings.labels.DrawingParameter;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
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
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Graphical representation of channel object, which consists of two lines: base line and parallel line,
 * plus optional Fibonacci level lines between them.
 * <b>Channel</b>
 */

public class Channel extends Drawing implements HorizontalRaysActionsExecutor, LabelBoxOwner, LinearDrawing {

    /**
     * Dashed stroke, one pixel on and one off, used only for the vertical guide that paintLines
     * draws while the height handle is dragged.
     */
    private static final Stroke HEIGHT_LINE_STYLE = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
        1, new float[]{1}, 0);

    /**
     * Status-string parameters shown while the height handle is dragged; the other handles show
     * the general line parameters instead.
     */
    private static final DrawingParameter[] ONLY_HEIGHT_PARAMS = { DrawingParameter.HEIGHT, DrawingParameter.PERCENT_HEIGHT };

    /**
     * Parameters that getLabelBoxLabels formats from labelsData for the label box, in this order.
     */
    private static final DrawingParameter[] LABEL_BOX_PARAMS = {
        DrawingParameter.DAYS,
        DrawingParameter.HOURS,
        DrawingParameter.MINUTES,
        DrawingParameter.BARS,
        DrawingParameter.PERCENT_CHANGE,
        DrawingParameter.CHANGE,
        DrawingParameter.ANGLE,
        DrawingParameter.HEIGHT,
        DrawingParameter.PERCENT_HEIGHT
    };

    /**
     * Marker for selectedLineIndex when no line is hovered; real indices are 0 for the base line,
     * 1 for the parallel line and 2 plus i for Fibonacci curve i.
     */
    private static final int NONE_SELECTED = -1;

    /**
     * Format arguments in order: drawing type name, drawing name, begin value, formatted begin
     * time, end value, formatted end time and height.
     */
    private static final String TOOLTIP = LocalizerHook.getString_u("toschart.drawings.Channel.Tooltip",
        "<html>%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>End: at %5$s on %6$s<br>Height: %7$s</html>");
    /**
     * Same as the line tooltip plus an eighth argument, the name of the Fibonacci curve under the
     * mouse.
     */
    private static final String LEVEL_TOOLTIP = LocalizerHook.getString_u("toschart.drawings.Channel.LevelTooltip",
        "<html>%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>End: at %5$s on %6$s<br>Height: %7$s<br>Level: %8$s</html>");
    private static final String REDRAW_AS_CHANNEL = LocalizerHook.getString_u("toschart.drawings.Channel.RedrawAsChannel", "Redraw as Channel");

    /**
     * Curve names that getAlertData reports for the base line and the parallel line.
     */
    private static final String BASE_LINE_0 = LocalizerHook.getString_u("toschart.drawings.Channel.BaseLine0", "Base Line 0");
    private static final String BASE_LINE_1 = LocalizerHook.getString_u("toschart.drawings.Channel.BaseLine1", "Base Line 1");

    /**
     * Style of the two main lines; each Fibonacci line has its own style in curves.
     */
    private Curve curve;
    /**
     * One entry per Fibonacci level; calcLines iterates over it, so it must be set before any
     * lines are computed.
     */
    private FibonacciCurve[] curves;
    private ChartingPoint begin;
    private ChartingPoint end;
    /**
     * Offset of the parallel line from the base line in price units, not pixels; it may be
     * negative, and the y model converts it to pixels on each paint.
     */
    private double height;
    private boolean leftRay;
    private boolean rightRay;
    /**
     * True when the channel replaces a trend line; cancelling creation then rolls back the
     * compound edit that removed that trend line.
     */
    private boolean isRedrawedFromTrendline;
    /**
     * Set by isMouseOver and read when an alert is built, so it reflects the last hover test.
     */
    private int selectedLineIndex = NONE_SELECTED;

    /**
     * Points shown by the last paint or preview; during a drag they hold the previewed positions
     * rather than begin and end.
     */
    private ChartingPoint currentBegin = new ChartingPoint();
    private ChartingPoint currentEnd = new ChartingPoint();

    private LabelBoxPosition labelBoxPosition;
    private LabelBoxShowing labelBoxShowing;
    /**
     * Starts empty, so labels have no data until the first paint or preview fills the map.
     */
    private Map<DrawingParameter, String> labelsData = Collections.emptyMap();

    public Channel() {
    }

    public Channel(String uuid) {
        super(uuid);
    }

    @Override
    protected void paintObject(Graphics2D g, boolean select_ends, boolean highlighted) {

        // Converts begin, end and the height handle to pixels so the channel can be drawn in
        // screen space.
        YAxisModel y_model = getBasedOn().getYModel();

        // begin point in pixels
        Point2D begPoint = DrawingUtil.translatePoint2DBack(context, y_model, begin);
        Point2D endPoint = DrawingUtil.translatePoint2DBack(context, y_model, end);
        // height point
        ChartingPoint heightPoint = new ChartingPoint(begin.getTime(), begin.getValue() + getHeight());
        // calculate height in pixels (it is simpler to calculate it in pixels)
        double height = DrawingUtil.translatePoint2DBack(context, y_model, heightPoint).getY() - begPoint.getY();

        // Passes no mouse point, so the dashed height guide is never drawn for a channel at rest.
        paintLines(g, begPoint, endPoint, height, null, select_ends, highlighted);

        // Record the points just painted so the label calculator and label box work from the same
        // positions.
        currentBegin = begin;
        currentEnd = end;
        labelsData = ChannelLabelCalculator.INSTANCE.calculate(context, y_model, getCurrentBeginPoint(), getCurrentEndPoint(), heightPoint);
    }

    protected void paintLines(Graphics2D g2, Point2D begin, Point2D end, double height, Point2D mouse_point,
                              boolean select_ends, boolean highlighted) {

        // Works on a copy so the color, stroke and antialiasing changes below do not leak to the
        // caller; the copy is disposed at the end.
        g2 = (Graphics2D) g2.create();
        GraphicsUtils.enableAntialiasing(g2);

        Color modificationColor = context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor();

        g2.setColor(takeController().isPassiveMode() ? getCurve().getColor(context) : modificationColor);
        g2.setStroke(getCurve().getStroke(highlighted));

        // extend over edges by average time step
        int clipWidth = g2.getClipBounds().width + (int) context.getBaseModel().getAverageStep();

        Line2D[] lines = calcLines(begin, end, height, clipWidth, g2.getClipBounds().height);

        for (int i = 0; i < lines.length; i++) {
            Line2D line = lines[i];
            double x1 = line.getX1();
            double y1 = line.getY1();
            double x2 = line.getX2();
            double y2 = line.getY2();

            // The first two entries are the main lines; entry i from 2 on maps to Fibonacci curve
            // i - 2.
            if (i < 2) { // main lines
                g2.setColor(takeController().isPassiveMode() ? getCurve().getColor(context) : modificationColor);
                g2.setStroke(curve.getStroke(highlighted));
                PaintingUtils.fastDrawLine(g2, x1, y1, x2, y2);
            } else if (height != 0 && !getCurves()[i - 2].isHidden()) { // fib lines
                g2.setColor(takeController().isPassiveMode() ? getCurves()[i - 2].getColor(context) : modificationColor);
                g2.setStroke(getCurves()[i - 2].getStroke(highlighted));
                PaintingUtils.fastDrawLine(g2, x1, y1, x2, y2);
            }
        }

        /*
         * Paint the key points.
         */
        double beginX = begin.getX();
        double beginY = begin.getY();

        // Key points (begin, end and the height handle at begin x) are drawn during creation or
        // when the ends are selected.
        ModifiablePaintableController.ModificationPoint modPoint = takeController().takeModificationPoint();
        if (takeController().isCreationMode() || select_ends) {
            DrawingUtil.drawKeyPoint(g2, begin);
            DrawingUtil.drawKeyPoint(g2, end);
            // During a height-drag preview the mouse point stands for the height handle, so the
            // usual handle above begin is not drawn.
            if (mouse_point == null || modPoint != ModifiablePaintableController.ModificationPoint.MODIFY_HEIGHT) {
                DrawingUtil.drawKeyPoint(g2, beginX, beginY + height);
            }
        }
        // While the height is being dragged, draw a dashed vertical segment from the base line
        // under the mouse up to the parallel line. The base-line y at the mouse x comes from the
        // slope, used as dy per dx. With slope -1, begin (100, 200) and mouse x 150, the segment
        // starts at y 150.
        if (mouse_point != null && modPoint == ModifiablePaintableController.ModificationPoint.MODIFY_HEIGHT) {
            g2.setStroke(HEIGHT_LINE_STYLE);
            double x = mouse_point.getX();
            double y = DrawingUtil.calculateSlope(begin, end) * (x - begin.getX()) + begin.getY();
            PaintingUtils.fastDrawLine(g2, x, y, x, y + height);
            DrawingUtil.drawKeyPoint(g2, mouse_point);
        }

        g2.dispose();
    }

    @Override
    protected void paintModifyingObject(Graphics2D g, boolean select_ends) {

        // Nothing is previewed while the mouse has no position in the subgraph.
        Point relativePoint = getRelativeMousePoint();
        if (relativePoint == SubgraphMouseData.NO_POINT) {
            return;
        }

        // Snapping is applied to the preview so it matches the point that finishModification will
        // store.
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, relativePoint);
        YAxisModel y_model = getBasedOn().getYModel();
        Point2D begPoint, endPoint;
        double height;
        ModifiablePaintableController.ModificationPoint modificationPoint = takeController().takeModificationPoint();
        switch (modificationPoint) {
            // Dragging begin keeps the end where it is. The preview is skipped when the mouse x
            // equals the end x, because a vertical base line has no slope.
            case MODIFY_BEGIN:
                begPoint = snappedPoint;
                endPoint = DrawingUtil.translatePoint2DBack(context, y_model, end);
                if (TosMath.isZero(endPoint.getX() - relativePoint.getX()))
                    return;
                // The pixel height is recomputed from the stored price height at the new begin's
                // price, so the channel keeps its price height as begin moves.
                height = y_model.calcCoordByValue(y_model.calcValueByCoord(begPoint.getY()) + getHeight()) - begPoint.getY();
                break;
            case MODIFY_END:
                begPoint = DrawingUtil.translatePoint2DBack(context, y_model, begin);
                endPoint = snappedPoint;
                if (TosMath.isZero(begPoint.getX() - relativePoint.getX()))
                    return;
                // During creation the second click only fixes the end, so the preview shows a bare
                // base line with zero height.
                height = takeController().isCreationMode() ? 0 : convertHeight();
                break;
            // The mouse x is projected onto the base line, and the height is the mouse y minus
            // that projection. If the mouse is beyond either end, that end moves to the
            // projection, since left and right refer to begPoint and endPoint. Example: left (100,
            // 300), right (200, 200), mouse (250, 120) give startY 150 and height -30, and right
            // moves to (250, 150).
            case MODIFY_HEIGHT:
                begPoint = DrawingUtil.translatePoint2DBack(context, y_model, begin);
                endPoint = DrawingUtil.translatePoint2DBack(context, y_model, end);
                boolean pointsInOrder = begPoint.getX() < endPoint.getX();
                Point2D left = pointsInOrder ? begPoint : endPoint;
                Point2D right = pointsInOrder ? endPoint : begPoint;
                double slope = DrawingUtil.calculateSlope(left, right);
                double startY = left.getY() + (snappedPoint.getX() - left.getX()) * slope;
                double startX = snappedPoint.getX();
                Point2D newSnapped = new Point2D.Double(startX, startY);
                height = snappedPoint.getY() - newSnapped.getY();
                if (startX > right.getX()) {
                    right.setLocation(newSnapped);
                } else if (startX < left.getX()) {
                    left.setLocation(newSnapped);
                }
                break;
            // A body drag moves all three points by the mouse offset; the new height is the pixel
            // distance from the dragged begin to the dragged handle.
            case MODIFY_CENTER:
                Point2D[] points = calculateDraggedPoints(relativePoint, false, new ChartingPoint[]{begin, end, getThirdPoint()});
                begPoint = points[0];
                endPoint = points[1];
                height = points[2].getY() - points[0].getY();
                break;
            default:
                return;
        }

        // Convert the preview back to chart points so the labels describe what the user would get
        // on release.
        currentBegin = DrawingUtil.translatePoint(getBasedOn(), context, begPoint);
        currentEnd = DrawingUtil.translatePoint(getBasedOn(), context, endPoint);
        Point2D.Double heightPoint = new Point2D.Double(begPoint.getX(), begPoint.getY() + height);
        ChartingPoint currentHeight = DrawingUtil.translatePoint(getBasedOn(), context, heightPoint);
        labelsData = ChannelLabelCalculator.INSTANCE.calculate(context, y_model, getCurrentBeginPoint(), getCurrentEndPoint(), currentHeight);
        DrawingParameter[] params = modificationPoint == ModifiablePaintableController.ModificationPoint.MODIFY_HEIGHT ?
            ONLY_HEIGHT_PARAMS : DrawingUtil.STATUS_STRING_LINE_PARAMS;
        String[] labelDescriptions = DrawingUtil.formatLabels(labelsData, DrawingLabelFormat.STATUS_STRING, params);
        assignCachedLabel(labelDescriptions);

        // Draw the preview with the snapped mouse point, which the height guide needs, and without
        // highlight.
        paintLines(g, begPoint, endPoint, height, snappedPoint, select_ends, false);
    }

    /**
     * Each click advances one step: begin, then end, then height. The controller's modification
     * point records which step is next.
     */
    @Override
    protected void actualCreateDrawing(MouseEvent e) {

        Point relativePoint = e.getPoint();
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, relativePoint);
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                // The first click fixes begin, moves the drawing into the active layer and waits
                // for the end point.
                setBegin(DrawingUtil.translatePoint(getBasedOn(), context, snappedPoint));

                Drawing drawing = context.getActiveDrawing() == null ? this : context.getActiveDrawing();
                DrawingController.moveFromSubGraphToActiveLayer(context, this, drawing, this);
                takeController().setModifyEndPoint();
                break;
            case MODIFY_END:
                setEnd(DrawingUtil.translatePoint(getBasedOn(), context, snappedPoint));
                takeController().setModifyHeightPoint();
                // An end with the same time as begin would make a vertical base line, so creation
                // is abandoned and the drawing removed.
                if (end.getTime() == begin.getTime()) {
                    // Creation finished with error
                    // The line will be deleted
                    context.removeActiveDrawing();
                    takeController().firePassivationEvent();
                }
                break;
            case MODIFY_HEIGHT:

                // The third click fixes the height and registers the finished drawing; any
                // compound edit opened by createChannelFromTrendLine closes here.
                setHeight(snappedPoint);
                context.addDrawing(this);
                if (context.getUndoManager().isCompoundEditOpened()) {
                    context.getUndoManager().closeCompoundEdit();
                }
                takeController().passivatePaintable();
                takeController().setModifyNonePoint();
        }
    }

    @Override
    protected boolean creationShouldBeAborted(MouseEvent e) {
        // A second click within 4 pixels of begin aborts creation, since it would give a
        // degenerate base line.
        if (takeController().takeModificationPoint() == ModifiablePaintableController.ModificationPoint.MODIFY_END) {
            double distance = DrawingUtil.calculateDistance(context, getBasedOn(), begin, e.getPoint());
            if (distance < 4d) {
                return true;
            }
        }
        return false;
    }

    /**
     * A press inside a key-point box selects that handle, with begin checked first, then end, then
     * height. Anywhere else on the channel, the drag point is recorded, and only a press starts a
     * body drag.
     */
    @Override
    public void startModification(MouseEvent e) {
        Point relative_mouse_point = e.getPoint(); // relative to indicator panel

        Point2D[] points = getBasePoints();

        Line2D[] lines = calculateChannel();

        if (lines != null) {

            if (e.getID() == MouseEvent.MOUSE_PRESSED &&
                DrawingUtil.getKeyPointBounds(points[0]).contains(relative_mouse_point)) {
                takeController().setModifyBeginPoint();
                takeController().setModificationDrawingMode();
            } else if (e.getID() == MouseEvent.MOUSE_PRESSED &&
                DrawingUtil.getKeyPointBounds(points[1]).contains(relative_mouse_point)) {
                takeController().setModifyEndPoint();
                takeController().setModificationDrawingMode();
            } else if (e.getID() == MouseEvent.MOUSE_PRESSED &&
                DrawingUtil.getKeyPointBounds(points[2]).contains(relative_mouse_point)) {
                takeController().setModifyHeightPoint();
                takeController().setModificationDrawingMode();
            } else {
                // drag
                if (isMouseOver(e.getPoint(), getBasedOn().getYModel(), getIndicatorPanel())) {
                    setDragPoint(relative_mouse_point);
                    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                        takeController().setModifyCenterPoint();
                        takeController().setModificationDrawingMode();
                    }
                }
            }
        }
    }

    /**
     * Chart position of the height handle: begin time, begin value plus height.
     */
    private ChartingPoint getThirdPoint() {
        return new ChartingPoint(begin.getTime(), begin.getValue() + getHeight());
    }

    /**
     * Pixel points in a fixed order (begin, end, height handle); callers rely on these indices.
     */
    private Point2D[] getBasePoints() {
        YAxisModel y_model = getBasedOn().getYModel();
        Point2D[] points = new Point2D[3];
        points[0] = DrawingUtil.translatePoint2DBack(context, y_model, begin);
        points[1] = DrawingUtil.translatePoint2DBack(context, y_model, end);
        points[2] = DrawingUtil.translatePoint2DBack(context, y_model, getThirdPoint());
        return points;
    }

    /**
     * Changes are committed only if the mouse is released inside the indicator panel; otherwise
     * only the modification point is reset.
     */
    @Override
    public void finishModification(MouseEvent e) {
        Point relativePoint = e.getPoint();
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, relativePoint);
        if (getIndicatorPanel().contains(e.getPoint())) {
            YAxisModel y_model = getBasedOn().getYModel();
            // begin point in pixels
            Point2D new_begin = DrawingUtil.translatePoint2DBack(context, y_model, begin);
            // end point in pixels
            Point2D new_end = DrawingUtil.translatePoint2DBack(context, y_model, end);

            switch (takeController().takeModificationPoint()) {
                case MODIFY_BEGIN:
                    new_begin.setLocation(snappedPoint);
                    break;
                case MODIFY_END:
                    new_end.setLocation(snappedPoint);
                    // Rebuild the price height from the current pixel height measured at begin.
                    height = y_model.calcValueByCoord(convertHeight() + new_begin.getY()) - y_model.calcValueByCoord(new_begin.getY());
                    break;
                case MODIFY_HEIGHT:
                    // setHeight(Point2D) stores begin, end and height itself, so the shared commit
                    // code below is not needed.
                    setHeight(snappedPoint);
                    return;
                case MODIFY_CENTER:
                    // Only begin and end are dragged here; the price height stays as stored, so
                    // the channel keeps its price height.
                    Point2D[] points = calculateDraggedPoints(relativePoint, false, new ChartingPoint[]{begin, end});
                    new_begin = points[0];
                    new_end = points[1];
                    break;
            }
            // A result with begin and end at the same x would be vertical, so it is dropped and
            // the old points stay.
            if (TosMath.isZero(new_begin.getX() - new_end.getX())) {
                return;
            }
            setBegin(DrawingUtil.translatePoint(getBasedOn(), context, new_begin));
            setEnd(DrawingUtil.translatePoint(getBasedOn(), context, new_end));
        }
        takeController().setModifyNonePoint();

    }

    @Override
    public void copy(Drawing drawing) {

        // The base class copies its own state first; the rest applies only when the source is also
        // a channel.
        super.copy(drawing);
        if (!(drawing instanceof Channel))
            return;

        Channel channel = (Channel) drawing;

        // Points are copied rather than shared, so later edits to either channel do not affect the
        // other.
        begin = channel.begin == null ? null : channel.begin.copy();
        end = channel.end == null ? null : channel.end.copy();

        height = channel.height;

        curve = new Curve(channel.curve);

        isRedrawedFromTrendline = channel.isRedrawedFromTrendline;

        leftRay = channel.leftRay;
        rightRay = channel.rightRay;

        curves = copyCurves(channel.curves);
        // The copy starts with no hovered line, so alert creation stays off until isMouseOver hits
        // one of its lines.
        selectedLineIndex = NONE_SELECTED;
        labelBoxShowing = channel.getLabelBoxShowing();
        labelBoxPosition = channel.getLabelBoxPosition();

        // The handle being edited carries over from the source channel.
        takeController().assignModificationPoint(drawing.takeController().takeModificationPoint());
    }

    @Override
    public void initDefaults() {
        // Takes style settings from the default drawing registered for this class; with none
        // registered, the current settings stay.
        Channel defaultDrawing = (Channel) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null) {
            return;
        }
        curve = defaultDrawing.getCurve();
        leftRay = defaultDrawing.isLeftRay();
        rightRay = defaultDrawing.isRightRay();
        curves = defaultDrawing.getCurves();
        labelBoxShowing = defaultDrawing.getLabelBoxShowing();
        labelBoxPosition = defaultDrawing.getLabelBoxPosition();
    }

    @Override
    protected Rectangle getBounds() {
        // Bounds cover both the lines and the label box, so hit tests and repaints include the
        // label.
        Rectangle bounds = getDrawingBounds();
        bounds.add(LinearDrawingLabelBoxHelper.getLabelBoxBounds(context.getLookAndFeel(), this));
        return bounds;
    }

    private Rectangle getDrawingBounds() {
        // Without both points there is nothing to measure, so an empty rectangle is returned.
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end))
            return new Rectangle();

        // The bounds include every Fibonacci line, hidden or not, because calcLines always builds
        // all of them.
        Line2D[] lines = calculateChannel();
        int minX = DrawingUtil.getMinX(lines);
        int minY = DrawingUtil.getMinY(lines);
        int maxX = DrawingUtil.getMaxX(lines);
        int maxY = DrawingUtil.getMaxY(lines);

        return new Rectangle(minX, minY, Math.abs(minX - maxX), Math.abs(minY - maxY));
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel y_model, JComponent host) {
        // Clear the selection first so a miss never leaves a stale line index for alert creation.
        selectedLineIndex = NONE_SELECTED;
        // The bounds check rejects points far from the channel before any per-line distance is
        // computed.
        if (isHiddenZ() || !getBounds().contains(point)) {
            return false;
        }

        Line2D[] lines = calculateChannel();

        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[]{begin, end}, context);

        // check if point belongs to any of the lines
        for (int i = 0; i < lines.length; i++) {
            // Lines are tested in index order, so where lines overlap, the base line wins over the
            // parallel and Fibonacci lines.
            if (isMouseOverLine(lines, i, point)) {
                String drawingClass = DrawingStorage.getDrawingName(getClass());
                String startStr = ChartNumberFormatHelper.formatValue(begin.getValue(), this);
                String endStr = ChartNumberFormatHelper.formatValue(end.getValue(), this);
                String height = ChartNumberFormatHelper.formatValue(getHeight(), this);
                if (i >= 2) {
                    String curveName = getCurves()[i - 2].getCurveName();
                    assignTooltip(String.format(LEVEL_TOOLTIP, drawingClass, getName(), startStr, formattedPoints[0], endStr, formattedPoints[1], height, curveName));
                } else {
                    assignTooltip(String.format(TOOLTIP, drawingClass, getName(), startStr, formattedPoints[0], endStr, formattedPoints[1], height));
                }
                selectedLineIndex = i;
                return true;
            }
        }

        // A hit on the label box counts as over the drawing, but it shows no tooltip and leaves
        // selectedLineIndex unset.
        if (LinearDrawingLabelBoxHelper.isMouseOverLabelBox(context.getLookAndFeel(), this, point)) {
            assignTooltip(null);
            return true;
        }

        return false;
    }

    /**
     * Hidden or absent Fibonacci levels cannot be hit; main lines are tested with the main curve's
     * width.
     */
    private boolean isMouseOverLine(Line2D[] lines, int index, Point point) {
        boolean mainLine = index < 2;
        // if is fibonacci line and there is no fibonacci lines, return false
        if (!mainLine && (getCurves().length <= 0 || getCurves()[index - 2].isHidden())) {
            return false;
        }
        return isMouseOverLine(lines[index], mainLine ? getCurve() : getCurves()[index - 2], point);
    }

    private static boolean isMouseOverLine(Line2D line, Curve curve, Point point) {
        return line.ptSegDist(point) < 8 + curve.getWidth();
    }

    /**
     * Passivating during creation discards the unfinished channel and, for a channel replacing a
     * trend line, rolls back the compound edit so the trend line comes back.
     */
    private class ChannelDrawingController extends DrawingController {

        ChannelDrawingController() {
            super(Channel.this);
        }

        @Override
        public void passivate() {
            switch (Channel.this.takeController().takeModificationMode()) {
                case CREATION:
                    Channel.this.context.removeActiveDrawing();
                    firePassivationEvent();
                    if (isRedrawedFromTrendline) {
                        Channel.this.context.getUndoManager().rollbackCompoundEdit();
                    }
                    break;
                case SELECTED:
                case MODIFICATION:
                    Channel.this.takeController().passivatePaintable();
                    break;
            }
        }
    }

    @Override
    protected DrawingController makeDrawingController() {
        return new ChannelDrawingController();
    }

    @ParameterMode(getTitleKey = "Begin")
    public void setBegin(ChartingPoint begin) {
        this.begin = begin;
    }

    @ParameterMode(getTitleKey = "End")
    public void setEnd(ChartingPoint end) {
        this.end = end;
    }

    public ChartingPoint getBegin() {
        return begin;
    }

    public ChartingPoint getEnd() {
        return end;
    }

    /**
     * Unlike painting, this uses the full indicator panel size rather than the clip bounds, so hit
     * testing and bounds see the whole channel.
     */
    private Line2D[] calculateChannel() {
        Point2D[] points = getBasePoints();
        double height = convertHeight();
        return calcLines(points[0], points[1], height, getIndicatorPanel().getWidth(), getIndicatorPanel().getHeight());
    }

    @ParameterMode(canBeNegative = true)
    public double getHeight() {
        return height;
    }

    @ParameterMode(getTitleKey = "Height:", getFieldKey = "Height")
    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Calculates the height of channel to new point
     *
     * @param point - new point coordinates
     */
    public void setHeight(Point2D point) {
        Point2D[] points = getBasePoints();
        Point2D beginPoint = points[0];
        Point2D endPoint = points[1];
        YAxisModel yModel = getBasedOn().getYModel();
        double value = yModel.calcValueByCoord(point.getY());
        boolean pointsInOrder = beginPoint.getX() < endPoint.getX();
        Point2D left = pointsInOrder ? beginPoint : endPoint;
        Point2D right = pointsInOrder ? endPoint : beginPoint;
        double slope = DrawingUtil.calculateSlope(left, right);
        // A flat base line needs no projection: the height is just the point's price minus begin's
        // price, and a point beyond an end only moves that end horizontally.
        if (TosMath.isZero(slope)) {
            height = value - begin.getValue();
            if (point.getX() > right.getX()) {
                right.setLocation(point.getX(), right.getY());
            } else if (point.getX() < left.getX()) {
                left.setLocation(point.getX(), left.getY());
            }
        } else {
            // heightMaxPriceX is the base-line y at the point's x, where an overrun end is moved.
            double heightMaxPriceX = (point.getX() - left.getX()) * slope + left.getY();
            if (point.getX() > right.getX()) {
                right.setLocation(point.getX(), heightMaxPriceX);
            } else if (point.getX() < left.getX()) {
                left.setLocation(point.getX(), heightMaxPriceX);
            }
            height = yModel.calcValueByCoord(slope * (beginPoint.getX() - point.getX()) + point.getY()) - yModel.calcValueByCoord(beginPoint.getY());
        }

        // left and right refer to the same objects as points, so any extension above is stored
        // here.
        setBegin(DrawingUtil.translatePoint(getBasedOn(), context, points[0]));
        setEnd(DrawingUtil.translatePoint(getBasedOn(), context, points[1]));
    }

    /**
     * Pixel offset between the height handle and begin; its sign follows the y model.
     */
    private double convertHeight() {
        Point2D[] points = getBasePoints();
        return points[2].getY() - points[0].getY();
    }

    @Override
    public boolean isOverActivePoint(Point point) {

        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end))
            return false;

        Point2D[] points = getBasePoints();
        // A point counts as over a handle when it lies within 4 pixels of begin, end or the height
        // handle.
        return points[0].distance(point) < 4 || points[1].distance(point) < 4 || points[2].distance(point) < 4;
    }

    /**
     * A channel from a trend line already has begin and end, so creation goes straight to the
     * height step.
     */
    public void assignRedrawedFromTrendline(boolean isRedrawedFromTrendline) {
        this.isRedrawedFromTrendline = isRedrawedFromTrendline;
        if (isRedrawedFromTrendline) {
            takeController().setModifyHeightPoint();
        }
    }

    @CanBeDefault
    public Curve getCurve() {
        return curve;
    }

    @ParameterMode(getTitleKey = "Curve")
    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    @Override
    @CanBeDefault
    @ParameterMode(keyTrue = "On", keyFalse = "Off")
    public boolean isLeftRay() {
        return leftRay;
    }

    @Override
    @ParameterMode(getTitleKey = "Left extension:")
    public void setLeftRay(boolean leftRay) {
        this.leftRay = leftRay;
    }

    @Override
    @CanBeDefault
    @ParameterMode(keyTrue = "On", keyFalse = "Off")
    public boolean isRightRay() {
        return rightRay;
    }

    @Override
    @ParameterMode(getTitleKey = "Right extension:")
    public void setRightRay(boolean rightRay) {
        this.rightRay = rightRay;
    }

    /**
     * Changing a ray changes the line's extent, so it goes through the same follow-up as a
     * finished edit.
     */
    @Override
    public void afterRayChanged() {
        afterFinishModification();
    }

    @CanBeDefault
    public FibonacciCurve[] getCurves() {
        return curves;
    }

    @ParameterMode(getFieldKey = "Channel")
    public void setCurves(FibonacciCurve... curves) {
        this.curves = curves;
    }

    /**
     * Calculates the base line, the parallel line and a line per Fibonacci level for specified width
     *
     * @param width width of the chart panel
     * @return base line, parallel line and Fibonacci level lines
     */
    private Line2D[] calcLines(Point2D begin, Point2D end, double height, int width, int clipHeight) {
        ArrayList<Line2D> lines = new ArrayList<>();
        // Rays are applied to the base line only; every other line is a vertical shift of it, so
        // all lines share its extent.
        Line2D baseLine = DrawingUtil.calculateLineWithRay(context, getBasedOn().getYModel(), this.begin, this.end, begin, end, leftRay, rightRay, width, clipHeight);
        lines.add(baseLine);
        lines.add(new Line2D.Double(baseLine.getX1(), baseLine.getY1() + height, baseLine.getX2(), baseLine.getY2() + height));
        for (FibonacciCurve curve : curves) {
            double coeff = curve.getKoeff();
            double delta = height * coeff;
            lines.add(new Line2D.Double(baseLine.getX1(), baseLine.getY1() + delta, baseLine.getX2(), baseLine.getY2() + delta));
        }
        return lines.toArray(new Line2D[lines.size()]);
    }

    /**
     * Replaces a trend line with a channel that keeps the trend line's points, style, rays and
     * label settings. The removal happens inside a compound edit so it can be undone, or rolled
     * back by passivate, together with the channel. The user then only sets the height.
     */
    public static void createChannelFromTrendLine(TrendLine trendline, ChartContext context) {
        Drawing drawing = ActiveDrawingManager.createNewDrawing(trendline.getBasedOn(), context, Channel.class);
        if (drawing == null) {
            return;
        }

        context.getUndoManager().openCompoundEdit(REDRAW_AS_CHANNEL);
        context.getEventManager().removeDrawing(trendline);
        Channel channel = (Channel) drawing;
        channel.setBegin(trendline.getBegin());
        channel.setEnd(trendline.getEnd());
        channel.assignRedrawedFromTrendline(true);
        channel.setCurve(trendline.getCurve());
        channel.setLeftRay(trendline.isLeftRay());
        channel.setRightRay(trendline.isRightRay());
        channel.setLabelBoxShowing(trendline.getLabelBoxShowing());
        channel.setLabelBoxPosition(trendline.getLabelBoxPosition());
        // Creation mode plus the height step set by assignRedrawedFromTrendline makes the next
        // click finish the channel.
        channel.takeController().setCreationMode();
        DrawingController.moveFromSubGraphToActiveLayer(context, channel, channel, trendline);
        channel.repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
    }

    /**
     * Alerts need a hovered line, both points at or after the start of the time period, and a
     * slope that can be calculated.
     */
    @Override
    public boolean isAlertCreationAllowed() {
        ChartContext context = getContext();
        if (DrawingUtil.atLeastOnePointBeforeTimePeriodStart(context, begin, end)) {
            return false;
        }

        if (selectedLineIndex == NONE_SELECTED) {
            return false;
        }

        return DrawingAlertDataCalculator.canCalculateSlope(context, begin, end);
    }

    /**
     * Every line is the base line shifted by a fixed price offset, so an alert uses that offset at
     * both ends. With height 10 and a 0.618 level, 6.18 is added to both the begin and end values.
     */
    @Override
    public DrawingAlertCreationData getAlertData() {
        double priceDelta;
        String curveName;
        if (selectedLineIndex == 0) {
            priceDelta = 0;
            curveName = BASE_LINE_0;
        } else if (selectedLineIndex == 1) {
            priceDelta = getHeight();
            curveName = BASE_LINE_1;
        } else {
            FibonacciCurve curve = curves[selectedLineIndex - 2];
            priceDelta = getHeight() * curve.getKoeff();
            curveName = curve.getCurveName();
        }
        ChartingPoint curveBegin = new ChartingPoint(begin.getTime(), begin.getValue() + priceDelta);
        ChartingPoint curveEnd = new ChartingPoint(end.getTime(), end.getValue() + priceDelta);

        return DrawingAlertDataCalculator.createAlertDataForInclined(getContext(), getName(), curveName, curveBegin, curveEnd);
    }

    @Override
    public LabelBoxShowing getCurrentLabelBoxShowing() {
        // During creation the label box uses the fixed creation settings instead of the user's
        // choice.
        return takeController().isCreationMode() ? DrawingUtil.CREATION_LABELBOX_SHOWING : getLabelBoxShowing();
    }

    @CanBeDefault
    public LabelBoxShowing getLabelBoxShowing() {
        return labelBoxShowing;
    }

    @ParameterMode(getTitleKey = "Show label:", order = 1)
    public void setLabelBoxShowing(LabelBoxShowing showing) {
        labelBoxShowing = showing;
    }

    @Override
    public LabelBoxPosition getCurrentLabelBoxPosition() {
        return takeController().isCreationMode() ? DrawingUtil.CREATION_LABELBOX_POSITION : getLabelBoxPosition();
    }

    @CanBeDefault
    public LabelBoxPosition getLabelBoxPosition() {
        return labelBoxPosition;
    }

    @ParameterMode(getTitleKey = "Label position:", order = 2)
    public void setLabelBoxPosition(LabelBoxPosition position) {
        labelBoxPosition = position;
    }

    @Override
    public String[] getLabelBoxLabels() {
        // Labels come from the last paint or preview, so they follow the current drag.
        return DrawingUtil.formatLabels(labelsData, DrawingLabelFormat.LABEL_BOX, LABEL_BOX_PARAMS);
    }

    @Override
    public LabelBoxOrientation chooseLabelBoxOrientation(LabelBoxPosition position) {
        // A height of zero or below is treated as the main line being on top, and the label box
        // goes on the side away from the channel, turned by the sign of the line angle.
        double angle = LinearDrawingLabelBoxHelper.calculateAngle(this);
        boolean mainLineOnTop = height <= 0;
        if (mainLineOnTop) {
            return angle > 0 ? LabelBoxOrientation.NORTHWEST : LabelBoxOrientation.NORTHEAST;
        } else {
            return angle > 0 ? LabelBoxOrientation.SOUTHEAST : LabelBoxOrientation.SOUTHWEST;
        }
    }

    @Override
    public Point2D getLabelBoxPoint(LabelBoxPosition position) {
        return LinearDrawingLabelBoxHelper.getLabelBoxPoint(this, position);
    }

    @Override
    public Color getColor() {
        // Same color rule as paintLines: curve color when passive, modification color otherwise.
        return takeController().isPassiveMode() ? curve.getColor(context) : context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor();
    }

    @Override
    public ChartingPoint getCurrentBeginPoint() {
        // Returns the last painted or previewed begin, which the label helpers use to place the
        // box during drags.
        return currentBegin;
    }

    @Override
    public ChartingPoint getCurrentEndPoint() {
        return currentEnd;
    }
}
