/*
 * Connects the X axis view and its model to mouse, wheel, button and resize input. The constructor
 * creates the model, subscribes the view to it, and subscribes to cross-point mouse data so the
 * axis repaints as the pointer moves. Pointer presses, drags, releases and double clicks on the
 * axis go to the shared panning object or reset the zoom. Wheel events, scrollbar button actions
 * and panel resizes are turned into zoom, scroll and pixel-amount changes on the current model.
 * The wheel and resize listeners are handed out by getters for other components to register.
 */
package com.fenvetro.toschart.core.xaxis;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.ScrollbarPanel;
import com.fenvetro.toschart.control.mousehandling.ChartComponentMouseEventHandler;
import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.model.Panning;
import com.fenvetro.toschart.model.Utils;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Set;

import javax.swing.SwingUtilities;

public class XAxisController {
    /**
     * Repaints the X axis on every cross-point mouse data change, so what the view draws for the
     * pointer stays current.
     */
    private class CrossPointListener implements ModelListener<MouseData.SubgraphMouseEvent> {
        @Override
        public void onModelChange(MouseData.SubgraphMouseEvent data) {
            xAxisView.repaint();
        }
    }

    /**
     * Handles mouse input on the X axis view. It is registered only when SCALING is enabled. begin
     * is set on press and cleared by clearState, so drags count only after a press seen by this
     * listener.
     */
    private class PanningEventListener extends ChartComponentMouseEventHandler implements ChartEventListener {
        private Point begin;

        /**
         * Resets the press point and stops any panning. It runs on release and on DEACTIVATED
         * events, so a drag cut off by deactivation does not stay active.
         */
        public void clearState() {
            begin = null;
            if (xAxisPanning == null) {
                return;
            }
            xAxisPanning.stop();
        }

        @Override
        public void handleEvent(ChartEvent event) {
            if (event.getEventType() == ChartEventType.DEACTIVATED) {
                clearState();
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {

            /* double click */
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2) {
                // A left double click (click count 2 or more) resets the zoom. A SETTINGS_CHANGED
                // event is then sent through the event manager so its listeners learn of the new
                // state.
                context.getCommands().resetZoom();
                context.getEventManager().stateChanged(
                    new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SETTINGS_CHANGED));
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            /* check if dragging is currently active */
            if (!xAxisPanning.isDragActive()) {
                return;
            }
            boolean isKeyModifier = isHavingKeyModifier(e);
            xAxisPanning.processMouseEvent(e, context, isKeyModifier);
            clearState();
            updateCursor(e);
        }

        /**
         * Function checks if the menu shortcut key modifier is currently present
         *
         * @param e mouse event
         * @return <tt>true</tt> if the event has the menu shortcut key modifier
         * <br>and <tt>false</tt> in all other cases
         */
        private boolean isHavingKeyModifier(MouseEvent e) {
            // Uses the toolkit's menu shortcut mask, which is Ctrl on most platforms and Command
            // on macOS. A null event gives false.
            return e != null && ((e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Stores the press point, which enables mouseDragged, and lets panning start from this
            // event.
            begin = e.getPoint();
            boolean isKeyModifier = isHavingKeyModifier(e);
            xAxisPanning.processMouseEvent(e, context, isKeyModifier);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Ignores drags with no recorded press, for example after clearState has run.
            if (begin == null) {
                return;
            }
            boolean isKeyModifier = isHavingKeyModifier(e);
            xAxisPanning.processMouseEvent(e, context, isKeyModifier);
            updateCursor(e);
        }

        @Override
        protected void updateCursor(MouseEvent event) {
            context.getCommands().getChart().setCursor(getCursor(event));
        }

        /**
         * Chooses the cursor in order. With no data it is the default cursor. With the shortcut
         * modifier it is the look-and-feel panning cursor while a pan is active, otherwise a hand.
         * Over the XAxis component itself it is a west-resize cursor, and anywhere else
         * DEFAULT_CURSOR.
         */
        private Cursor getCursor(MouseEvent event) {
            if (!context.isDataExists()) {
                return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            }
            /* if mouse has modifier attached - it is a zoom-cursor or active zoom state */
            if (isHavingKeyModifier(event)) {
                if (xAxisPanning.isPanActive()) {
                    return context.getLookAndFeel()
                        .getZoomingLookAndFeel().getPanningInProcessCursor();
                }
                return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            }
            if (event.getComponent() instanceof XAxis) {
                return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
            }
            return DEFAULT_CURSOR;
        }

    }

    /**
     * Translates mouse wheel events into zoom or scroll on the current model.
     */
    private class ChartMouseWheelListener implements MouseWheelListener {

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            // Does nothing in preview mode, when SCALING is off, or for block (non-unit)
            // scrolling.
            if (context.isPreviewMode() || !chartFeatures.contains(ChartFeature.SCALING)) {
                return;
            }
            if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                return;
            }
            if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0) {
                /* zoom in/out - depending on mouse wheel rotation */
                int wheelRotation = e.getWheelRotation();
                // With Ctrl held, each wheel notch is one zoom step. For example, a rotation of -3
                // calls zoomIn three times and +2 calls zoomOut twice; a rotation of 0 does
                // nothing.
                for (int i = 0; i < Math.abs(wheelRotation); i++) {
                    if (wheelRotation < 0) {
                        model.zoomIn();
                    } else if (wheelRotation > 0) {
                        model.zoomOut();
                    }
                }
            } else {
                // Unit scrolling normally moves by getUnitsToScroll, which is the rotation times
                // the platform scroll amount. With Shift held it uses the raw rotation, so
                // rotation 2 with scroll amount 3 scrolls 2 instead of 6.
                int unitsToScroll = e.getUnitsToScroll();
                if ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0) {
                    unitsToScroll = e.getWheelRotation();
                }
                /* just scrolling */
                model.scroll(unitsToScroll * 1);

                Drawing activeDrawing = context.getActiveDrawing();

                // After a scroll with the left button held, the active drawing, if there is one,
                // loses its highlight.
                if (!SwingUtilities.isLeftMouseButton(e)
                    || activeDrawing == null) {
                    return;
                }
                activeDrawing.setHighlighted(false);

            }
        }
    }

    /**
     * Maps the scrollbar panel's button commands to zoom steps. Any other command is ignored.
     */
    private class ScrollPaneButtonsActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            switch (e.getActionCommand()) {
                /* zoom in */
                case "zoom in":
                    model.zoomIn();
                    break;
                /* zoom out */
                case "zoom out":
                    model.zoomOut();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recomputes how many pixels the X axis spans when the subgraph panel resizes. A closed chart
     * is skipped.
     */
    private class AllSubgraphPanelListener extends ComponentAdapter {

        @Override
        public void componentResized(ComponentEvent e) {
            if (chart.isClosed()) {
                return;
            }
            int width = e.getComponent().getWidth();
            int yAxisWidth = Utils.getYAxisWidth(context, false);
            boolean leftAxisVisible = chart.isLeftAxisVisible();
            // Subtracts one Y axis width, or two when the left axis is also visible, and the
            // grouping area width. For example, width 1000, Y axis 60 with the left axis visible,
            // and grouping 40 gives 1000 - 120 - 40 = 840.
            int pixelAmount = width
                - (leftAxisVisible ? 2 : 1) * yAxisWidth
                - chart.getGroupingArea().getCurrentWidth();
            model.setPixelAmount(pixelAmount);

        }
    }

    private final ChartMouseWheelListener chartMouseWheelListener = new ChartMouseWheelListener();
    private final ActionListener scrollPanelButtonsActionListener = new ScrollPaneButtonsActionListener();
    private final ComponentListener allSubgraphPanelListener = new AllSubgraphPanelListener();
    private final Chart chart;
    private final XAxis xAxisView;
    private final Set<ChartFeature> chartFeatures;
    /**
     * Not final, because setModel can replace it; the listeners always act on the current model.
     */
    private XAxisModel model;
    private final ChartContext context;
    private ScrollbarPanel scrollbarPanel;
    /**
     * The panning object shared with the context. The constructor assigns it after the listeners
     * are built, which works because they read it only when events arrive.
     */
    private final Panning xAxisPanning;
    private final CompositeXAxisConverter regularChartXAxisConverter;

    public XAxisController(Chart chart, ChartContext context, XAxis xAxisView,
        CompositeXAxisConverter regularChartXAxisConverter,
        Set<ChartFeature> chartFeatures) {

        this.xAxisView = xAxisView;
        this.chart = chart;
        this.chartFeatures = chartFeatures;
        this.regularChartXAxisConverter = regularChartXAxisConverter;
        // The panning mouse listener is attached only when SCALING is enabled, so without it the
        // axis ignores clicks and drags.
        if (chartFeatures.contains(ChartFeature.SCALING)) {
            PanningEventListener panningEventListener = new PanningEventListener();
            xAxisView.addMouseListener(panningEventListener);
            xAxisView.addMouseMotionListener(panningEventListener);
        }
        this.context = context;

        setModel(new XAxisModel(context));
        context.getMouseData().addListener(new CrossPointListener());

        xAxisPanning = context.getPanning();
    }

    public XAxisModel getModel() {
        return model;
    }

    public void setModel(XAxisModel model) {
        // The assert runs only when assertions are enabled. Otherwise a null model fails when the
        // listener is installed.
        assert model != null;
        if (this.model != null) {
            // Unsubscribes the view from the old model so that model stops notifying it. Nothing
            // is removed on the first call from the constructor.
            removeModelListeners();
        }
        this.model = model;
        installModelListeners();
    }

    private void removeModelListeners() {
        model.removeXAxisModelListener(xAxisView.getXAxisModelListener());
    }

    private void installModelListeners() {
        model.addXAxisModelListener(xAxisView.getXAxisModelListener());
    }

    public void setScrollbarPanel(ScrollbarPanel panel) {
        // Detaches the button listener from the previous panel before switching. With SCALING
        // enabled the new panel must be non-null, since it is subscribed right away.
        if (this.scrollbarPanel != null) {
            this.scrollbarPanel.removeActionListener(scrollPanelButtonsActionListener);
        }
        this.scrollbarPanel = panel;
        if (chartFeatures.contains(ChartFeature.SCALING)) {
            this.scrollbarPanel.addActionListener(scrollPanelButtonsActionListener);
        }
    }

    /**
     * Switches current converter.
     *
     * @param useEquiVolume boolean flag indicating if the equivolume converter should be activated
     */
    public void switchConverter(boolean useEquiVolume) {
        regularChartXAxisConverter.switchConverter(useEquiVolume);
    }

    public void resetZoom() {
        model.resetZoom();
    }

    public MouseWheelListener getChartMouseWheelListener() {
        return chartMouseWheelListener;
    }

    public ComponentListener getAllSubgraphPanelListener() {
        return allSubgraphPanelListener;
    }
}
