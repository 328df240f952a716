/*
 * Builds the same chart-plus-axis layout as the plain axis mixin, but the axis also shows a
 * crosshair time label and works as a mouse handle for zooming. Drags on the axis go to the
 * zooming facade as zoom or pan gestures, and a double click resets the zoom. Each crosshair event
 * reported by MouseData repaints the axis. Closing the returned component removes the crosshair
 * listener from MouseData and then closes the axis.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.BufferedPaintable;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.subgraph.DragProcessor;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.xaxis.api.XAxisPainter;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;
import com.fenvetro.toschart.zooming.laf.ZoomingLafOwner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class XAxisMixinWithShuttleAndZooming<L extends XAxisLafOwner & ZoomingLafOwner> extends WholeComponentMixin<L> {
    private final XAxisController controller;
    private final MouseData mouseData;
    private final XZoomingFacade zooming;
    private final XAxisPainter painter;

    public XAxisMixinWithShuttleAndZooming(XAxisController controller, MouseData mouseData, XZoomingFacade zooming, XAxisPainterWithShuttle painter) {
        this.controller = controller;
        this.mouseData = mouseData;
        this.zooming = zooming;
        this.painter = painter;
    }

    public XAxisMixinWithShuttleAndZooming(XAxisController controller, MouseData mouseData, XZoomingFacade zooming) {
        // The default painter shares this mouseData, so the label it draws follows the same
        // crosshair whose events trigger the repaints.
        this(controller, mouseData, zooming, new XAxisPainterWithShuttle(mouseData));
    }

    @Override
    public CloseableBufferedComponent wrapChart(JComponent chart, final L laf) {
        JPanel result = new JPanel(new BorderLayout());
        result.add(chart, BorderLayout.CENTER);
        Component subgraph = UiUtils.findComponentByName(chart, "Subgraph");
        XAxis xAxis = new XAxis(controller, painter, subgraph, laf);
        // The horizontal resize cursor shows that the axis reacts to sideways drags.
        xAxis.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        ZoomingMouseListener listener = new ZoomingMouseListener(zooming, laf);
        xAxis.addMouseListener(listener);
        xAxis.addMouseMotionListener(listener);
        result.add(xAxis, BorderLayout.SOUTH);
        // The CrosshairListener is the closeable part, so closing unregisters it from mouseData
        // before closing the axis; the axis itself is the buffered part that gets repainted.
        return new CloseableBufferedComponent(result, new CrosshairListener(xAxis), xAxis);
    }


    /**
     * Registers itself with mouseData in its constructor, so creating it is enough to start
     * repainting the axis on every crosshair event until close is called.
     */
    private class CrosshairListener implements ModelListener<MouseData.SubgraphMouseEvent>, Closeable {
        private final BufferedPaintable component;

        private CrosshairListener(BufferedPaintable component) {
            this.component = component;
            mouseData.addListener(this);
        }

        @Override
        public void close() {
            mouseData.removeListener(this);
            component.close();
        }

        @Override
        public void onModelChange(MouseData.SubgraphMouseEvent event) {
            component.repaint();
        }
    }

    /**
     * Holds per-gesture state: the point of the last mouse press and the drag processor for the
     * drag in progress, which is null between gestures.
     */
    private static class ZoomingMouseListener extends MouseAdapter {
        private final XZoomingFacade zooming;
        private final ZoomingLafOwner laf;
        private Point2D point;
        private DragProcessor dragProcessor;

        private ZoomingMouseListener(XZoomingFacade zooming, ZoomingLafOwner laf) {
            this.zooming = zooming;
            this.laf = laf;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            point = e.getPoint();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Two or more clicks reset the zoom, and single clicks do nothing; a triple click also
            // resets.
            if (e.getClickCount() >= 2) {
                zooming.reset();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // The first drag event only creates the processor, anchored at the press point, and is
            // not passed to process itself. With the menu shortcut key held (Ctrl on most
            // platforms, Command on macOS) the gesture pans; otherwise it zooms.
            if (dragProcessor == null) {
                boolean panning = (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
                dragProcessor = panning ? zooming.createPanningProcessor(point, laf) : zooming.createZoomingProcessor(point, laf);
            } else {
                dragProcessor.process(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // A release without a drag finds no processor; clearing the field afterwards makes the
            // next drag start a new gesture.
            if (dragProcessor != null) {
                dragProcessor.stopDrag(e);
            }
            dragProcessor = null;
        }
    }

}
