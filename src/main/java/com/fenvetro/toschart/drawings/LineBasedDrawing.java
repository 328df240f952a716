/*
 * Keeps a two-point drawing (begin and end ChartingPoints) and drives both its creation and its
 * later editing from mouse events, using the DrawingController's current modification point as the
 * state. During creation, the first click sets begin and moves the controller to MODIFY_END. The
 * second click sets end, adds the drawing to the context and passivates it. During editing,
 * startModification chooses begin, end or a center drag from where the press lands, and
 * finishModification writes the new points back. Subclasses can redirect point access through the
 * protected assign/take methods and hook in with beforeActualAddDrawing and
 * getSecondModificationPoint.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Drawing abstraction which is built on two points, that might be modified or moved independently.
 */
public abstract class LineBasedDrawing extends Drawing {

    private static final Logging log = Logging.getLogging(LineBasedDrawing.class);

    // property
    protected ChartingPoint begin;
    protected ChartingPoint end;

    protected LineBasedDrawing() {
    }

    protected LineBasedDrawing(String uuid) {
        super(uuid);
    }

    @Override
    protected void actualCreateDrawing(final MouseEvent e) {
        // Snaps the raw mouse location when snapping applies, before any translation to chart
        // coordinates, so both points of a new drawing get the same snapping.
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, e.getPoint());
        DrawingController drawingController = takeController();
        // Two-click state machine: MODIFY_BEGIN stores begin and advances to MODIFY_END,
        // MODIFY_END stores end and finishes with no modification point, and any other state
        // ignores the click.
        switch (drawingController.takeModificationPoint()) {
            case MODIFY_BEGIN:
                modifyBeginPoint(snappedPoint);
                drawingController.setModifyEndPoint();
                break;
            case MODIFY_END:
                modifyEndPoint(snappedPoint);
                drawingController.setModifyNonePoint();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean creationShouldBeAborted(MouseEvent e) {
        // Applies only while the controller waits for the second point: a click closer than 4.0 to
        // begin, as measured by DrawingUtil.calculateDistance, aborts creation. For example, a
        // distance of 3.0 returns true and 4.0 returns false.
        ModifiablePaintableController.ModificationPoint secondPoint = getSecondModificationPoint();
        if (takeController().takeModificationPoint() == secondPoint) {
            double distance = DrawingUtil.calculateDistance(context, getBasedOn(), begin, e.getPoint());
            if (distance < 4.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclasses whose second creation step uses another modification point override this so the
     * abort check targets that step.
     */
    protected ModifiablePaintableController.ModificationPoint getSecondModificationPoint() {
        return ModifiablePaintableController.ModificationPoint.MODIFY_END;
    }

    /**
     * Order matters here: beforeActualAddDrawing runs after the end point is stored and before the
     * context receives the drawing, and passivation comes last.
     */
    public void modifyEndPoint(final Point2D relativePoint) {
        assignEndPoint(DrawingUtil.translatePoint(getBasedOn(), context, relativePoint));
        beforeActualAddDrawing();
        context.addDrawing(this);
        takeController().passivatePaintable();
    }

    /**
     * Called once before adding drawing to context's list when a second point was modified
     */
    protected void beforeActualAddDrawing() {
        // EMPTY
    }

    /**
     * Stores the translated begin point, then moves the drawing into the active layer, passing the
     * context's active drawing, or this drawing when there is none.
     */
    public void modifyBeginPoint(final Point2D relativePoint) {
        assignStartPoint(DrawingUtil.translatePoint(getBasedOn(), context, relativePoint));
        // try to get active drawing explicitly
        Drawing activeDrawing = context.getActiveDrawing();
        if (activeDrawing == null) {
            activeDrawing = this;
        }
        DrawingController.moveFromSubGraphToActiveLayer(context, this, activeDrawing, this);
    }

    @Override
    public void startModification(MouseEvent e) {
        final Point eventPoint = e.getPoint();
        final JComponent indicatorPanel = getIndicatorPanel();
        final YAxisModel yModel = getBasedOn().getYModel();
        final Rectangle beginRect = DrawingUtil.getKeyPointBounds(
                DrawingUtil.translatePointBack(context, yModel, begin));
        final Rectangle endRect = DrawingUtil.getKeyPointBounds(
                DrawingUtil.translatePointBack(context, yModel, end));

        int eventId = e.getID();

        DrawingController drawingController = takeController();
        // Begin is tested before end, so when both key-point rectangles contain the press, begin
        // modification wins; only MOUSE_PRESSED events can pick an endpoint.
        if (eventId == MouseEvent.MOUSE_PRESSED && beginRect.contains(eventPoint)) {
            drawingController.setModifyBeginPoint();
            drawingController.setModificationDrawingMode();
            return;
        } else if (eventId == MouseEvent.MOUSE_PRESSED && endRect.contains(eventPoint)) {
            drawingController.setModifyEndPoint();
            drawingController.setModificationDrawingMode();
            return;
        }

        // otherwise - center point was dragged
        if (!isMouseOver(eventPoint, yModel, indicatorPanel)) {
            return;
        }
        // The drag point is recorded for any event over the figure, but center modification mode
        // is entered only on a press; finishModification later uses this point for MODIFY_CENTER.
        setDragPoint(eventPoint);
        if (eventId == MouseEvent.MOUSE_PRESSED) {
            drawingController.setModifyCenterPoint();
            drawingController.setModificationDrawingMode();
        }
    }

    @Override
    public void finishModification(MouseEvent e) {
        final Point eventPoint = e.getPoint();
        final IndicatorPanel indicatorPanel = getIndicatorPanel();
        ChartingPoint startPoint = null;
        ChartingPoint endPoint = null;

        DrawingController drawingController = takeController();
        // A release outside the indicator panel cancels the edit and leaves both points unchanged.
        if (!indicatorPanel.contains(eventPoint)) {
            drawingController.setModifyNonePoint();
            return;
        }
        Indicator basedOn = getBasedOn();
        // For any other modification point both locals stay null; setBegin and setEnd then log an
        // error and keep the current points rather than clearing them.
        switch (drawingController.takeModificationPoint()) {
            case MODIFY_BEGIN:
                startPoint = SnapUtils.snapAndTranslateDrawingPoint(basedOn, context, eventPoint);
                endPoint = takeEndPoint();
                break;
            case MODIFY_END:
                startPoint = takeStartPoint();
                endPoint = SnapUtils.snapAndTranslateDrawingPoint(basedOn, context, eventPoint);
                break;
            case MODIFY_CENTER:
                Point2D[] points = calculateDraggedPoints(eventPoint, false, takeStartPoint(), takeEndPoint());
                startPoint = DrawingUtil.translatePoint(basedOn, context, points[0]);
                endPoint = DrawingUtil.translatePoint(basedOn, context, points[1]);
                break;
        }
        assignStartPoint(startPoint);
        assignEndPoint(endPoint);
        drawingController.setModifyNonePoint();
    }

    // Properties

    @ParameterMode(getTitleKey = "Begin")
    public void setBegin(ChartingPoint begin) {
        // Null is rejected with a logged error and the old point stays; copy() writes the field
        // directly and is the only shown path that can leave it null.
        if (begin == null) {
            log.error("Warning! Impossible to set begin point to null.");
        } else {
            this.begin = begin;
        }
    }

    @ParameterMode(getTitleKey = "End")
    public void setEnd(ChartingPoint end) {
        if (end == null) {
            log.error("Warning! Impossible to set end point to null.");
        } else {
            this.end = end;
        }
    }

    @ParameterMode(order = 1)
    public ChartingPoint getBegin() {
        return begin;
    }

    @ParameterMode(order = 3)
    public ChartingPoint getEnd() {
        return end;
    }

    @Override
    public boolean isOverActivePoint(Point point) {
        // Undefined points have no key-point rectangle, so the test fails before any translation
        // is tried.
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end)) {
            return false;
        } else {
            YAxisModel yModel = getBasedOn().getYModel();
            Point beginP = DrawingUtil.translatePointBack(context, yModel, begin);
            Point endP = DrawingUtil.translatePointBack(context, yModel, end);
            return DrawingUtil.getKeyPointBounds(beginP).contains(point) ||
                    DrawingUtil.getKeyPointBounds(endP).contains(point);
        }
    }

    // copy

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);

        // The source must be a LineBasedDrawing, or the cast throws ClassCastException. The points
        // are copied with ChartingPoint.copy() rather than shared, and the controller's
        // modification point is carried over.
        LineBasedDrawing lineBasedDrawing = (LineBasedDrawing) drawing;

        begin = (lineBasedDrawing.begin == null) ? null : lineBasedDrawing.begin.copy();
        end = (lineBasedDrawing.end == null) ? null : lineBasedDrawing.end.copy();
        takeController().assignModificationPoint(drawing.takeController().takeModificationPoint());
    }

    // protected methods

    protected void assignEndPoint(final ChartingPoint p) {
        // The assign/take pairs are what the modification code reads and writes, so a subclass
        // that overrides them changes where edits go while the public properties stay the same.
        setEnd(p);
    }

    protected void assignStartPoint(final ChartingPoint p) {
        setBegin(p);
    }

    protected ChartingPoint takeEndPoint() {
        return end;
    }

    protected ChartingPoint takeStartPoint() {
        return begin;
    }
}
