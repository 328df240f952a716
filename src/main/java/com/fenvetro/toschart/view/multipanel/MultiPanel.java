/*
 * Lays subgraph components out in a vertical stack with a divider between each neighbouring pair,
 * and uses MultiPanelLayoutManager to share the free height by weight. A single mouse listener,
 * built with the resizer and the initial weights, is attached to every divider. Dragging a divider
 * recomputes the weights and calls resetSizesWithWeights, and the panel stops any drag when it
 * loses focus.
 */
package com.fenvetro.toschart.view.multipanel;

import com.fenvetro.toschart.view.multipanel.resizer.Resizer;

import java.awt.Cursor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Is intended to store chart subgraphs of the same indicator in a vertical division.
 * Allows to drag borders between subgraphs to resize them.
 */
public class MultiPanel extends JPanel {

    /**
     * Dividers get zero weight, so they stay at their minimum height. They are also marked as
     * unable to be last, so the layout never ends the visible stack with a divider.
     */
    private static final MultiPanelLayoutConstraints DIVIDER_CONSTRAINTS =
            new MultiPanelLayoutConstraints(0, false);

    private final java.util.List<MultiPanelDivider> dividers = new ArrayList<>(1);
    private final java.util.List<JComponent> components;

    public MultiPanel(Resizer resizer, java.util.List<JComponent> components, double... weights) {
        super(new MultiPanelLayoutManager());
        // The list is copied and frozen so that later changes to the caller's list cannot shift
        // the indices that weights and dividers are matched against.
        this.components = Collections.unmodifiableList(new ArrayList<>(components));

        // The first component is added outside the loop, so at least one component and one weight
        // per component are required.
        add(components.get(0), new MultiPanelLayoutConstraints(weights[0], true));

        if (components.size() > 1) {
            MultiPanelDividerMouseListener mouseListener
                    = new MultiPanelDividerMouseListener(this, resizer, weights);
            addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    mouseListener.stopDragging();
                }
            });

            Cursor dividerCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

            // One buffer is shared by all dividers. They all span the panel width, so the striped
            // image is rendered once per width change rather than once per divider.
            MultiPanelDividerBuffer buffer = new MultiPanelDividerBuffer(UIManager.getColor("TosChart.SplitterColor"));

            for (int i = 1; i < components.size(); i++) {
                MultiPanelDivider divider = new MultiPanelDivider(buffer);
                divider.setCursor(dividerCursor);
                divider.addMouseListener(mouseListener);
                divider.addMouseMotionListener(mouseListener);

                dividers.add(divider);
                add(divider, DIVIDER_CONSTRAINTS);
                add(components.get(i), new MultiPanelLayoutConstraints(weights[i], true));
            }
        }
    }

    java.util.List<? extends JComponent> getDividers() {
        return dividers;
    }

    public void resetSizesWithWeights(double... weights) {
        // Re-adding children that are already in the panel makes Swing remove each one and append
        // it again. Doing this in the original order keeps the order unchanged while handing the
        // layout manager fresh constraints with the new weights. Divider i - 1 sits between
        // components i - 1 and i.
        add(components.get(0), new MultiPanelLayoutConstraints(weights[0], true));

        for (int i = 1; i < components.size(); i++) {
            MultiPanelDivider divider = dividers.get(i - 1);

            add(divider, DIVIDER_CONSTRAINTS);
            add(components.get(i), new MultiPanelLayoutConstraints(weights[i], true));
        }
        revalidate();
        repaint();
    }

    public java.util.List<JComponent> getActualComponents() {
        return components;
    }
}
