/*
 * Turns mouse gestures on the dividers into new subgraph weights. A left-button press starts a
 * drag: it records the heights and minimum heights of the subgraphs that currently have non-zero
 * height and hands them to the resizer. Each drag event feeds the new y position to the resizer
 * and converts the resulting sizes back into weights for MultiPanel. A release, or the panel
 * losing focus, ends the drag, while a double-click restores the weights given at construction.
 * Drag state lives in the fields between press and release and is guarded by dragStarted.
 */
package com.fenvetro.toschart.view.multipanel;

import com.fenvetro.toschart.utils.CursorState;
import com.fenvetro.toschart.view.multipanel.resizer.CellInfo;
import com.fenvetro.toschart.view.multipanel.resizer.Resizer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Helps to resize multipanel. Handle mouse pressing and dragging.
 */
class MultiPanelDividerMouseListener extends MouseInputAdapter {

    private final MultiPanel parent;
    private final Resizer resizer;
    /**
     * These are the initial weights, kept for the double-click reset; the field holds the array
     * passed in, not a copy.
     */
    private final double weights[];
    private MultiPanelDivider dragDivider;
    private int initialY;
    private boolean dragStarted;
    private CursorState cursorState;
    /**
     * Indices in the actual components of the subgraphs that take part in the current drag.
     */
    private List<Integer> visibleIndices;

    MultiPanelDividerMouseListener(MultiPanel parent, Resizer resizer, double... weights) {
        this.parent = parent;
        this.resizer = resizer;
        this.weights = weights;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only a press with the left button, and without the right button, does anything.
        if (!SwingUtilities.isLeftMouseButton(e) || SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        // A double-click resets the sizes and does not start a drag.
        if (e.getClickCount() >= 2) {
            parent.resetSizesWithWeights(weights);
            return;
        }

        MultiPanelDivider divider = (MultiPanelDivider) e.getComponent();
        parent.requestFocusInWindow();
        if (divider == null) {
            dragStarted = false;
            return;
        }

        java.util.List<Component> prevNodes = componentsBefore(divider);
        java.util.List<Component> nextNodes = componentsAfter(divider);

        if (prevNodes == null || nextNodes == null) {
            dragStarted = false;
            return;
        }

        dragStarted = true;

        cursorState = new CursorState(parent, Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        dragDivider = divider;
        // Positions are measured in panel coordinates: the divider's top plus the pointer's offset
        // inside it. Later drag positions are measured the same way and compare directly.
        initialY = divider.getBounds().y + e.getY();

        java.util.List<Component> visibleSubgraphs = new ArrayList<>(parent.getActualComponents().size());
        visibleIndices = new ArrayList<>(parent.getActualComponents().size());
        int dividerIndex = parent.getDividers().indexOf(divider);
        int visibleDividerIndex = -1;
        for (int i = 0; i < parent.getActualComponents().size(); i++) {
            JComponent component = parent.getActualComponents().get(i);
            // Subgraphs that the layout squeezed to zero height are left out, so the resizer only
            // sees visible cells. visibleIndices maps each cell back to its position in the full
            // component list.
            if (component.getHeight() > 0) {
                visibleSubgraphs.add(component);
                visibleIndices.add(i);
                // This counts the visible subgraphs up to and including the one above the dragged
                // divider, since divider k sits between components k and k + 1. Example: with
                // heights 100, 0 and 80 and divider 1 dragged, the visible cells are components 0
                // and 2, and visibleDividerIndex ends at 0.
                if (i <= dividerIndex) visibleDividerIndex++;
            }
        }
        CellInfo[] cells = new CellInfo[visibleSubgraphs.size()];
        for (int i = 0; i < visibleSubgraphs.size(); i++) {
            Component subgraph = visibleSubgraphs.get(i);
            cells[i] = new CellInfo(subgraph.getHeight(), subgraph.getMinimumSize().height);
        }

        resizer.startResizing(cells, visibleDividerIndex, initialY);
    }


    @Override
    public void mouseReleased(MouseEvent e) {
        stopDragging();
    }

    void stopDragging() {
        // Does nothing when no drag is active, which covers focus loss and releases after
        // double-clicks or ignored presses.
        if (!dragStarted) {
            return;
        }
        cursorState.restore();
        dragDivider = null;
        initialY = 0;
        dragStarted = false;

        resizer.finishResizing();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!dragStarted) {
            return;
        }
        // The new position uses the same panel coordinates as initialY.
        resizer.processResizing(dragDivider.getBounds().y + e.getY());
        int[] currentSizes = resizer.getCurrentSizes();
        // Hidden subgraphs keep weight 0 in this fresh array, so they stay collapsed. Each visible
        // subgraph gets its new height minus its minimum height; for example, sizes 150 and 90
        // with minimums of 20 give weights 130 and 70. The layout gives each component its minimum
        // plus step times weight, so a step near 1 reproduces the resizer's sizes.
        double[] weights = new double[parent.getActualComponents().size()];
        for (int i = 0; i < currentSizes.length; i++) {
            //weight is exactly the amount of free space
            int index = visibleIndices.get(i);
            weights[index] = currentSizes[i] - parent.getActualComponents().get(index).getMinimumSize().height;
        }
        parent.resetSizesWithWeights(weights);
    }

    private java.util.List<Component> componentsAfter(MultiPanelDivider divider) {
        java.util.List<Component> components = Arrays.asList(parent.getComponents());
        int index = components.indexOf(divider);
        if (index < 0) {
            return Collections.emptyList();
        }
        index++;
        if (index > components.size() - 1) {
            return Collections.emptyList();
        }
        return components.subList(index, components.size() - 1);
    }

    /**
     * Returns the panel's children that come before the divider in add order, or an empty list if
     * the divider is not a child.
     */
    private java.util.List<Component> componentsBefore(MultiPanelDivider divider) {
        java.util.List<Component> components = Arrays.asList(parent.getComponents());
        int index = components.indexOf(divider);
        if (index < 0) {
            return Collections.emptyList();
        }
        return components.subList(0, index);
    }
}
