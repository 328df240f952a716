/*
 * Stacks subgraph components vertically in one panel and puts a split-pane divider between each
 * adjacent pair, so the children alternate subgraph, divider, subgraph. Dragging a divider with
 * the left mouse button drives a three-step resize on the layout manager: start on press, process
 * on each drag, finish on release. Losing focus or adding or removing a child also finishes a drag
 * in progress. The drag flag, the dragged divider and its start y are shared between the pane and
 * its inner mouse handler.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.model.Utils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Class for containing subgraphs in chart
 */
public class SubgraphMultiPane extends JPanel {

    /**
     * Computed once when the class loads, from the preferred height of a divider taken from a
     * throwaway vertical JSplitPane.
     */
    public static final int SPLITTER_HEIGHT = (int) createSplitPaneDivider().getPreferredSize().getHeight();

    /**
     * Divider i sits between subgraph i and subgraph i+1, so after adds alone this list is one
     * shorter than the subgraph list; its index is what startResizing receives.
     */
    private final List<BasicSplitPaneDivider> dividers = new ArrayList<BasicSplitPaneDivider>();
    private final List<SubGraph> subGraphs = new ArrayList<SubGraph>();
    /**
     * One handler instance listens on every divider, so the drag state below is per pane, not per
     * divider.
     */
    private final MouseHandler mouseHandler = new MouseHandler();
    private final ChartContext context;
    /** flag for dragging */
    private boolean dragStarted;
    /**
     * Set only while a drag is active; mouseDragged reads its current bounds to turn event y into
     * pane coordinates.
     */
    private BasicSplitPaneDivider dragDivider;
    private int initialY;

    public SubgraphMultiPane(ChartContext aContext, ChartBehaviour aBehaviour) {
        // Starts with no layout because the layout manager takes this pane as an argument; it is
        // installed at the end of the constructor.
        super(null);
        context = aContext;
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                stopDragging();
            }
        });
        addContainerListener(new ContainerListener() {
            @Override public void componentAdded(ContainerEvent e) {
                stopDragging();
            }

            @Override public void componentRemoved(ContainerEvent e) {
                stopDragging();
            }
        });
        // getLayout casts to this type, so replacing the layout with another kind breaks it.
        setLayout(new SubgraphLayoutManager(aContext, aBehaviour, this));
    }

    private void stopDragging() {
        mouseHandler.stopDragging();
    }

    @Override public SubgraphLayoutManager getLayout() {
        return (SubgraphLayoutManager) super.getLayout();
    }

    /**
     * Throws IllegalArgumentException for anything that is not a SubGraph. With three subgraphs
     * the children become sg0, div0, sg1, div1, sg2.
     */
    @Override public Component add(Component comp) {
        if (!(comp instanceof SubGraph)) {
            throw new IllegalArgumentException("Only subgraphs allowed!");
        }
        if (!subGraphs.isEmpty()) {
            BasicSplitPaneDivider divider = createSplitPaneDivider();
            // In preview mode the divider shows the default cursor, and isDragAllowed also blocks
            // dragging there.
            if (context.isPreviewMode()) {
                divider.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            divider.addMouseListener(mouseHandler);
            divider.addMouseMotionListener(mouseHandler);
            dividers.add(divider);
            super.add(divider);
        }
        super.add(comp);
        subGraphs.add((SubGraph) comp);
        return comp;
    }

    private static BasicSplitPaneDivider createSplitPaneDivider() {
        return ((BasicSplitPaneUI) new JSplitPane(JSplitPane.VERTICAL_SPLIT).getUI()).getDivider();
    }

    @Override protected void paintComponent(Graphics g) {
        // Reset on every paint so the background follows the current look and feel.
        setBackground(context.getLookAndFeel().getBackgroundLookAndFeel().getBackgroundColor());
        super.paintComponent(g);
    }

    @Override public void removeAll() {
        // The tracking lists are cleared first; super.removeAll then fires componentRemoved, which
        // stops any drag.
        subGraphs.clear();
        dividers.clear();
        super.removeAll();
    }

    private class MouseHandler extends MouseInputAdapter {

        private void updateCursor() {
            if (isDragAllowed()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            }
        }

        /**
         * While dragging, enter and move events leave the resize cursor in place.
         */
        @Override public void mouseEntered(MouseEvent e) {
            if (dragStarted) {
                return;
            }
            updateCursor();
        }

        @Override public void mouseMoved(MouseEvent e) {
            if (dragStarted) {
                return;
            }
            updateCursor();
        }

        /**
         * The cursor is reset only when drag is allowed, because updateCursor never set it
         * otherwise.
         */
        @Override public void mouseExited(MouseEvent e) {
            if (dragStarted || !isDragAllowed()) {
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override public void mousePressed(MouseEvent e) {
            if (!Utils.isLeftButtonEvent(e) || !isDragAllowed()) {
                return;
            }
            // A left double-click restores the default sizes and relayouts instead of starting a
            // drag.
            if (e.getClickCount() >= 2) {
                resetSizesToDefault();
                revalidate();
                repaint();
                return;
            }

            BasicSplitPaneDivider divider = (BasicSplitPaneDivider) e.getComponent();
            requestFocusInWindow();
            if (divider == null) {
                dragStarted = false;
                return;
            }
            List<Component> prevNodes = componentsBefore(divider);
            List<Component> nextNodes = componentsAfter(divider);
            if (prevNodes == null || nextNodes == null) {
                dragStarted = false;
                return;
            }
            dragStarted = true;

            dragDivider = divider;
            // Event y is relative to the divider, so its top is added to get pane coordinates: a
            // divider at y=200 clicked 3 pixels down gives 203.
            initialY = divider.getBounds().y + e.getY();
            getLayout().startResizing(dividers.indexOf(divider), initialY);
        }

        public void mouseReleased(MouseEvent e) {
            stopDragging();
        }

        /**
         * Does nothing unless a drag started, so focus and container events outside a drag never
         * call finishResizing.
         */
        private void stopDragging() {
            if (!dragStarted) {
                return;
            }

            dragDivider = null;
            initialY = 0;

            dragStarted = false;
            getLayout().finishResizing();
        }

        public void mouseDragged(MouseEvent e) {
            if (!dragStarted) {
                return;
            }
            getLayout().processResizing(dragDivider.getBounds().y + e.getY());
            // revalidate makes the layout manager apply the sizes computed by processResizing.
            revalidate();
            repaint();
        }

        private boolean isDragAllowed() {
            return !context.isPreviewMode() && context.isDataExists();
        }
    }

    /**
     * Returns an empty list when the divider is not a child or nothing follows it.
     */
    private List<Component> componentsAfter(BasicSplitPaneDivider divider) {
        List<Component> components = Arrays.asList(getComponents());
        int index = components.indexOf(divider);
        if (index < 0 || index + 1 > components.size() - 1) {
            return Collections.emptyList();
        } else {
            return components.subList(index + 1, components.size() - 1);
        }
    }

    /**
     * Returns the children before the divider, or an empty list when it is not a child.
     */
    private List<Component> componentsBefore(BasicSplitPaneDivider divider) {
        List<Component> components = Arrays.asList(getComponents());
        int index = components.indexOf(divider);
        if (index < 0) {
            return Collections.emptyList();
        } else {
            return components.subList(0, index);
        }
    }

    /**
     * Returns the live list, so changes made through it bypass the container and its dividers.
     */
    public List<SubGraph> getSubgraphs() {
        return subGraphs;
    }

    public List<BasicSplitPaneDivider> getDividers() {
        return dividers;
    }

    /**
     * Routes every cursor change, including the handler's, to the chart component taken from the
     * context rather than to this panel.
     */
    @Override public void setCursor(Cursor cursor) {
        context.getCommands().getChart().setCursor(cursor);
    }

    public void resetSizesToDefault() {
        getLayout().resetSizesToDefault();
    }

    /**
     * True from a press that started a drag until stopDragging clears it.
     */
    public boolean isResizingInProcess() {
        return dragStarted;
    }

    public boolean isDefaultSizes() {
        return getLayout().isDefaultSizes();
    }
}
