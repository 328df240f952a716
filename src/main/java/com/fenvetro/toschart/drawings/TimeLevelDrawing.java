/*
 * Draws a marker at one point in time as a vertical line whose two charting points share a time
 * and differ only vertically, and which can reach the top and/or bottom edge of the panel.
 * Painting maps both points to screen coordinates, builds the line and its hit-test bounds in
 * calculateLine, then may add key points and name/date labels. paintShared and
 * paintSharedIfHighlighted set model, paintableArea and drawOnForeignSubgraph for one call, so
 * takeYModel and takeIndicatorPanel return the host subgraph's pieces, and then clear them. Every
 * edit copies the moved point's time to the other point, which keeps the line vertical.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class TimeLevelDrawing extends LineBasedDrawing implements VerticalRaysActionsExecutor {

    /**
     * Format arguments are the drawing class name, the drawing name and the formatted end point;
     * the second argument is the fallback when no localized text exists.
     */
    private static final String TOOLTIP = LocalizerHook.getString_u("toschart.drawings.TimeLevelDrawing.Tooltip",
        "%1$s<br> Name: \"%2$s\"<br>%3$s");

    private Curve curve;
    /**
     * Last line built by calculateLine outside foreign painting; copy resets it to null.
     */
    private Line2D lineCache;
    /**
     * Hit-test rectangle returned by getBounds; it stays null until calculateLine or
     * cloneDeepStructure creates it.
     */
    private Rectangle bounds;
    /**
     * When true, the line is drawn from the top edge of the panel instead of from the upper point.
     */
    private boolean upperRay = true;
    private boolean lowerRay = true;
    /**
     * Placement of the name label; dateStyle is the placement of the date label.
     */
    private NameStyleVertical style;
    private NameStyleVertical dateStyle;

    private YAxisModel model; //used only when drawing is shared
    private JComponent paintableArea; //used only when drawing is shared
    /**
     * True only during paintShared or paintSharedIfHighlighted; it also turns off key points and
     * labels and makes the line span the full host height.
     */
    private boolean drawOnForeignSubgraph;

    public TimeLevelDrawing() {
    }

    public TimeLevelDrawing(String uuid) { super(uuid); }

    @Override
    public void modifyEndPoint(Point2D relativePoint) {
        // Begin takes the new point's time before end is assigned, so both points share one time
        // from creation on.
        ChartingPoint chpPoint = DrawingUtil.translatePoint(getBasedOn(), context, relativePoint);
        begin.setTime(chpPoint.getTime());
        assignEndPoint(chpPoint);

        // Registers the finished drawing with the context and switches the controller back to
        // passive mode.
        context.addDrawing(this);
        takeController().passivatePaintable();
        updateTooltip();
    }

    @Override
    protected void setDragPoint(Point dragPoint) {
        // A non-null drag point is swapped for the current relative mouse point; null still passes
        // through unchanged.
        if (dragPoint != null) {
            dragPoint = getRelativeMousePoint();
        }
        super.setDragPoint(dragPoint);
    }

    @Override
    protected boolean creationShouldBeAborted(MouseEvent e) {
        // Creation is never aborted, whatever the event.
        return false;
    }

    @Override
    public void finishModification(MouseEvent e) {
        Point relativePoint = getRelativeMousePoint();

        SubgraphController subGraph = DrawingUtil.getSubGraph(e, this);
        // The edit is applied only if the event came from the indicator panel, or if it landed on
        // a subgraph that is not this drawing's; otherwise only the modification state is reset
        // below.
        if (takeIndicatorPanel() == e.getComponent() || subGraph != null && !DrawingUtil.isInTheSameSubgraph(e, this)) {
            ChartingPoint newBegin = null;
            ChartingPoint newEnd = null;

            // Moving one end snaps that point and copies its time to the other end, so the line
            // stays vertical; moving the center shifts both points by the drag.
            switch (takeController().takeModificationPoint()) {
                case MODIFY_END:
                    newBegin = takeStartPoint();
                    newEnd = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, relativePoint);
                    newBegin.setTime(newEnd.getTime());
                    break;

                case MODIFY_BEGIN:
                    newBegin = SnapUtils.snapAndTranslateDrawingPoint(getBasedOn(), context, relativePoint);
                    newEnd = takeEndPoint();
                    newEnd.setTime(newBegin.getTime());
                    break;

                case MODIFY_CENTER:
                    Point2D[] points = calculateDraggedPoints(relativePoint, false, new ChartingPoint[] {begin, end});
                    newBegin = DrawingUtil.translatePoint(getBasedOn(), context, points[0]);
                    newEnd = DrawingUtil.translatePoint(getBasedOn(), context, points[1]);
                    break;
            }

            assignStartPoint(newBegin);
            assignEndPoint(newEnd);
            updateTooltip();
        }
        // Runs whether or not the edit was applied, so the controller always leaves modification
        // mode.
        takeController().setModifyNonePoint();
    }

    @Override
    public void paintObject(Graphics2D g, boolean selectEnds, boolean highlighted) {
        // takeYModel yields the host's Y model during shared painting and this drawing's own model
        // otherwise.
        YAxisModel y_model = takeYModel();
        Point2D beginP = DrawingUtil.translatePoint2DBack(context, y_model, begin);
        Point2D endP = DrawingUtil.translatePoint2DBack(context, y_model, end);
        paintLine(g, beginP, endP, selectEnds, highlighted);
    }

    @Override
    public void paintModifyingObject(Graphics2D g, boolean selectEnds) {
        YAxisModel y_model = takeYModel();
        Point relativePoint = getRelativeMousePoint();
        // With no mouse position there is nothing to preview.
        if (relativePoint == SubgraphMouseData.NO_POINT) {
            return;
        }
        Point2D beginP, endP;
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, relativePoint);

        switch (takeController().takeModificationPoint()) {
            case MODIFY_END:
                beginP = DrawingUtil.translatePointBack(context, y_model, begin);
                // The fixed point keeps its Y but takes the snapped X, so the preview is vertical;
                // e.g. begin at (100, 50) and snapped point (140, 200) give (140, 50) and (140,
                // 200).
                beginP.setLocation(snappedPoint.getX(), beginP.getY());
                endP = snappedPoint;
                break;

            case MODIFY_BEGIN:
                beginP = snappedPoint;
                endP = DrawingUtil.translatePoint2DBack(context, y_model, end);
                endP.setLocation(snappedPoint.getX(), endP.getY());
                break;

            case MODIFY_CENTER:
                Point2D[] points = calculateDraggedPoints(relativePoint, false, new ChartingPoint[] {begin, end});
                beginP = points[0];
                endP = points[1];
                break;

            default:
                return;
        }
        // Orders the pair so beginP holds the smaller X before painting.
        if (beginP.getX() > endP.getX()) {
            Point2D buf = beginP;
            beginP = endP;
            endP = buf;
        }

        paintLine(g, beginP, endP, selectEnds, false);
    }

    protected void paintLine(Graphics2D g2, Point2D begin, Point2D end, boolean selectEnds, boolean highlighted) {
        // Paints on a copy of the graphics so the antialiasing, color and stroke set here do not
        // affect the caller; the copy is disposed at the end.
        g2 = (Graphics2D) g2.create();
        GraphicsUtils.enableAntialiasing(g2);

        // Uses the curve color in passive mode and the look-and-feel modification color while the
        // drawing is being created or edited.
        g2.setColor(takeController().isPassiveMode() ? curve.getColor(context) :
           context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
        g2.setStroke(curve.getStroke(highlighted));

        JComponent host = takeIndicatorPanel();
        Line2D line = calculateLine(begin, end, host);
        PaintingUtils.fastDrawLine(g2, line.getX1(), line.getY1(), line.getX2(), line.getY2());

        // Key points appear only when ends are selected or during creation, never on a foreign
        // subgraph, and only for ends strictly inside the panel height (0 < y < height).
        boolean isModificate = (selectEnds || takeController().isCreationMode());
        if (isModificate && !drawOnForeignSubgraph) {
            if (begin.getY() > 0 && begin.getY() < host.getHeight()) {
                DrawingUtil.drawKeyPoint(g2, begin);
            }

            if (end.getY() > 0 && end.getY() < host.getHeight()) {
                DrawingUtil.drawKeyPoint(g2, end);
            }
        }
        // Highlighted paints and foreign subgraphs get the line only, without labels.
        if (!highlighted && !drawOnForeignSubgraph) {
            paintTimeLabel(g2, line);
        }

        g2.dispose();
    }

    @Override
    public void paintShared(Graphics2D g, YAxisModel yModel, JComponent host) {
        // The state must be set before paint and cleared after it, because the asserts in
        // takeYModel and takeIndicatorPanel check that model and paintableArea are non-null only
        // while this flag is true.
        drawOnForeignSubgraph = true;
        model = yModel;
        paintableArea = host;
        paint(yModel, g, host);
        model = null;
        paintableArea = null;
        drawOnForeignSubgraph = false;
    }

    @Override
    public void paintSharedIfHighlighted(Graphics2D g, YAxisModel yModel, JComponent host) {
        // Hidden or non-highlighted drawings are skipped; paintObject runs with highlighted true,
        // so no label is drawn.
        if (isHiddenZ() || !takeHighlighted())
            return;
        drawOnForeignSubgraph = true;
        model = yModel;
        paintableArea = host;

        paintObject(g, false, true);

        model = null;
        paintableArea = null;
        drawOnForeignSubgraph = false;
    }

    private YAxisModel takeYModel() {
        if (drawOnForeignSubgraph) {
            assert model != null;
            return model;
        } else {
            assert model == null;
            return getBasedOn().getYModel();
        }
    }

    private JComponent takeIndicatorPanel() {
        if (drawOnForeignSubgraph) {
            assert paintableArea != null;
            return paintableArea;
        } else {
            assert paintableArea == null;
            return getIndicatorPanel();
        }
    }

    @Override
    public boolean isShared() {
        return true;
    }

    /**
     * Builds an upper and a lower label from the name and formatted date and draws them along the
     * line.
     */
    protected void paintTimeLabel(Graphics2D g2, Line2D line) {
        //no need to draw labels in that case
        if (style == NameStyleVertical.DO_NOT_SHOW && dateStyle == NameStyleVertical.DO_NOT_SHOW)
            return;
        double x = line.getX1();
        double y1 = Math.min(line.getY1(), line.getY2());
        double y2 = Math.max(line.getY1(), line.getY2());
        int clipHeight = takeIndicatorPanel().getHeight();
        // Nothing is drawn when both ends of the line lie above the top or both lie below the
        // bottom of the panel.
        if (y1 < 0 && y2 < 0 || y1 > clipHeight && y2 > clipHeight)
            return;
        String upperLabel = null;
        String lowerLabel = null;
        String name = getName();

        boolean isModificate = takeController().isModificationDrawingMode();
        // Uses the stored end point unless it is undefined or the drawing is being modified; then
        // the time comes from the line's X at its upper Y.
        ChartingPoint chP = !ChartingPoint.isUndefined(end) && !isModificate
                        ? end : DrawingUtil.translatePoint(getBasedOn(), context, new Point2D.Double(x, y1));

        String dateLabel = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[] {chP}, context)[0];

        // Only UPPER_EDGE and LOWER_EDGE place a label; any other value leaves that label null.
        switch (style) {
            case UPPER_EDGE:
                upperLabel = name;
                break;
            case LOWER_EDGE:
                lowerLabel = name;
                break;
        }
        switch (dateStyle) {
            case UPPER_EDGE:
                // When name and date share an edge they join as name followed by the date in
                // parentheses, e.g. "A" and "D" give "A (D)".
                upperLabel = upperLabel != null ? upperLabel + " (" + dateLabel + ")" : dateLabel;
                break;
            case LOWER_EDGE:
                lowerLabel = lowerLabel != null ? lowerLabel + " (" + dateLabel + ")" : dateLabel;
                break;
        }
        g2.setFont(context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont());
        DrawingUtil.drawVerticalLineLabels(g2, takeIndicatorPanel(), line, upperLabel, lowerLabel);
    }

    protected Line2D calculateLine(Point2D begin, Point2D end, JComponent host) {
        if (drawOnForeignSubgraph) {
            // A foreign subgraph always gets a full-height line at the end's X, without touching
            // lineCache or bounds.
            return new Line2D.Double(end.getX(), 0, end.getX(), host.getHeight());
        }

        // y1 is 0 with upperRay, else the smaller point Y; y2 is the host height with lowerRay,
        // else the larger Y.
        double y1 = isUpperRay() ? 0 : Math.min(begin.getY(), end.getY());
        double y2 = isLowerRay() ? host.getHeight() : Math.max(end.getY(), begin.getY());
        lineCache = new Line2D.Double(end.getX(), y1, end.getX(), y2);
        if (bounds == null) {
            bounds = new Rectangle();
        }
        // Pads the line by 16 px on each side; e.g. X 200, y1 0 and y2 300 give a rectangle at
        // (184, -16) sized 32 by 332.
        bounds.setBounds((int) Math.round(end.getX() - 16), (int) Math.round(y1 - 16), 32, (int) Math.round(y2 - y1 + 32));
        return lineCache;
    }

    @Override
    protected Rectangle getBounds() {
        return bounds;
    }

    @Override
    protected void cloneDeepStructure(Drawing object) {
        super.cloneDeepStructure(object);
        // The clone gets its own rectangle instead of sharing the source's bounds.
        bounds = new Rectangle();
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        // A drawing of another type gets only the base class copy.
        if (!(drawing instanceof TimeLevelDrawing))
            return;

        TimeLevelDrawing timeLevel = (TimeLevelDrawing) drawing;
        begin = timeLevel.begin.copy();
        end = timeLevel.end.copy();
        curve = new Curve(timeLevel.curve);
        this.style = timeLevel.style;
        this.dateStyle = timeLevel.dateStyle;
        upperRay = timeLevel.upperRay;
        lowerRay = timeLevel.lowerRay;
        lineCache = null;
        updateTooltip();
    }

    @Override
    public void initDefaults() {
        // Without a stored default the current values stay; the curve is shared by reference here,
        // whereas copy builds a new Curve.
        TimeLevelDrawing defaultTimeLevel = (TimeLevelDrawing) context.getDefaultForDrawing(getClass());
        if (defaultTimeLevel == null)
            return;
        curve = defaultTimeLevel.curve;
        style = defaultTimeLevel.style;
        dateStyle = defaultTimeLevel.dateStyle;
        upperRay = defaultTimeLevel.upperRay;
        lowerRay = defaultTimeLevel.lowerRay;
    }

    @Override
    public boolean isOverActivePoint(Point point) {
        // Ignores the given point and tests the current relative mouse point.
        return super.isOverActivePoint(getRelativeMousePoint());
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
        if (isHiddenZ())
            return false;

        Point2D lineBeginPoint = DrawingUtil.translatePoint2DBack(context, yModel, begin);
        // While end is undefined during creation, the mouse point stands in for the end.
        Point2D lineEndPoint = ChartingPoint.isUndefined(end) ? point :
            DrawingUtil.translatePoint2DBack(context, yModel, end);
        double endY = lineEndPoint.getY();
        double beginY = lineBeginPoint.getY();

        boolean isLowerThanEnd = false;
        // With both rays on, the vertical limits are never checked, so the Y used does not matter.
        double relativePointY = isLowerRay() && isUpperRay() ? 0 : getRelativeMousePoint().getY();
        if (!isLowerRay()) {
            // Without a lower ray, a mouse more than 4 px below the lower end of the line is
            // outside it.
            isLowerThanEnd = relativePointY > (endY > beginY ? endY : beginY) + 4;
        }
        boolean isHigherThanBegin = false;
        if (!isUpperRay()) {
            isHigherThanBegin = relativePointY < (endY < beginY ? endY: beginY) - 4;
        }
        // Because && binds tighter than ||, an active point alone is enough; otherwise X must be
        // within 4 + curve width of the line, e.g. width 2 at X 100 accepts X from 94 to 106,
        // exclusive.
        boolean mouseOver = isOverActivePoint(point) ||
            Math.abs(lineBeginPoint.getX() - point.getX()) < 4 + curve.getWidth() && !isLowerThanEnd && !isHigherThanBegin;

        if (mouseOver) {
            updateTooltip();
        }
        return mouseOver;
    }

    private void updateTooltip() {
        // Without a context, base, Y model or defined end, the tooltip is left as it was.
        if (context == null || getBasedOn() == null || getBasedOn().getYModel() == null)
            return;
        if (ChartingPoint.isUndefined(end))
            return;
        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[]{end}, context);
        String drawingClass = DrawingStorage.getDrawingName(getClass());
        assignTooltip((HtmlUtils.wrapHtml(String.format(TOOLTIP, drawingClass, getName(), formattedPoints[0]))));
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
    @ParameterMode(order = 4, keyTrue = "On", keyFalse = "Off")
    public boolean isUpperRay() {
        return upperRay;
    }

    @Override
    @ParameterMode(getTitleKey = "Upward extension:")
    public void setUpperRay(boolean upperRay) {
        this.upperRay = upperRay;
    }

    @Override
    @CanBeDefault
    @ParameterMode(order = 5, keyTrue = "On", keyFalse = "Off")
    public boolean isLowerRay() {
        return lowerRay;
    }

    @Override
    @ParameterMode(getTitleKey = "Downward extension:")
    public void setLowerRay(boolean lowerRay) {
        this.lowerRay = lowerRay;
    }

    @Override
    public void afterRayChanged() {
        // A ray change is finished like any other modification.
        afterFinishModification();
    }

    @Override
    @ParameterMode(getTitleKey = "DrawingName")
    public void setName(String name) {
        super.setName(name);
        updateTooltip();
    }

    @ParameterMode(isHideDate = true, getTitleKey = "End")
    @Override
    public void setEnd(ChartingPoint end) {
        super.setEnd(end);
        // Forces the new end onto begin's time so the line stays vertical; a null end skips this.
        if (end != null) {
            end.setTime(begin.getTime());
        }
        updateTooltip();
    }

    @CanBeDefault
    @ParameterMode(order = 6)
    public NameStyleVertical getNameStyle() {
        return style;
    }

    @ParameterMode(getTitleKey = "Show name:")
    public void setNameStyle(NameStyleVertical style) {
        this.style = style;
    }

    @Deprecated
    public NameStyleVertical getStyle() {
        return style;
    }

    @Deprecated
    @ParameterMode(isHide = true)
    public void setStyle(NameStyleVertical style) {
        // The deprecated setter applies the same style to both the name and date labels.
        this.style = style;
        this.dateStyle = style;
    }

    @CanBeDefault
    @ParameterMode(order = 7)
    public NameStyleVertical getDateStyle() {
        return dateStyle;
    }

    @ParameterMode(getTitleKey = "Date:")
    public void setDateStyle(NameStyleVertical dateStyle) {
        this.dateStyle = dateStyle;
    }}
