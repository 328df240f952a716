package com.fenvetro.toschart.view;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;

/**
 * Rendering strategy for scenarios with fast paint operations:
 * <ul>
 *     <li>Draws all component elements on one offscreen buffer.</li>
 *     <li>Avoids allocating and disposing image objects,
 *     via automatic reuse of image buffer cross-threading.</li>
 *     <li>Stores drawing result as image object itself.</li>
 * </ul>
 */
public class BufferedRenderingStrategy<T extends Component & Renderable> extends RenderingStrategy<T> {
    private final ImageBuffer backBuffer;

    public BufferedRenderingStrategy(T renderable, boolean transparent) {
        super(renderable);
        // Opaque buffers come from the no-argument factory.
        backBuffer = transparent ? ImageBuffer.createSystemDefaultBuffer(Transparency.TRANSLUCENT) :
            ImageBuffer.createSystemDefaultBuffer();
        backBuffer.setSmartResizing(true);
    }

    @Override
    protected boolean isSizeValid() {
        return backBuffer.getHeight() == renderable.getHeight() && backBuffer.getWidth() == renderable.getWidth();
    }

    @Override
    protected void renderToOffscreen(final GraphicsConfiguration gc) {
        // The buffer is resized only when the component's size differs from it.
        if (!isSizeValid()) {
            backBuffer.setSize(renderable.getWidth(), renderable.getHeight());
        }
        // Renders on the calling thread on every call. There is no locking, unlike the
        // asynchronous strategy.
        backBuffer.renderToBuffer(gc, renderable);
        markUpdated();
    }

    @Override
    protected void copyOffscreenToGraphics(Graphics2D g) {
        backBuffer.paintBuffer(g, renderable);
    }

    @Override
    public void dispose() {
        backBuffer.closeBuffer();
    }
}
