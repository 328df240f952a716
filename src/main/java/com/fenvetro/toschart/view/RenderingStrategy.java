package com.fenvetro.toschart.view;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.util.Objects;

/**
 * Implementation of rendering strategy in charts
 */
public abstract class RenderingStrategy<T extends Component & Renderable> {
    protected final T renderable;
    private boolean needUpdate;

    /**
     * Creates a new rendering strategy for the specified component.
     */
    protected RenderingStrategy(T renderable) {
        this.renderable = Objects.requireNonNull(renderable);
    }

    /**
     * Renders the component to the graphics.
     * It is strategy based implementation that decides
     * how to render a component to graphics.
     * @param g a graphics
     */
    public void render(Graphics2D g) {
        // The offscreen is redrawn only when its size is invalid or an update was requested;
        // otherwise the cached copy is painted.
        if (!isSizeValid() || needUpdate)
            renderToOffscreen(g.getDeviceConfiguration());
        copyOffscreenToGraphics(g);
    }

    /**
     * Checks that the offscreen's sizes are valid.
     * @return true if sizes are valid.
     */
    protected abstract boolean isSizeValid();
    /**
     * Renders the component to the offscreen with specified graphics configuration
     * @param c a specified graphics configuration
     */
    protected abstract void renderToOffscreen(GraphicsConfiguration c);
    /**
     * Copies an offscreen to the graphics.
     * The offscreen type depends of definite strategy.
     * @param g a graphics
     */
    protected abstract void copyOffscreenToGraphics(Graphics2D g);

    /**
     * Disposes the strategy.
     */
    public abstract void dispose();

    /**
     * render never clears the update flag; subclasses call this after redrawing, or every paint
     * redraws the offscreen.
     */
    protected final void markUpdated() {
        needUpdate = false;
    }

    /**
     * Forces the update of the offscreen.
     */
    public void needBufferUpdate() {
        needUpdate = true;
    }
}
