/*
 * Static helpers that let a linear drawing serve as a label box owner. Hover and bounds queries
 * build a throwaway LabelBox. Positions become screen points by translating the drawing's begin or
 * end charting point. LEFT and RIGHT pick begin or end depending on which point has the earlier
 * time, while START is always the begin point.
 */
package com.fenvetro.toschart.drawings.labelbox;

import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.drawings.LinearDrawing;
import com.fenvetro.toschart.facade.painters.LabelBoxBackgroundPainter;
import com.fenvetro.toschart.facade.painters.LabelBoxForegroundPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ChartingPoint;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class LinearDrawingLabelBoxHelper {
    /**
     * Zero-size rectangle returned when the owner has no label box to paint.
     */
    private static final Rectangle EMPTY_BOUNDS = new Rectangle();

    private LinearDrawingLabelBoxHelper() {
    }

    /**
     * Builds a new LabelBox for each query, so its layout is recalculated from the owner's current
     * state. Returns false without building one when neither painter would paint a box.
     */
    public static boolean isMouseOverLabelBox(ChartLookAndFeel laf, LabelBoxOwner labelBoxOwner, Point mousePoint) {
        return hasLabelBox(labelBoxOwner) && new LabelBox(laf, labelBoxOwner).isMouseOver(mousePoint);
    }

    public static Rectangle getLabelBoxBounds(ChartLookAndFeel laf, LabelBoxOwner labelBoxOwner) {
        return hasLabelBox(labelBoxOwner) ? new LabelBox(laf, labelBoxOwner).getBounds() : EMPTY_BOUNDS;
    }

    private static boolean hasLabelBox(LabelBoxOwner labelBoxOwner) {
        return LabelBoxBackgroundPainter.shouldPaintLabelBox(labelBoxOwner)
                || LabelBoxForegroundPainter.shouldPaintLabelBox(labelBoxOwner);
    }

    public static Point2D getLabelBoxPoint(LinearDrawing drawing, LabelBoxPosition labelBoxPosition) {
        switch (labelBoxPosition) {
            case START:
                return getBeginPoint(drawing);
            case LEFT:
                return isOrientatedLeftToRight(drawing) ? getBeginPoint(drawing) : getEndPoint(drawing);
            case MIDDLE:
                return getMiddlePoint(drawing);
            case RIGHT:
                return isOrientatedLeftToRight(drawing) ? getEndPoint(drawing) : getBeginPoint(drawing);
            default:
                throw new IllegalArgumentException("Unexpected label box position type: " + labelBoxPosition);
        }
    }

    /**
     * True only when the begin time is strictly earlier. Equal times count as right to left, so
     * LEFT then resolves to the end point.
     */
    public static boolean isOrientatedLeftToRight(LinearDrawing drawing) {
        return drawing.getCurrentBeginPoint().getTime() < drawing.getCurrentEndPoint().getTime();
    }

    public static double calculateAngle(LinearDrawing drawing) {
        return DrawingUtil.calculateLineAngle(getBeginPoint(drawing), getEndPoint(drawing));
    }

    private static Point2D getBeginPoint(LinearDrawing drawing) {
        return translateChartingPoint(drawing, drawing.getCurrentBeginPoint());
    }

    private static Point2D getEndPoint(LinearDrawing drawing) {
        return translateChartingPoint(drawing, drawing.getCurrentEndPoint());
    }

    /**
     * The midpoint is averaged in screen coordinates after translation. For example, begin (10,
     * 40) and end (30, 20) give (20, 30).
     */
    private static Point2D getMiddlePoint(LinearDrawing drawing) {
        Point2D begin = getBeginPoint(drawing);
        Point2D end = getEndPoint(drawing);
        return new Point2D.Double((begin.getX() + end.getX()) / 2, (begin.getY() + end.getY()) / 2);
    }

    private static Point2D translateChartingPoint(LinearDrawing drawing, ChartingPoint chartingPoint) {
        return DrawingUtil.translatePoint2DBack(drawing.getContext(), drawing.getBasedOn().getYModel(), chartingPoint);
    }
}
