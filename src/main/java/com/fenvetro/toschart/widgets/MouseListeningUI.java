/*
 * Forwards the mouse and mouse-motion events a JLayer sees to listeners registered on this UI.
 * installUI turns on the layer's mouse event mask and uninstallUI clears it, so events arrive only
 * while the UI is installed. The process methods pass each event on by its ID without consuming
 * it, so the wrapped component still handles it as usual. Listeners are chained with
 * AWTEventMulticaster, so several can be added and removed.
 */
package com.fenvetro.toschart.widgets;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

/**
 * This is {@link javax.swing.plaf.LayerUI} allows to subscribe to the
 * {@link MouseEvent}s without affecting the functionality of the underlying component.
 * <br />
 * Note that you should not set the <code>event mask</code> you want to listen to. This is being done automatically.
 */
public class MouseListeningUI<V extends Component> extends LayerUI<V> {
    /**
     * This is mask of mouse, mouse motion and mouse wheel events.
     */
    private static final long ALL_MOUSE_EVENTS_MASK = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
            | AWTEvent.MOUSE_WHEEL_EVENT_MASK;

    private static final long NO_EVENTS_MASK = 0;
    /**
     * Null until a listener is added, and null again once the last one is removed; the process
     * methods return early on null.
     */
    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;


    @Override
    public void installUI(JComponent jComponent) {
        super.installUI(jComponent);
        // Swing calls installUI with the JLayer this UI is set on, so the cast matches that
        // component.
        @SuppressWarnings("unchecked") JLayer<JComponent> jLayer = (JLayer<JComponent>) jComponent;
        jLayer.setLayerEventMask(ALL_MOUSE_EVENTS_MASK);
    }

    @Override
    public void uninstallUI(JComponent c) {
        @SuppressWarnings("unchecked") JLayer<JComponent> jLayer = (JLayer<JComponent>) c;
        // Stops the layer from dispatching mouse events to this UI once it is removed.
        jLayer.setLayerEventMask(NO_EVENTS_MASK);
        super.uninstallUI(c);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends V> l) {
        if (mouseMotionListener == null) {
            return;
        }

        switch (e.getID()) {
            case MouseEvent.MOUSE_MOVED:
                mouseMotionListener.mouseMoved(e);
                break;
            case MouseEvent.MOUSE_DRAGGED:
                mouseMotionListener.mouseDragged(e);
                break;
        }
    }

    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends V> l) {
        if (mouseListener == null) {
            return;
        }

        // Each ID goes to its matching listener method; IDs not listed are ignored.
        switch (e.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                mouseListener.mouseClicked(e);
                break;
            case MouseEvent.MOUSE_PRESSED:
                mouseListener.mousePressed(e);
                break;
            case MouseEvent.MOUSE_RELEASED:
                mouseListener.mouseReleased(e);
                break;
            case MouseEvent.MOUSE_ENTERED:
                mouseListener.mouseEntered(e);
                break;
            case MouseEvent.MOUSE_EXITED:
                mouseListener.mouseExited(e);
                break;
        }
    }

    public void addMouseListener(MouseListener l) {
        // Null listeners are ignored rather than passed to the multicaster.
        if (l == null) {
            return;
        }

        // add returns l itself when no listener is set yet; otherwise it returns a multicaster
        // that calls both.
        this.mouseListener = AWTEventMulticaster.add(mouseListener, l);
    }

    public void removeMouseListener(MouseListener l) {
        if (l == null) {
            return;
        }

        // remove returns the remaining listener, or null after the last one, which turns
        // forwarding off.
        this.mouseListener = AWTEventMulticaster.remove(mouseListener, l);
    }

    public void addMouseMotionListener(MouseMotionListener l) {
        if (l == null) {
            return;
        }
        mouseMotionListener = AWTEventMulticaster.add(mouseMotionListener, l);
    }

    public void removeMouseMotionListener(MouseMotionListener l) {
        if (l == null) {
            return;
        }
        mouseMotionListener = AWTEventMulticaster.remove(mouseMotionListener, l);
    }
}
