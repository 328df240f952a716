/*
 * Paints and hit-tests a line between two charting points, which can be extended as a ray to the
 * left or right and capped with arrowheads at either end. Painting converts the stored points to
 * screen coordinates and orders them left to right. It then draws through paintLine and recomputes
 * labelsData from the current begin and end points; the label box and status string read
 * labelsData back. While an end is dragged, paintModifyingObject puts the snapped mouse point in
 * its place and converts it back to charting points, so the labels follow the drag. The point and
 * name setters, copy and finishModification rebuild the HTML tooltip, and isMouseOver measures the
 * distance to the ray-extended line or checks the label box.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.control.subgraph.SubGraph;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOrientation;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOwner;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxPosition;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxShowing;
import com.fenvetro.toschart.drawings.labelbox.LinearDrawingLabelBoxHelper;
import com.fenvetro.toschart.drawings.labels.DrawingLabelFormat;
import com.fenvetro.toschart.drawings.labels.DrawingParameter;
import com.fenvetro.toschart.drawings.labels.LineLabelCalculator;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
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
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;

public class TrendLine extends LineBasedDrawing implements HorizontalRaysActionsExecutor, LabelBoxOwner,
    LinearDrawing
{
    /**
     * Angle between arrow prong and basis line.
     */
    private static final double THETA = Math.PI / 8.;
    /**
     * Indexed by curve width minus one, so only widths 1 to 5 are valid; for example, width 3
     * gives an arrowhead 11 pixels long along the line.
     */
    private static final int[] ARROW_LENGTH = { 6, 8, 11, 12, 14 };

    /**
     * Placeholders are filled in updateTooltip: 1 is the drawing class name, 2 the drawing name, 3
     * and 5 the formatted begin and end values, 4 and 6 the formatted begin and end points.
     */
    private static final String TOOLTIP = LocalizerHook.getString_u(
        "toschart.drawings.TrendLine.Tooltip",
        "%1$s<br>" +
        " Name: \"%2$s\"<br>" +
        "Start: at %3$s on %4$s<br>" +
        "End: at %5$s on %6$s");

    protected Curve curve;
    private boolean leftRay;
    private boolean rightRay;
    private ArrowType arrowType;
    /**
     * Points the labels are calculated from. In normal painting they are begin and end as they
     * stood before the time-ordering swap; during modification they hold the dragged position.
     */
    private ChartingPoint currentBegin = new ChartingPoint();
    private ChartingPoint currentEnd = new ChartingPoint();
    private LabelBoxPosition labelBoxPosition;
    private LabelBoxShowing labelBoxShowing;
    private Map<DrawingParameter, String> labelsData = Collections.emptyMap();

    /**
     * Screen coordinates from the last paint, stored in left-to-right order.
     */
    private Point2D beginPoint = new Point2D.Double();
    private Point2D endPoint = new Point2D.Double();

    public TrendLine() {
    }

    public TrendLine(String uuid) {
        super(uuid);
    }

    @Override
    protected void paintObject(Graphics2D g, boolean selectEnds, boolean highlighted) {
        YAxisModel yModel = getBasedOn().getYModel();

        // Captured before the swap below, so for this paint the labels use the points in the order
        // they were stored.
        currentBegin = begin;
        currentEnd = end;
        // Reassigns the begin and end fields themselves, so after the first paint begin is always
        // the earlier time.
        if (begin.getTime() > end.getTime()) {
            // swap points
            ChartingPoint temp = begin;
            begin = end;
            end = temp;
        }

        beginPoint = DrawingUtil.translatePoint2DBack(context, yModel, begin);
        endPoint = DrawingUtil.translatePoint2DBack(context, yModel, end);

        // Orders the screen points by x so that paintLine gets the left point first; the BEGIN
        // arrow and the left ray are therefore placed at the left end.
        if (beginPoint.getX() > endPoint.getX()) {
            // swap points
            Point2D tempPoint = beginPoint;
            beginPoint = endPoint;
            endPoint = tempPoint;
        }

        paintLine(g, selectEnds, beginPoint, endPoint, highlighted);
        labelsData = LineLabelCalculator.INSTANCE.calculate(context, yModel, getCurrentBeginPoint(), getCurrentEndPoint());
    }

    @Override
    protected void paintModifyingObject(Graphics2D g, boolean selectEnds) {
        YAxisModel yModel = getBasedOn().getYModel();
        Point relativePoint = getRelativeMousePoint();
        // Nothing is painted while the mouse has no position in the subgraph.
        if (relativePoint == SubgraphMouseData.NO_POINT) {
            return;
        }

        // snap the mouse point if needed
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(
            getBasedOn(), context, relativePoint);

        // For MODIFY_BEGIN or MODIFY_END, the dragged end follows the snapped mouse point and the
        // other end stays at its stored position. MODIFY_CENTER moves both ends with the unsnapped
        // mouse point. Any other mode paints nothing.
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                beginPoint = snappedPoint;
                endPoint = DrawingUtil.translatePoint2DBack(context, yModel, end);
                break;
            case MODIFY_END:
                beginPoint = DrawingUtil.translatePoint2DBack(context, yModel, begin);
                endPoint = snappedPoint;
                break;
            case MODIFY_CENTER:
                Point2D[] points = calculateDraggedPoints(relativePoint, false, begin, end);
                beginPoint = points[0];
                endPoint = points[1];
                break;
            default:
                return;
        }
        // repaint drawing with modified position of an element with current coordinates
        currentBegin = DrawingUtil.translatePoint(getBasedOn(), context, beginPoint);
        currentEnd = DrawingUtil.translatePoint(getBasedOn(), context, endPoint);

        if (beginPoint.getX() > endPoint.getX()) {
            // swap points
            Point2D buf = beginPoint;
            beginPoint = endPoint;
            endPoint = buf;
        }
        paintLine(g, selectEnds, beginPoint, endPoint, false);
        labelsData = LineLabelCalculator.INSTANCE.calculate(context, yModel, getCurrentBeginPoint(), getCurrentEndPoint());

        // The same labelsData that feeds the label box is also formatted as status-string lines
        // and cached.
        String[] descriptions =
            DrawingUtil.formatLabels(labelsData, DrawingLabelFormat.STATUS_STRING, DrawingUtil.STATUS_STRING_LINE_PARAMS);
        assignCachedLabel(descriptions);
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
        // A cheap first test: a hidden drawing, or a point outside the union of the padded line
        // bounds and the label box, is never under the mouse.
        if (isHiddenZ() || !getBounds().contains(point)) {
            return false;
        }
        if (isOverActivePoint(point)) {
            return true;
        }

        SubGraph view = getBasedOn().getSubgraph().getView();
        // calculate extreme points
        Point2D beginPoint = DrawingUtil.translatePoint2DBack(context, yModel, begin);
        Point2D endPoint = DrawingUtil.translatePoint2DBack(context, yModel, end);
        if (beginPoint.getX() > endPoint.getX()) {
            // swap points
            Point2D buf = beginPoint;
            beginPoint = endPoint;
            endPoint = buf;
        }

        // The tolerance grows with the stroke: with curve width 2, a point less than 6 pixels from
        // the ray-extended segment counts as over the line. Rays are clipped to the view size.
        boolean mouseOverDrawing = DrawingUtil.calculateLineWithRay(context, yModel, begin, end, beginPoint, endPoint,
            leftRay, rightRay, view.getWidth(), view.getHeight()).ptSegDist(point) < 4. + curve.getWidth();
        if (mouseOverDrawing) {
            updateTooltip();
            return true;
        } else if (LinearDrawingLabelBoxHelper.isMouseOverLabelBox(context.getLookAndFeel(), this, point)) {
            assignTooltip(null);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void finishModification(MouseEvent e) {
        super.finishModification(e);
        updateTooltip();
    }

    @Override
    @ParameterMode(getTitleKey = "Begin")
    public void setBegin(ChartingPoint begin) {
        super.setBegin(begin);
        updateTooltip();
    }

    @Override
    @ParameterMode(getTitleKey = "End")
    public void setEnd(ChartingPoint end) {
        super.setEnd(end);
        updateTooltip();
    }

    @Override
    @ParameterMode(getTitleKey = "DrawingName")
    public void setName(String name) {
        super.setName(name);
        updateTooltip();
    }

    /**
     * Returns early, leaving the previous tooltip in place, until the drawing has a context, a
     * base with a Y model and two defined points. Setters called before the drawing is attached
     * therefore change nothing here.
     */
    private void updateTooltip() {
        if (context == null || getBasedOn() == null ||  getBasedOn().getYModel() == null) {
            return;
        }
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end)) {
            return;
        }
        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[]{begin, end}, context);

        String drawingClass = DrawingStorage.getDrawingName(getClass());
        String startStr = ChartNumberFormatHelper.formatValue(begin.getValue(), this);
        String endStr = ChartNumberFormatHelper.formatValue(end.getValue(), this);

        String tooltip = String.format(TOOLTIP, drawingClass, getName(),
            startStr, formattedPoints[0], endStr, formattedPoints[1]);
        assignTooltip(HtmlUtils.wrapHtml(tooltip));
    }

    @Override
    public void modifyEndPoint(Point2D relativePoint) {
        super.modifyEndPoint(relativePoint);
        updateTooltip();
    }

    @Override
    protected final Rectangle getBounds() {
        // The union of the line bounds and the label box bounds. It is used by isMouseOver for
        // fast rejection.
        Rectangle bounds = getDrawingBounds();
        bounds.add(LinearDrawingLabelBoxHelper.getLabelBoxBounds(context.getLookAndFeel(), this));
        return bounds;
    }

    private Rectangle getDrawingBounds() {
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end)) {
            // With an undefined point, the bounds come from the label box alone.
            return new Rectangle();
        } else {
            YAxisModel yModel = getBasedOn().getYModel();
            Line2D line = DrawingUtil.calculateLineWithRay(context, yModel, begin, end,
                DrawingUtil.translatePointBack(context, yModel, begin),
                DrawingUtil.translatePointBack(context, yModel, end),
                leftRay, rightRay, getIndicatorPanel().getWidth(),
                getIndicatorPanel().getHeight());
            // Pads the line's bounding box by 4 pixels on every side, so a horizontal line with
            // zero height still gets a box 8 pixels tall.
            return new Rectangle(Utils.round(line.getBounds().x - 4.), Utils.round(line.getBounds().y - 4.),
                Utils.round(line.getBounds().width + 8), Utils.round(line.getBounds().height + 8));
        }
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        // A drawing of another class receives only the base-class copy. For a TrendLine, the curve
        // is a new Curve instance built from the source's curve, so the two drawings do not hold
        // the same Curve object.
        if (!(drawing instanceof TrendLine)) {
            return;
        }
        TrendLine trendline = (TrendLine) drawing;
        curve = new Curve(trendline.curve);
        leftRay = trendline.leftRay;
        rightRay = trendline.rightRay;
        arrowType = trendline.arrowType;
        labelBoxPosition = trendline.getLabelBoxPosition();
        labelBoxShowing = trendline.getLabelBoxShowing();
        updateTooltip();
    }

    @Override
    public void initDefaults() {
        // When no default is registered for this class, the current settings are kept.
        TrendLine defaultDrawing = (TrendLine) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null) {
            return;
        }
        leftRay = defaultDrawing.isLeftRay();
        rightRay = defaultDrawing.isRightRay();
        arrowType = defaultDrawing.getArrowType();
        labelBoxShowing = defaultDrawing.getLabelBoxShowing();
        labelBoxPosition = defaultDrawing.getLabelBoxPosition();
        setCurve(new Curve(defaultDrawing.getCurve()));
    }

    @ParameterMode(getTitleKey = "Curve")
    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    @CanBeDefault
    public Curve getCurve() {
        return curve;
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
     * Toggling a ray is handled like the end of a modification.
     */
    @Override
    public void afterRayChanged() {
        afterFinishModification();
    }

    /**
     * Draws a filled triangle with its tip at (x, y) and its sides at angle plus and minus THETA,
     * where angle points from the tip back along the line. Each side has length h = ARROW_LENGTH /
     * cos(THETA), so its projection onto the line equals the table length; for width 1, h = 6 /
     * 0.924, about 6.49. The caller's stroke is restored afterwards.
     */
    private static void drawArrow(Graphics2D g, int width, double x, double y, double angle, boolean highlight) {
        final Stroke s = g.getStroke();
        BasicStroke stroke = new BasicStroke(
            highlight ? 2.f : 1.f,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER
        );
        g.setStroke(stroke);

        final double arrowAngle1 = angle + THETA;
        final double arrowAngle2 = angle - THETA;
        final double h = Math.abs(ARROW_LENGTH[width - 1] / Math.cos(THETA));

        GeneralPath arrow = new GeneralPath();
        arrow.moveTo((float) x, (float) y);
        arrow.lineTo((float) (x + Math.cos(arrowAngle1) * h), (float) (y + Math.sin(arrowAngle1) * h));
        arrow.lineTo((float) (x + Math.cos(arrowAngle2) * h), (float) (y + Math.sin(arrowAngle2) * h));
        arrow.closePath();
        g.draw(arrow);
        g.fill(arrow);

        g.setStroke(s);
    }

    private void paintLine(Graphics2D g2, boolean selectEnds,
            Point2D beginP, Point2D endP, boolean highlighted)
    {
        // Works on a copy of the Graphics, so the antialiasing, color and stroke changes stay
        // local; the copy is disposed at the end.
        g2 = (Graphics2D) g2.create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
            RenderingHints.VALUE_STROKE_PURE);

        g2.setColor(getColor());
        g2.setStroke(curve.getStroke(highlighted));

        // The screen segment, extended to the clip size on each side that has a ray enabled.
        Line2D line = DrawingUtil.calculateLineWithRay(context, getBasedOn().getYModel(), begin, end, beginP, endP,
            leftRay, rightRay, g2.getClipBounds().width, g2.getClipBounds().height);

        double x1 = line.getX1();
        double y1 = line.getY1();
        double x2 = line.getX2();
        double y2 = line.getY2();

        // consider visibility of both line ends
        boolean beginInRange = false;
        boolean endInRange = false;
        // visibility is only needed for key points and arrows
        if (selectEnds || takeController().isCreationMode() || arrowType != ArrowType.NONE) {
            XAxisModel xModel = context.getBaseModel();
            // Begin is in range when it lies at or to the right of the first visible bar. End is
            // in range when it lies left of the actual width, or when the extended line reaches
            // past the last data bar.
            beginInRange = beginP.getX() >= xModel.calculateDoubleXcoordByIndex(xModel.getStartIndex());
            endInRange = endP.getX() < xModel.getActualWidth() ||
                line.getX2() > xModel.calculateDoubleXcoordByIndex(context.getDataAmount() - 1);
        }
        if (arrowType != ArrowType.NONE) {
            final double dx = endP.getX() - beginP.getX();
            final double dy = endP.getY() - beginP.getY();
            // The direction from the left point to the right one. The begin arrow uses this angle
            // and the end arrow uses angle plus PI, so both prongs open toward the inside of the
            // line.
            final double angle = Math.atan2(dy, dx);  // in radians
            final double cos = Math.cos(angle);
            final double sin = Math.sin(angle);
            final int width = curve.width;
            // The line end is pulled back one pixel less than the arrowhead length. For example, a
            // horizontal line of width 2 starts 7 pixels in from the begin tip, still under the
            // 8-pixel arrowhead.
            final int length = ARROW_LENGTH[width - 1] - 1;
            final double ddx = length * cos;
            final double ddy = length * sin;

            if (beginInRange && (arrowType == ArrowType.BEGIN || arrowType == ArrowType.BOTH)) {
                drawArrow(g2, width, beginP.getX(), beginP.getY(), angle, highlighted);
                // The line is not shortened when a ray continues past this end or when the stroke
                // is 1 pixel wide.
                if (!leftRay && curve.getWidth() > 1) {
                    x1 += ddx;
                    y1 += ddy;
                }
            }
            if (endInRange && (arrowType == ArrowType.END || arrowType == ArrowType.BOTH)) {
                drawArrow(g2, width, endP.getX(), endP.getY(), angle + Math.PI, highlighted);
                if (!rightRay && curve.getWidth() > 1) {
                    x2 -= ddx;
                    y2 -= ddy;
                }
            }
        }

        PaintingUtils.fastDrawLine(g2, x1, y1, x2, y2);
        // draw active points on ends of the line if it is needed
        if (selectEnds || takeController().isCreationMode()) {
            if (beginInRange) {
                DrawingUtil.drawKeyPoint(g2, beginP);
            }
            if (endInRange) {
                DrawingUtil.drawKeyPoint(g2, endP);
            }
        }
        g2.dispose();
    }

    @CanBeDefault
    public ArrowType getArrowType() {
        return arrowType;
    }

    @ParameterMode(getTitleKey = "Arrow type:")
    public void setArrowType(ArrowType arrowType) {
        this.arrowType = arrowType;
    }

    /**
     * True only when both points exist and share the same time; a null point gives false.
     */
    public boolean isVertical() {
        return begin != null && end != null && begin.getTime() == end.getTime();
    }

    /**
     * Alerts are allowed only for a non-vertical line whose points are not before the time period
     * start and whose slope can be calculated.
     */
    @Override
    public boolean isAlertCreationAllowed() {
        if (isVertical()) {
            return false;
        }

        ChartContext context = getContext();
        if (DrawingUtil.atLeastOnePointBeforeTimePeriodStart(context, begin, end)) {
            return false;
        }

        return DrawingAlertDataCalculator.canCalculateSlope(context, begin, end);
    }

    @Override
    public DrawingAlertCreationData getAlertData() {
        return DrawingAlertDataCalculator.createAlertDataForInclined(getContext(), getName(), null, begin, end);
    }

    @Override
    public LabelBoxShowing getCurrentLabelBoxShowing() {
        // Creation mode always uses the fixed creation setting instead of the stored one.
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
        return DrawingUtil.formatLabels(labelsData, DrawingLabelFormat.LABEL_BOX, DrawingUtil.LABEL_BOX_LINE_PARAMS);
    }

    @Override
    public Point2D getLabelBoxPoint(LabelBoxPosition position) {
        return LinearDrawingLabelBoxHelper.getLabelBoxPoint(this, position);
    }

    @Override
    public LabelBoxOrientation chooseLabelBoxOrientation(LabelBoxPosition position) {
        // A positive angle puts the label box to the northwest; zero or a negative angle puts it
        // to the northeast.
        double angle = LinearDrawingLabelBoxHelper.calculateAngle(this);
        return angle > 0 ? LabelBoxOrientation.NORTHWEST : LabelBoxOrientation.NORTHEAST;
    }

    @Override
    public Color getColor() {
        // Passive mode paints in the curve color; in every other mode the look-and-feel
        // modification color is used.
        return takeController().isPassiveMode() ?
            curve.getColor(context) :
            context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor();
    }

    @Override
    public ChartingPoint getCurrentBeginPoint() {
        return currentBegin;
    }

    @Override
    public ChartingPoint getCurrentEndPoint() {
        return currentEnd;
    }

    /**
     * The localized text is what toString returns, so it is the text shown wherever a value is
     * turned into a string.
     */
    public enum ArrowType {
        NONE(LocalizerHook.getString_u("toschart.drawings.TrendLine.ArrowType.None", "None")),
        BEGIN(LocalizerHook.getString_u("toschart.drawings.TrendLine.ArrowType.Begin", "Begin")),
        END(LocalizerHook.getString_u("toschart.drawings.TrendLine.ArrowType.End", "End")),
        BOTH(LocalizerHook.getString_u("toschart.drawings.TrendLine.ArrowType.Both", "Both"));

        private final String text;

        ArrowType(String t) {
            text = t;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
