/*
 * Draws repeating cycle brackets on the bottom edge of a subgraph: a start time plus a period in
 * bars, shown either as upper half-circles spanning each period or as vertical lines at each
 * period boundary. Creation takes two clicks: the first fixes the start time (MODIFY_BEGIN), the
 * second derives the period from the bar distance (MODIFY_END). Later presses either grab a key
 * point near the bottom line to re-anchor start and period, or drag the whole pattern
 * (MODIFY_CENTER) by shifting the start bar. Painting and hit testing rebuild the shapes from
 * startTime, period and the x-axis model on every call, and calculateArcs also records
 * maxDiameter, which getBounds reads.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;

import javax.swing.JComponent;

public class CycleBrackets extends Drawing {

    /**
     * Arguments: drawing type name, drawing name, formatted bottom point of the line, period in
     * bars.
     */
    private static final String LINE_TOOLTIP = LocalizerHook
        .getString_u("toschart.drawings.CycleBrackets.LineTooltip",
            "<html>%1$s<br> Name: \"%2$s\"<br>Start: on %3$s<br>Period = %4$d bars </html>");

    /**
     * Arguments: drawing type name, drawing name, left arc end as start, right arc end as end,
     * period in bars.
     */
    private static final String ARC_TOOLTIP = LocalizerHook
        .getString_u("toschart.drawings.CycleBrackets.ArcTooltip",
            "<html>%1$s<br> Name: \"%2$s\"<br>Start: on %3$s<br>End: on %4$s<br>Period = %5$d bars </html>");

    /**
     * Upper limit enforced by correctPeriod for both setter input and mouse-derived periods.
     */
    private static final int MAX_PERIOD = 40000;

    /**
     * Time of the anchor bar; boundaries lie at every bar congruent to its index modulo period.
     */
    private long startTime;

    private int period;

    private boolean arcStyle = true;

    /**
     * Largest arc width in pixels from the last calculateArcs run; getBounds sizes the hit band
     * from it.
     */
    private int maxDiameter;

    /**
     * Screen point of the first creation click, kept only so creationShouldBeAborted can measure
     * the second click against it.
     */
    private transient Point startPoint;

    protected Curve curve = Curve.getDefaultCurve();

    private static final int START_ANGLE = 0;

    private static final int EXTENT_ANGLE = 180;

    /**
     * Bar index of the grabbed arc's snapped edge when a center drag starts; finishModification
     * sets it to -1, which makes paintModifyingObject stop shifting the start.
     */
    private int currStartBarInd;

    public CycleBrackets() {
    }

    public CycleBrackets(String uuid) {
        super(uuid);
    }

    @Override
    public void initDefaults() {
        // With no stored template the method returns before touching the controller, leaving
        // fields at their initial values.
        CycleBrackets default_drawing = (CycleBrackets) context.getDefaultForDrawing(getClass());
        if (default_drawing == null) {
            return;
        }

        takeController().setModifyBeginPoint();
        curve = default_drawing.getCurve();
        arcStyle = default_drawing.isArcStyle();
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (!(drawing instanceof CycleBrackets)) {
            return;
        }
        CycleBrackets brackets = (CycleBrackets) drawing;
        // A new Curve is built from the source's curve rather than sharing the same reference.
        curve = new Curve(brackets.curve);
        period = brackets.period;
        arcStyle = brackets.arcStyle;
        startTime = brackets.startTime;
    }

    @Override
    protected void actualCreateDrawing(MouseEvent e) {

        Point relativeEventPoint = e.getPoint();
        // Creation runs as a two-step state machine driven by the controller's modification point.
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN :
                startPoint = relativeEventPoint;
                setStartTime(calculateStartTime(relativeEventPoint));
                // The drawing is moved into the active layer next to the active drawing, or next
                // to itself when none is active.
                Drawing drawing = context.getActiveDrawing() == null ? this : context.getActiveDrawing();
                DrawingController.moveFromSubGraphToActiveLayer(context, this, drawing, this);
                takeController().setModifyEndPoint();
                break;
            case MODIFY_END :
                // Period is the absolute bar distance from the start bar, so clicking bar 150 or
                // bar 90 with start bar 120 both give 30.
                setPeriod(calculatePeriod(context.getBaseModel().calculateXindexByCoord(e.getPoint().x)));
                context.addDrawing(this);
                // After the second click the drawing is registered, becomes passive, and creation
                // ends.
                takeController().passivatePaintable();
                takeController().setModifyNonePoint();
                break;
            default :
                break;
        }
    }

    @Override
    protected boolean creationShouldBeAborted(MouseEvent e) {
        // Only the second click can abort: a release within 4 pixels (Euclidean) of the first
        // click cancels creation.
        if (takeController().takeModificationPoint() == ModifiablePaintableController.ModificationPoint.MODIFY_END) {
            double distance = Point.distance(startPoint.getX(), startPoint.getY(), e.getX(), e.getY());
            if (distance < 4.0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void startModification(MouseEvent e) {

        Point relative_event_point = e.getPoint();

        // A key point near the bottom line switches to re-anchoring instead of moving.
        if (isOverActivePoint(relative_event_point)) {
            modificatePoints(e.getPoint().x);
            return;
        }
        if (!isMouseOver(e.getPoint(), getBasedOn().getYModel(), getIndicatorPanel())) {
            return;
        }

        setDragPoint(relative_event_point);

        // Non-press events only refresh the drag point; the modification state is set up only on a
        // mouse press.
        if (e.getID() != MouseEvent.MOUSE_PRESSED) {
            return;
        }

        XAxisModel mModel = context.getBaseModel();

        // In arc style the start snaps to the left edge of the arc under the cursor; if that edge
        // maps to a negative bar index the right edge is used instead, and if that lies past the
        // data the press is ignored.
        if (arcStyle) {
            int arcStartXCoord = getArcXCoord(relative_event_point, true);
            int ind = mModel.calculateXindexByCoord(arcStartXCoord);
            if (ind < 0) {
                arcStartXCoord = getArcXCoord(relative_event_point, false);
                ind = mModel.calculateXindexByCoord(arcStartXCoord);
                if (ind >= context.getDataAmount()) {
                    return;
                }
            }

            arcStartXCoord++;
            long time = mModel.getTimeByXCoord(arcStartXCoord);
            setStartTime(time);
            // The snapped start bar becomes the origin from which center drags count bar offsets.
            currStartBarInd = findStartBar();
        }

        DrawingController drawingControl = takeController();
        // Center point means the whole pattern moves without changing the period.
        drawingControl.setModifyCenterPoint();
        drawingControl.setModificationDrawingMode();

    }

    /**
     * Scans arcs in order and takes the first whose horizontal bounds contain point.x, returning
     * its left or right bound; returns -1 when no arc spans the point.
     */
    private int getArcXCoord(Point point, boolean start) {
        int result = -1;
        Shape[] arcs = calculateShapes();
        for (Shape shape : arcs) {
            Arc2D arc = (Arc2D) shape;
            Rectangle bounds = arc.getBounds();
            if (point.x < bounds.x || point.x > bounds.x + bounds.width) {
                continue;
            }
            if (start) {
                result = bounds.x;
            } else {
                result = bounds.x + bounds.width;
            }
            break;
        }
        return result;
    }

    /**
     * Treats the grabbed bar as an end: start moves to currentBar - period, then the period is
     * recomputed from that start. With period 20 and grabbed bar 200 the start becomes bar 180 and
     * the period stays 20; later MODIFY_END repaints let the period follow the mouse.
     */
    private void modificatePoints(int x) {
        takeController().setModifyEndPoint();
        takeController().setModificationDrawingMode();

        int currentBar = context.getBaseModel().calculateXindexByCoord(x);
        setStartTime(context.getBaseModel().getTime(currentBar - period));

        setPeriod(calculatePeriod(context.getBaseModel().calculateXindexByCoord(x)));
    }

    private Shape[] calculateShapes() {
        return arcStyle ? (Shape[]) calculateArcs() : (Shape[]) calculateLine();
    }

    /**
     * Lines run from the bottom point up to y = 0; the backward loop prepends and the forward loop
     * appends, so the array is ordered left to right.
     */
    private Line2D[] calculateLine() {
        LinkedList<Line2D> lines = new LinkedList<>();
        Point point = null;
        int startBar = getFirstVisibleAppropriateBar();

        // Going left stops at bar 0, so no line is placed before the first data bar.
        for (int bar = startBar; bar >= 0; bar -= period) {
            point = getBottomPoint(context.getBaseModel().calculateXcoordByIndex(bar));
            lines.addFirst(new Line2D.Double(point.x, point.y, point.x, 0));
        }

        // Going right stops at the last data bar, including bars beyond the visible range.
        for (int bar = startBar; bar <= context.getDataAmount() - 1; bar += period) {
            point = getBottomPoint(context.getBaseModel().calculateXcoordByIndex(bar));
            lines.addLast(new Line2D.Double(point.x, point.y, point.x, 0));
        }
        if (point != null) {
            lines.addLast(new Line2D.Double(point.x, point.y, point.x, 0));
        }

        return lines.toArray(new Line2D[lines.size()]);
    }

    /**
     * Gives an x for any bar, even off-screen. Before the visible start it extrapolates (index -
     * startIndex) * averageStep, so 3 bars before with step 8 gives -24; after the visible end it
     * starts at the right edge of the last visible bar, so endIndex + 3 adds 2 steps.
     */
    private int getBarX(int index) {
        XAxisModel baseModel = context.getBaseModel();
        int startIndex = baseModel.getStartIndex();
        int endIndex = baseModel.getEndIndex();
        if (index < startIndex) {
            return (int) ((index - startIndex) * baseModel.getAverageStep());
        } else if (index > endIndex) {
            double endOfLastBar = baseModel.calculateXcoordByIndex(endIndex) + baseModel.getWidth(endIndex);
            return (int) (endOfLastBar + (index - endIndex - 1) * baseModel.getAverageStep());
        }
        return baseModel.calculateXcoordByIndex(index);
    }

    /**
     * Each arc spans one period with a bounding box as wide as high and centered on the bottom
     * line, so angles 0 to 180 draw the upper half-circle; arcs are ordered left to right.
     */
    private Arc2D[] calculateArcs() {
        // Reset so maxDiameter reflects only the arcs built in this pass.
        maxDiameter = 0;
        LinkedList<Arc2D> arcList = new LinkedList<>();
        Point pointBegin = getBottomPoint(context.getBaseModel().calculateXcoordByTime(startTime));

        int startBar = getFirstVisibleAppropriateBar();
        int startIndex = context.getBaseModel().getStartIndex();

        // The backward loop runs one period past the visible start so an arc that begins
        // off-screen left but ends on-screen is still built, using getBarX for the extrapolated x.
        for (int bar = startBar; bar >= startIndex - period; bar -= period) {
            int existDiameter = translateBarsCountToPoints(period, bar);
            maxDiameter = Math.max(maxDiameter, existDiameter);
            Point point;
            // Integer division: a 15-pixel diameter gives radius 7.0.
            double radius = existDiameter / 2;
            double y = pointBegin.y - radius;
            point = getBottomPoint(getBarX(bar));
            arcList.addFirst(new Arc2D.Double(point.getX(), y, existDiameter, existDiameter, START_ANGLE, EXTENT_ANGLE,
                Arc2D.OPEN));
        }

        int endIndex = context.getBaseModel().getEndIndex();
        // Forward arcs stop at the last visible bar rather than the last data bar.
        for (int bar = startBar; bar <= endIndex; bar += period) {
            int existDiameter = translateBarsCountToPoints(period, bar);
            maxDiameter = Math.max(maxDiameter, existDiameter);
            Point point;
            double radius = existDiameter / 2;
            double y = pointBegin.y - radius;
            point = getBottomPoint(context.getBaseModel().calculateXcoordByIndex(bar));
            arcList.addLast(new Arc2D.Double(point.getX(), y, existDiameter, existDiameter, START_ANGLE, EXTENT_ANGLE,
                Arc2D.OPEN));
        }

        return arcList.toArray(new Arc2D[arcList.size()]);
    }

    @Override
    public void finishModification(MouseEvent e) {
        // Releases outside the indicator panel change no values but still end the modification
        // below.
        if (getIndicatorPanel().contains(e.getPoint())) {
            switch (takeController().takeModificationPoint()) {
                case MODIFY_BEGIN :
                case MODIFY_END :
                    setPeriod(calculatePeriod(context.getBaseModel().calculateXindexByCoord(e.getPoint().x)));
                    break;
                case MODIFY_CENTER :
                    // Ends a center drag by clearing the grabbed bar; falls through to default.
                    currStartBarInd = -1;
                default :
                    break;
            }
        }
        takeController().setModifyNonePoint();
    }

    @Override
    protected void paintObject(Graphics2D g, boolean selectEnds, boolean highlighted) {
        Shape[] shapes = calculateShapes();
        paintShares(shapes, g, selectEnds);
    }

    /**
     * Works on a copy of the Graphics so antialiasing, stroke and color don't leak to the caller;
     * passive drawings use the curve color, otherwise the look-and-feel modification color.
     */
    private void paintShares(Shape[] arc2Ds, Graphics2D g2, boolean selectEnds) {
        g2 = (Graphics2D) g2.create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setStroke(curve.getStroke(takeHighlighted()));
        g2.setColor(takeController().isPassiveMode() ? curve.getColor(context)
            : context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());

        for (Shape shape : arc2Ds) {
            // Arc2D's end point is the left end (angle 180) and its start point the right end
            // (angle 0); each is marked only when its x passes the checks against the visible
            // start, actual width or last data bar.
            if (selectEnds) {
                XAxisModel x_model = context.getBaseModel();
                if (arcStyle) {
                    Arc2D arc2D = (Arc2D) shape;
                    if (arc2D.getEndPoint().getX() > x_model.calculateXcoordByIndex(x_model.getStartIndex())) {
                        Point2D endPoint = arc2D.getEndPoint();
                        DrawingUtil.drawKeyPoint(g2, endPoint.getX(), endPoint.getY());
                    }
                    if (arc2D.getStartPoint().getX() < x_model.getActualWidth() ||
                        arc2D.getStartPoint().getX() > x_model.calculateXcoordByIndex(context.getDataAmount() - 1)) {
                        Point2D startPoint = arc2D.getStartPoint();
                        DrawingUtil.drawKeyPoint(g2, startPoint.getX(), startPoint.getY());
                    }
                } else {
                    // For lines only the bottom point is marked, and only right of the first
                    // visible bar.
                    Line2D line = (Line2D) shape;
                    if (line.getX1() > x_model.calculateXcoordByIndex(x_model.getStartIndex())) {
                        DrawingUtil.drawKeyPoint(g2, line.getX1(), line.getY1());
                    }
                }
            }
            g2.draw(shape);
        }

        g2.dispose();
    }

    @Override
    protected void paintModifyingObject(Graphics2D g2, boolean selectEnds) {
        XAxisModel xModel = context.getBaseModel();

        Point relativePoint = getRelativeMousePoint();

        // Without a mouse point nothing is painted while modifying.
        if (relativePoint == SubgraphMouseData.NO_POINT) {
            return;
        }
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN :
            case MODIFY_END :
                // While an endpoint is dragged the period follows the live mouse bar and the start
                // stays fixed.
                setPeriod(calculatePeriod(xModel.calculateXindexByCoord(context.getMousePoint().x)));
                break;
            case MODIFY_CENTER :
                if (isArcStyle()) {
                    if (currStartBarInd == -1) {
                        return;
                    }
                    // Converts pixel drag to bars: 37 px with average step 8 rounds 4.625 to 5, so
                    // the start moves 5 bars right of the grabbed bar.
                    int diffX = relativePoint.x - getDragPoint().x;
                    int barDiffCount = (int) Math.round(diffX / xModel.getAverageStep());

                    int newStartInd = currStartBarInd + barDiffCount;

                    // A start left of bar 0 by no more than one period wraps forward one period
                    // (period 20, index -5 becomes 15); further left, or at or past the data end,
                    // the start is left unchanged.
                    if (newStartInd < context.getDataAmount()) {
                        if (newStartInd >= 0) {
                            setStartTime(xModel.getTime(newStartInd));
                        } else if (period >= -newStartInd) {
                            newStartInd = newStartInd + period;
                            if (newStartInd < context.getDataAmount()) {
                                setStartTime(xModel.getTime(newStartInd));
                            }
                        }
                    }
                } else {
                    // Line style snaps the start to the bar under the cursor, clamped to the last
                    // data bar.
                    setStartTime(calculateStartTime(relativePoint));
                }
                break;
            default :
                break;
        }
        Shape[] arcs = calculateShapes();
        paintShares(arcs, g2, true);

    }

    @Override
    protected Rectangle getBounds() {

        YAxisModel yModel = getBasedOn().getYModel();
        JComponent panel = context.getCommands().getChart().getChartView();
        // Band from the tallest arc's top, less the hit tolerance, downward across the full chart
        // view width: height 300, maxDiameter 100 and delta 5 give y1 = 245; negative values clamp
        // to 0.
        int y1 = yModel.getHeight() - maxDiameter / 2 - (int) Math.ceil(getDelta());
        return new Rectangle(0, y1 < 0 ? 0 : y1, panel.getWidth(), yModel.getHeight());
    }

    /**
     * Returns true if the point is close to a bracket end point on the bottom line
     *
     * @param point the specified point to be tested
     * @return true if the point is near a bracket end point, false otherwise
     */
    @Override
    public boolean isOverActivePoint(Point point) {
        // Finds the boundary at or next to the cursor bar. Integer division truncates toward zero,
        // so with start bar 100, period 20 and cursor bar 133 it tests bar 120 then 140; for
        // cursor bar 87 the remainder is -13, so it tests 100 then 80.
        int index = context.getBaseModel().calculateXindexByCoord(point.x);
        int startBar = getFirstVisibleAppropriateBar();
        int periods = (index - startBar) / period;
        int periodsRemainder = (index - startBar) % period;

        index = startBar + (periods * period);

        Point bp = getBottomPoint(context.getBaseModel().calculateXcoordByIndex(index));
        if (bp.distance(point) < 12.0) {
            return true;
        } else {
            index += periodsRemainder >= 0 ? period : -period;
            // The neighbour is rejected when it falls before the visible start or past the last
            // real bar.
            if (index < context.getBaseModel().getStartIndex() || index > context.getLastRealIndex()) {
                return false;
            } else {
                bp = getBottomPoint(context.getBaseModel().calculateXcoordByIndex(index));
            }

            return bp.distance(point) < 12.0;
        }
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel y_model, JComponent host) {
        // Hidden drawings never react to the mouse.
        if (isHiddenZ()) {
            return false;
        }

        if (isOverActivePoint(point)) {
            return true;
        }
        Rectangle bounds = getBounds();

        // Only arcs use the band as a quick reject; line style goes straight to per-line tests.
        if (arcStyle && (bounds == null || !bounds.contains(point))) {
            return false;
        }

        Shape[] arcs = calculateShapes();

        for (Shape shape : arcs) {
            if (arcStyle) {
                if (isMouseOverArcs((Arc2D) shape, point)) {
                    return true;
                }
            } else if (isMouseOverLines((Line2D) shape, point)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The top end key area counts as a hit without a tooltip; within 4 pixels plus the stroke
     * width of the segment sets the tooltip from the line's bottom point in chart coordinates.
     */
    private boolean isMouseOverLines(Line2D line, Point relative_mouse_point) {
        // if mouse over top end point of the line
        if (DrawingUtil.getKeyPointBounds(Utils.round(line.getX2()), Utils.round(line.getY2()))
            .contains(relative_mouse_point)) {
            return true;
        }
        // if mouse over line
        if (line.ptSegDist(relative_mouse_point) < 4.0 + curve.getWidth()) {
            ChartingPoint pointLeft = DrawingUtil.translatePoint(getBasedOn(), context, point2DToPoint(line.getP1()));
            String[] formatted_points = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[]{pointLeft},
                context);
            String drawingClass = DrawingStorage.getDrawingName(getClass());
            assignTooltip(String.format(LINE_TOOLTIP, drawingClass, getName(), formatted_points[0], period));
            return true;
        }
        return false;
    }

    /**
     * The right end key area is a hit; otherwise the point must lie between half-circles shrunk
     * and grown by delta, a ring about the stroke, and then the tooltip shows both ends.
     */
    private boolean isMouseOverArcs(Arc2D arc, Point relative_mouse_point) {

        Point2D startPoint = arc.getStartPoint();
        Rectangle bounds = DrawingUtil.getKeyPointBounds(Utils.round(startPoint.getX()),
            Utils.round(startPoint.getY()));
        if (bounds.contains(relative_mouse_point)) {
            return true;
        }

        double delta = getDelta();
        double twinDelta = delta * 2;
        Arc2D inner_border = new Arc2D.Double(arc.getX() + delta, arc.getY() + delta, arc.getWidth() - twinDelta,
            arc.getHeight() - twinDelta, START_ANGLE, EXTENT_ANGLE, Arc2D.OPEN);
        Arc2D outer_border = new Arc2D.Double(arc.getX() - delta, arc.getY() - delta, arc.getWidth() + twinDelta,
            arc.getHeight() + twinDelta, START_ANGLE, EXTENT_ANGLE, Arc2D.OPEN);

        if (!inner_border.contains(relative_mouse_point) && outer_border.contains(relative_mouse_point)) {
            ChartingPoint pointLeft = DrawingUtil.translatePoint(getBasedOn(), context,
                point2DToPoint(arc.getEndPoint()));
            ChartingPoint pointRight = DrawingUtil.translatePoint(getBasedOn(), context,
                point2DToPoint(arc.getStartPoint()));
            String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(
                new ChartingPoint[]{pointLeft, pointRight}, context);
            String drawingClass = DrawingStorage.getDrawingName(getClass());
            assignTooltip(String.format(ARC_TOOLTIP, drawingClass, getName(), formattedPoints[0], formattedPoints[1],
                period));
            return true;
        }

        return false;
    }

    /**
     * Hit tolerance around the stroke: width 2 gives 4 + 1 = 5 pixels.
     */
    private double getDelta() {
        return 4.0 + curve.getWidth() / 2.0;
    }

    @CanBeDefault
    public Curve getCurve() {
        return curve;
    }

    @ParameterMode(getTitleKey = "Curve")
    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    @CanBeDefault
    @ParameterMode(keyFalse = "Lines", keyTrue = "Arcs")
    public boolean isArcStyle() {
        return arcStyle;
    }

    @ParameterMode(getTitleKey = "Draw as:")
    public void setArcStyle(boolean arcStyle) {
        this.arcStyle = arcStyle;
    }

    public long getStartTime() {
        return startTime;
    }

    @ParameterMode(getTitleKey = "Start time:")
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getPeriod() {
        return period;
    }

    @ParameterMode(getTitleKey = "Period:", getFieldKey = "Period")
    public void setPeriod(int period) {
        // All period writes go through the clamp, so 0 becomes 1 and 50000 becomes 40000.
        this.period = correctPeriod(period);
    }

    private int calculatePeriod(final int currentBar) {
        // The start bar may be negative when extrapolated, so the distance still counts bars
        // before the data.
        int period = Math.abs(findStartBar() - currentBar);
        return correctPeriod(period);
    }

    private static int correctPeriod(int period) {
        if (period < 1) {
            return 1;
        }
        if (period > MAX_PERIOD) {
            return MAX_PERIOD;
        }
        return period;
    }

    private Point getBottomPoint(int x) {
        // Every bracket's anchor sits on the subgraph's bottom edge, at y equal to its height.
        return new Point(x, getBasedOn().getYModel().getHeight());
    }

    private static Point point2DToPoint(Point2D startPoint) {
        // Coordinates are truncated toward zero, not rounded.
        return new Point((int) startPoint.getX(), (int) startPoint.getY());
    }

    /**
     * Pixel width of period bars beginning at index, taken through getBarX so off-screen bars
     * work; abs makes it non-negative.
     */
    private int translateBarsCountToPoints(int period, int index) {
        Point point1 = getBottomPoint(getBarX(index));
        Point point2 = getBottomPoint(getBarX(index + period));
        return Math.abs(point1.x - point2.x);
    }

    private long calculateStartTime(Point point) {
        int selectedBar = context.getBaseModel().calculateXindexByCoord(point.x);
        // Only the upper end is clamped; a cursor past the data uses the last bar's time.
        if (selectedBar > context.getDataAmount() - 1) {
            selectedBar = context.getDataAmount() - 1;
        }
        return context.getBaseModel().getTime(selectedBar);
    }

    /**
     * Returns a bar congruent to the start bar modulo period lying just past the visible start.
     * With start index 53, period 20 and start bar 125: shift 7 gives 60, plus 125 % 20 = 5 gives
     * 65. Period 0 returns the start bar itself.
     */
    private int getFirstVisibleAppropriateBar() {
        XAxisModel xAxisModel = context.getBaseModel();

        int initialIndex = xAxisModel.calculateXindex(getStartTime());
        if (period == 0) {
            return initialIndex;
        }
        int startBar = xAxisModel.getStartIndex();
        int barShift = period - startBar % period;
        return startBar + barShift + (initialIndex) % period;
    }

    // index of the start bar, extrapolated when the start time is before the first bar
    private int findStartBar() {
        XAxisModel xAxisModel = context.getBaseModel();
        long timeOfFirstBar = xAxisModel.getTime(0);
        // Bar spacing is taken from the first two bars; a start 300 time units before the first
        // bar at spacing 60 gives -5, with division truncating toward zero.
        long timePeriod = xAxisModel.getTime(1) - timeOfFirstBar;

        if (startTime < timeOfFirstBar && timePeriod > 0) {
            return (int) ((startTime - timeOfFirstBar) / timePeriod);
        }
        return xAxisModel.calculateXindex(getStartTime());
    }
}
