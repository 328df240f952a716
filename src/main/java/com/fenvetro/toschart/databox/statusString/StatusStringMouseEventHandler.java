package com.fenvetro.toschart.databox.statusString;

import com.fenvetro.toschart.control.mousehandling.ChartComponentMouseEventHandler;
import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.control.subgraph.SubGraph;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.model.ChartingPoint;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class StatusStringMouseEventHandler extends ChartComponentMouseEventHandler {
    private final ChartContext context;

    // ========== Contracts ==========

    public StatusStringMouseEventHandler(ChartContext context) {
        this.context = context;
    }

    // On statusString exit we should hide tool tip or redirect an event to the main graph.
    // In case if the real main graph is below and very close to status string panel,
    // in the bounds of a tool tip area event won't come to the main graph.
    // So in that case we should redirect the event to the main graph, if we exit statusString at the bottom.
    @Override
    public void mouseExited(MouseEvent e) {
        // The cast requires this handler to be installed only on a StatusStringPanel; on any other
        // component it throws ClassCastException.
        StatusStringPanel<?, ?> statusString = (StatusStringPanel)e.getComponent();
        statusString.hideToolTip();
        // Only exits that go through the bottom edge are forwarded to the indicator panel.
        boolean exitedUnderStatusString = isPointBelowRectangle(e.getPoint(), SwingUtilities.getLocalBounds(statusString));
        if (exitedUnderStatusString)
            propagateEventToIndicatorPanel(e, statusString);
        // After leaving, the charting point is reset to NO_CHART_POINT.
        context.getMouseData().setChartingPoint(CrossPointData.NO_CHART_POINT, false);
    }

    /**
     * Checks is point lower rectangle boundaries and in the bounds of the rectangle
     * @param point - point on a plane
     * @param rectangle - rectangle on a plane
     * @return - true if point lower rectangle boundaries, otherwise - false
     */
    private static boolean isPointBelowRectangle(Point point, Rectangle rectangle) {
        double x = point.getX();
        double y = point.getY();

        double x1 = rectangle.getX();
        double x2 = x1 + rectangle.getWidth();

        double y2 = rectangle.getY() + rectangle.getHeight();

        // True only when the point is strictly below the bottom edge and within the horizontal
        // span, edges included. For bounds x 0..100, y 0..20: (50, 21) is true, (50, 20) is false.
        return x >= x1 && x <= x2 && y > y2;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Update mouse data with the time under the cursor, or with an invalid point if there is no data.
        ChartingPoint newPoint = context.isDataExists() ?
            new ChartingPoint(DrawingUtil.getTime(context, e.getX()), Double.NaN) : CrossPointData.NO_CHART_POINT;
        context.getMouseData().setChartingPoint(newPoint, false);

        // But update the mouse for IndicatorPanel also.
        final Object source = e.getSource();
        if (!(source instanceof Component)) {
            return;
        }
        final Component component = (Component)source;
        propagateEventToIndicatorPanel(e, component);
    }

    private void propagateEventToIndicatorPanel(MouseEvent e, Component component) {
        final Container subGraph = SwingUtilities.getAncestorOfClass(SubGraph.class, component);
        // Nothing is forwarded when the panel is not inside a SubGraph.
        if (subGraph == null || !(subGraph instanceof SubGraph))
            return;

        final SubGraph subgraphController = (SubGraph) subGraph;
        // The event is converted into the indicator panel's coordinates before it is registered
        // there.
        final MouseEvent mouseEvent = SwingUtilities.convertMouseEvent(component, e, subgraphController.getIndicatorPanel());
        context.getMouseData().getIndicatorPanelMouseData().registerEvent(mouseEvent);
    }

    @Override
    protected void updateCursor(MouseEvent event) {
        // During a resize the cursor is left alone, so the resize cursor is not overwritten.
        if (context.getCommands().getChart().isResizingInProcess()) {
            return;
        }

        context.getCommands().getChart().setCursor(DEFAULT_CURSOR);
    }
}
