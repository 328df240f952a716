/*
 * Shows where a dragged item will land. While a drag offering the handler's flavor passes over, a
 * drop-target listener stores the insertion slot under the pointer, and paint draws a horizontal
 * line there in the look-and-feel's insert color. Leaving, dropping or updateHighlighting resets
 * the slot to -1 and repaints, which removes the line. The transfer itself runs through the given
 * ListComponentTransferHandler, which reads the selection and drop slots back through this class.
 * Each dragOver also passes the pointer to the autoscroller.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.TooManyListenersException;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

public class ListComponentWithDnD<T> extends ListComponent<T> implements HighlightableCellComponent {

    /**
     * -1 means no insert line. A value k means the slot before element k, and the element count
     * means after the last one.
     */
    private int expectedDropIndex = -1;
    /**
     * Read and written by the transfer handler as the index of the item being dragged. It starts
     * at 0.
     */
    private int selectedIndex;
    private final Autoscroller autoscroller = new Autoscroller(this);

    public ListComponentWithDnD(ClickableListLaf laf, ListCellFactory<T> factory, DefaultListModel<T> model,
                                ListComponentTransferHandler<?, T> handler)
    {
        super(laf, factory, model);
        // Must come before getDropTarget: Swing's setTransferHandler is what installs the drop
        // target the listener is added to.
        setTransferHandler(handler);
        try {
            DropTarget dropTarget = getDropTarget();
            dropTarget.addDropTargetListener(new DropLocationListener(handler.getSupportedDataFlavor()));
        } catch (TooManyListenersException e) {
            // If the listener cannot be added, the error is only printed and construction goes on
            // without an insert line.
            e.printStackTrace();
        }
    }

    JPanel getListPanel() {
        return listPanel;
    }

    /**
     * Finds the child whose bounds contain the point and returns the slot at its nearer edge, with
     * ties going to the upper slot. For a child at y=20 with height 30, point y=40 gives top 20
     * and bottom 10, so the result is i+1.
     */
    protected int dropIndexForPoint(Point dropPoint) {
        Component[] components = getListPanel().getComponents();
        Rectangle bounds = new Rectangle();
        for (int i = 0; i < components.length; i++) {
            Component component = components[i];
            if (component.getBounds(bounds).contains(dropPoint)) {
                int top = Math.abs(bounds.y - dropPoint.y);
                int bottom = Math.abs(bounds.y + bounds.height - dropPoint.y);
                if (top > bottom) {
                    return i + 1;
                } else {
                    return i;
                }
            }
        }

        // A point over no child gives -1, except in an empty list, where 0 is the only slot.
        return components.length == 0 ? 0 : -1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Caps the index at the last element only; an empty model yields -1. Negative input is
        // kept as given.
        this.selectedIndex = Math.min(selectedIndex, getModel().size() - 1);
    }

    @Override
    public void updateHighlighting() {
        unhighlightTargetLine();
    }

    private class DropLocationListener extends DropTargetAdapter {

        private final DataFlavor supportedDataFlavor;

        private DropLocationListener(DataFlavor supportedDataFlavor) {
            this.supportedDataFlavor = supportedDataFlavor;
        }

        @Override
        public void dragOver(DropTargetDragEvent event) {
            Point dropLocation = event.getLocation();
            autoscroller.scroll(dropLocation);
            // Drags that do not offer this handler's flavor show no line.
            if (!event.getCurrentDataFlavorsAsList().contains(supportedDataFlavor)) {
                expectedDropIndex = -1;
            } else {
                expectedDropIndex = ListComponentWithDnD.this.dropIndexForPoint(dropLocation);
            }

            // Repainting on every dragOver keeps the line under the moving pointer.
            repaint();
        }

        @Override
        public void dragExit(DropTargetEvent event) {
            unhighlightTargetLine();
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            unhighlightTargetLine();
        }
    }

    private void unhighlightTargetLine() {
        expectedDropIndex = -1;
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        // The line is drawn after the children so it stays on top of them.
        super.paint(g);
        Component[] children = listPanel.getComponents();
        int y = -1;
        // Slot 0 goes at the middle of an empty component, otherwise 2 px below the top.
        if (expectedDropIndex == 0) {
            if (children.length == 0) {
                y = getHeight() / 2;
            } else {
                y = 2;
            }
        } else if (expectedDropIndex != -1 && children.length >= expectedDropIndex) {
            Component component = children[expectedDropIndex - 1];
            y = component.getY() + component.getHeight() - 2;
        }

        if (y != -1) {
            // A copy of the Graphics is drawn on and disposed, so the color change does not reach
            // the caller's Graphics.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(laf.getBlockLineToInsertColor());
            g2.drawLine(0, y, getWidth(), y);
            g2.dispose();
        }
    }

}
