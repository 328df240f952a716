/*
 * Bundles a Swing component with the Closeable that releases its resources and the BufferTrigger
 * attached to it. The shorter constructors fill in CloseableValue.DO_NOTHING and
 * BufferTrigger.NOTHING for whatever is left out, so callers can pass only the parts they use. No
 * argument is checked for null.
 */
package com.fenvetro.toschart.facade.mixins;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;

import javax.swing.JComponent;

public final class CloseableBufferedComponent {
    private final JComponent component;
    private final BufferTrigger bufferTrigger;
    private final Closeable closeable;

    public CloseableBufferedComponent(JComponent component, Closeable closeable, BufferTrigger bufferTrigger) {
        this.component = component;
        this.closeable = closeable;
        this.bufferTrigger = bufferTrigger;
    }

    public CloseableBufferedComponent(JComponent panel, Closeable closeable) {
        this(panel, closeable, BufferTrigger.NOTHING);
    }

    public CloseableBufferedComponent(JComponent panel, BufferTrigger bufferTrigger) {
        this(panel, CloseableValue.DO_NOTHING, bufferTrigger);
    }

    public CloseableBufferedComponent(JComponent panel) {
        this(panel, CloseableValue.DO_NOTHING, BufferTrigger.NOTHING);
    }

    public JComponent getComponent() {
        return component;
    }

    public Closeable getCloseable() {
        return closeable;
    }

    public BufferTrigger getBufferTrigger() {
        return bufferTrigger;
    }
}
