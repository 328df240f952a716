/*
 * Shared record of the last mouse event over the subgraphs; subscribers are notified with OUT or
 * MOVED each time it changes. The stored point falls back to NO_POINT when there is no event or
 * the mouse has exited. getCrosshairPoint combines that point with the event's enclosing Subgraph
 * to tell painters whether the cursor is in their pane, in another pane, or outside all panes.
 */
package com.fenvetro.toschart.subgraph;

import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public class SubgraphMouseData extends SubscribableModel<MouseData.SubgraphMouseEvent> implements MouseData {
    public static final Point NO_POINT = new Point(-1, -1);
    private java.awt.event.MouseEvent event;
    private Point indicatorPanelPoint = NO_POINT;

    public void registerEvent(java.awt.event.MouseEvent event) {
        this.event = event;
        updatePoint();
    }

    private void updatePoint() {
        indicatorPanelPoint = event == null || event.getID() == MouseEvent.MOUSE_EXITED ?
                NO_POINT : event.getPoint();
        // Fires for every registered event, even when the point is unchanged.
        fireEvent(NO_POINT.equals(indicatorPanelPoint) ? SubgraphMouseEvent.OUT : SubgraphMouseEvent.MOVED);
    }

    public void cleanData() {
        // Skips when the point is already out, which avoids a repeated OUT event.
        if (NO_POINT.equals(indicatorPanelPoint))
            return;
        event = null;
        updatePoint();
    }

    public Point getPoint() {
        return indicatorPanelPoint;
    }

    @Nullable
    public java.awt.event.MouseEvent getLastMouseEvent() {
        return event;
    }

    @Nullable
    public <T extends JComponent> T getTypedAncestor(Class<? extends T> clazz) {
        if (event == null || event.getID() == MouseEvent.MOUSE_EXITED)
            return null;
        Component component = event.getComponent();
        // Uses the event source itself if it has the class, otherwise its nearest ancestor of that
        // class.
        @SuppressWarnings({"unchecked"}) T result = clazz.isInstance(component) ?
                (T) component : (T) SwingUtilities.getAncestorOfClass(clazz, component);
        return result;
    }

    public CrosshairPoint getCrosshairPoint(SubgraphModel<?> subgraphModel) {
        if (indicatorPanelPoint.equals(NO_POINT))
            return CrosshairPoint.outOfSubgraphs();
        Subgraph component = getTypedAncestor(Subgraph.class);
        if (component == null)
            return CrosshairPoint.outOfSubgraphs();
        // Models are compared with equals; a pane that is not the hovered one gets only the x
        // coordinate.
        return component.model.equals(subgraphModel) ?
                CrosshairPoint.inCurrentSubgraph(indicatorPanelPoint, component.getConverters()) :
                CrosshairPoint.inOtherSubgraph(indicatorPanelPoint.x, component.getConverters());
    }
}
