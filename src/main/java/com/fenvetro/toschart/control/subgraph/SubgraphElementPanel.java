/*
 * Builds a transparent, buffered strip of renderable elements across the top of a subgraph.
 * refreshTopPanel fills the item list in a fixed order: the exclamation indicator on the first
 * subgraph, a MonkeyProfileColorLegend on the price subgraph when the chart mode configuration's
 * isMonkey flag is set, then the thinkscript labels. It then calls refreshLayout, which wraps the
 * items into rows and records each one's rectangle. render and click hit-testing both read those
 * rectangles, so they must be rebuilt after any change to the items or the parent width. Clicks go
 * to the element under the pointer in element coordinates, and every other mouse event is
 * forwarded to the parent.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.control.subgraph.elements.ExclamationIndicator;
import com.fenvetro.toschart.control.subgraph.elements.MonkeyProfileColorLegend;
import com.fenvetro.toschart.control.subgraph.elements.RenderableElement;
import com.fenvetro.toschart.core.BufferedPaintable;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.facade.painters.ChartPainter;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class SubgraphElementPanel extends BufferedPaintable implements ExclamationIndicator.AnimationListener {
    private final SubgraphViewModel subgraphModel;
    /**
     * Insertion order is the layout order.
     */
    private final List<RenderableElement> items;
    /**
     * Holds only elements that were ready at the last layout; as a HashMap it iterates in no set
     * order, so render and hit-testing need not follow layout order.
     */
    private final Map<RenderableElement, Rectangle> locations;
    /**
     * Tallest element across all rows at the last layout, used as the top panel height when height
     * regulation does not apply.
     */
    private int rowHeight;

    /**
     * Element that last received MOUSE_ENTERED, tracked so it can get MOUSE_EXITED when the target
     * changes.
     */
    private RenderableElement currentUnderMouse;

    /**
     * Created lazily once and reused on later refreshes.
     */
    private MonkeyProfileColorLegend monkeyLegend;

    public static final int SPACING = 2; //pixels

    public SubgraphElementPanel(SubgraphViewModel subgraphModel) {
        setTransparent();
        this.subgraphModel = subgraphModel;
        items = new LinkedList<RenderableElement>();
        locations = new HashMap<RenderableElement, Rectangle>();
        // One listener instance serves both click and motion events.
        TopPanelMouseListener mouseListener = new TopPanelMouseListener();
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);
    }

    private void addPaintables(Collection<? extends RenderableElement> renderables) {
        items.addAll(renderables);
    }

    private void addPaintable(RenderableElement renderable) {
        items.add(renderable);
    }

    private void clear() {
        items.clear();
        locations.clear();
    }

    /**
     * Wraps items into rows within the parent's width, which requires a parent once items exist.
     * E.g. with width 100: an element of minimum width 40 fits at x=0, is offered width 98,
     * returns 40x12, and x advances to 42. A next minimum of 60 gives 42+60+2=104>100, so it moves
     * to y=14 and x=2 (wrapped rows start at SPACING, the first at 0).
     */
    private void refreshLayout() {
        locations.clear();
        if (items.isEmpty()) {
            // An empty panel collapses to zero size so it takes no space.
            setBounds(0, 0, 0, 0);
            return;
        }

        int xOffset = 0;
        int yOffset = 0;
        int height = 0;

        int maxWidth = getParent().getWidth();

        rowHeight = 0;
        Rectangle bounds = new Rectangle(xOffset, yOffset, 0, 0);

        for (RenderableElement element : items) {
            if (!element.isReadyForRendering()) {
                // Elements not ready get no rectangle, so they are neither painted nor clickable.
                continue;
            }

            Dimension minimal = element.getMinimumSize();
            if (xOffset + minimal.width + SPACING > maxWidth) {
                yOffset += (height + SPACING);
                xOffset = SPACING;
                height = 0;
            }

            // The element sizes itself within the remaining row width and returns its actual size;
            // the row height is the tallest returned.
            Dimension dim = element.setSize(new Dimension(maxWidth - xOffset - SPACING, 0));
            height = Math.max(dim.height, height);
            rowHeight = Math.max(rowHeight, height);
            // Each rectangle is SPACING taller than the element, leaving a gap below it.
            Rectangle elementBounds = new Rectangle(xOffset, yOffset, dim.width, dim.height + SPACING);
            locations.put(element, elementBounds);
            bounds.add(elementBounds);
            xOffset += (dim.width + SPACING);
        }
        // The panel sits SPACING*2 in from the parent's corner, with one more SPACING of height at
        // the bottom.
        setBounds(SPACING * 2, SPACING * 2, bounds.width, bounds.height + SPACING);
    }

    @Override
    public void render(Graphics2D g) {
        // Works on a copy so the translate and composite changes do not leak to the caller.
        g = (Graphics2D) g.create();
        g.translate(0, -1);
        // SRC replaces pixels, alpha included, instead of blending, wiping the previous buffer
        // content before elements are drawn with SRC_OVER.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        for (Map.Entry<RenderableElement, Rectangle> item : locations.entrySet()) {
            RenderableElement element = item.getKey();
            Rectangle position = item.getValue();

            // Readiness is checked again because an element can stop being ready after the last
            // layout.
            if (!element.isReadyForRendering()) {
                continue;
            }

            g.translate(position.x, position.y);
            element.render(g);
            g.translate(-position.x, -position.y);
        }
        g.dispose();
    }

    @Override
    public boolean isReadyForRendering() {
        return true;
    }

    public int getTopPanelHeight() {
        // With regulation on and room to spare, the height is the panel's bottom edge, e.g. y=4
        // and height 30 give 34; otherwise it is the tallest element's height.
        return isHeightRegulationOn() && isParentHeightSufficient() ? getBounds().height + getBounds().y : rowHeight;
    }

    private boolean isParentHeightSufficient() {
        final int fullHeight = getBounds().height + getBounds().y;
        // Room is sufficient when the space below the panel exceeds the REGULAR painter's minimal
        // subgraph height.
        return getParent().getHeight() - fullHeight > ChartPainter.REGULAR.getBehaviour().getMinimalSubgraphHeight();
    }

    private boolean isHeightRegulationOn() {
        ChartContext context = subgraphModel.getContext();
        // Regulation needs both fit settings to be on.
        return context.getCommonStyleSettings().isFitStudiesToScreen() &&
                context.getCommonStyleSettings().isFitArrowsToScreen();
    }

    public boolean regulationDisabledDueLackOfSpace() {
        // True only when items exist and regulation is wanted but the parent is too short.
        return !items.isEmpty() && isHeightRegulationOn() && !isParentHeightSufficient();
    }

    public static Dimension getExclamationOffsets() {
        return new Dimension(22, 22);
    }

    /**
     * Rebuilds the strip from scratch and registers this panel as the indicator's animation
     * listener, so animation updates repaint it.
     */
    public void refreshTopPanel() {
        clear();
        ChartContext context = subgraphModel.getContext();
        if (subgraphModel.isFirstSubgraph()) {
            ExclamationIndicator indicator = context.getExclamation().getExclamationIndicator();
            addPaintable(indicator);
            indicator.setAnimationListener(this);
        }

        if (subgraphModel.isPriceSubgraph()) {
            ChartMode mode = context.getChartMode();
            if (mode.getConfiguration().isMonkey()) {
                if (monkeyLegend == null) {
                    monkeyLegend = new MonkeyProfileColorLegend(context);
                }
                addPaintable(monkeyLegend);
            }
        }

        // Only checked when assertions are enabled; a null list would otherwise fail in addAll.
        assert subgraphModel.getThinkscriptLabels() != null;
        addPaintables(subgraphModel.getThinkscriptLabels());
        refreshLayout();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // On the first subgraph the exclamation indicator is also painted directly on top of the
        // buffered content.
        if (subgraphModel.isFirstSubgraph()) {
            subgraphModel.getContext().getExclamation().getExclamationIndicator().paintComponent(g);
        }
    }

    @Override
    public void updateAnimation() {
        repaint();
    }

    private class TopPanelMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            Point mousePoint = e.getPoint();

            requestFocus();
            if (!new Rectangle(getSize()).contains(mousePoint)) {
                setUnderMouse(null, e);
                dispatchToParent(e);
                return;
            }

            for (Map.Entry<RenderableElement, Rectangle> entry : locations.entrySet()) {
                Rectangle itemBounds = entry.getValue();
                RenderableElement item = entry.getKey();
                if (itemBounds.contains(mousePoint)) {
                    setUnderMouse(item, e);
                    if (item.processMouseEvent(setEventLocation(e, mousePoint.x - itemBounds.x, mousePoint.y - itemBounds.y, e.getID()))) {
                        e.consume();
                    }
                }
            }

            if (!e.isConsumed()) {
                dispatchToParent(e);
            }

            setUnderMouse(null, e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            dispatchToParent(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            dispatchToParent(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            dispatchToParent(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            dispatchToParent(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            dispatchToParent(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            dispatchToParent(e);
        }

        private void dispatchToParent(MouseEvent e) {
            // With no parent the event is dropped; otherwise it is rebuilt in parent coordinates
            // with the parent as its source.
            Component parent = getParent();
            if (parent == null) {
                return;
            }

            Point containerPoint = SwingUtilities.convertPoint(SubgraphElementPanel.this, e.getPoint(), parent);
            parent.dispatchEvent(new MouseEvent(
                    parent, e.getID(), e.getWhen(), e.getModifiers(), containerPoint.x, containerPoint.y,
                    e.getClickCount(), e.isPopupTrigger()
            ));
        }

        private void setUnderMouse(RenderableElement element, MouseEvent e) {
            // On a change of target, the old element gets MOUSE_EXITED before the new one gets
            // MOUSE_ENTERED, both with the original event's coordinates, not element-local ones.
            if (element != currentUnderMouse) {
                if (currentUnderMouse != null) {
                    currentUnderMouse.processMouseEvent(setEventLocation(e, e.getX(), e.getY(),
                            MouseEvent.MOUSE_EXITED));
                }

                currentUnderMouse = element;

                if (element != null) {
                    currentUnderMouse.processMouseEvent(setEventLocation(e, e.getX(), e.getY(),
                            MouseEvent.MOUSE_ENTERED));
                }
            }
        }

        private MouseEvent setEventLocation(MouseEvent e, int x, int y, int type) {
            // Copies the event with a new type and location, keeping its source, modifiers, click
            // count and button, and stamps it with the current time.
            return new MouseEvent(
                    e.getComponent(), type, System.currentTimeMillis(),
                    e.getModifiers(), x, y, e.getClickCount(), e.isPopupTrigger(), e.getButton());
        }
    }
}
