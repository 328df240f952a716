package com.fenvetro.toschart.view;

import java.awt.Graphics2D;

/**
 * ImageBuffer also implements this, so one buffer can render another.
 */
public interface Renderable {
    /**
     * Renders the object to graphics.
     * @param g a 2D graphics.
     */
    void render(Graphics2D g);

    /**
     * Returns true if object is ready for rendering.
     */
    boolean isReadyForRendering();
}
