/*
 * Swing component that paints through a rendering strategy instead of Swing double buffering.
 * Resizing and setTransparent invalidate the buffer, and close disposes the strategy.
 * setTransparent replaces the strategy with a transparent one and requests a fresh buffer.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.view.Renderable;
import com.fenvetro.toschart.view.RenderingStrategy;
import com.fenvetro.toschart.view.RenderingStrategyFactory;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public abstract class BufferedPaintable extends JComponent implements Renderable, BufferTrigger, Closeable {

    private RenderingStrategy<? extends BufferedPaintable> renderingStrategy = RenderingStrategyFactory.createDefaultStrategy(this, false);

    protected BufferedPaintable() {
        setDoubleBuffered(false);
    }

    /**
     * The old strategy is disposed before its transparent replacement is created, and
     * needBufferUpdate asks the new one to render afresh.
     */
    protected void setTransparent() {
        close();
        renderingStrategy.dispose();
        renderingStrategy = RenderingStrategyFactory.createDefaultStrategy(this, true);
        needBufferUpdate();
    }

    @Override
    protected void paintComponent(Graphics g) {
        renderingStrategy.render((Graphics2D) g);
    }

    @Override
    public void needBufferUpdate() {
        renderingStrategy.needBufferUpdate();
    }

    @Override
    public void close() {
        renderingStrategy.dispose();
    }

    /**
     * A null text or an unchanged one does not dismiss the visible tooltip; only a new non-null
     * text does.
     */
    @Override
    public void setToolTipText(String text) {
        if (text != null && !text.equals(getToolTipText())) {
            // dismiss the currently shown tooltip when the text changes
            ToolTipManager.sharedInstance().mousePressed(null);
        }
        super.setToolTipText(text);
    }

    /**
     * Only a change in width or height invalidates the buffer, so a pure move keeps the existing
     * one.
     */
    @Override
    public final void reshape(int x, int y, int w, int h) {
        boolean resized = getWidth() != w || getHeight() != h;
        if (resized) {
            needBufferUpdate();
        }
        super.reshape(x, y, w, h);
    }
}
