/*
 * Bundles what a painter needs for one paint call: the target size, the AWT Graphics, an optional
 * parent Container, the look-and-feel object and an optional ImageCache. BackgroundPainter.paint
 * and ForegroundPainter.paint both receive it.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.view.ImageCache;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

public final class ChartGraphics<L> {

    private final int height;
    private final int width;
    private final Graphics graphics;
    private final Container container;
    private final L lookAndFeel;
    private final ImageCache imageCache;

    public ChartGraphics(final int height, final int width, final Graphics graphics, final L lookAndFeel) {
        // This shorter constructor passes null for the container and the image cache, so getParent
        // and getImageCache return null for objects built with it.
        this(height, width, graphics, null, lookAndFeel, null);
    }

    public ChartGraphics(final int height,
                         final int width,
                         final Graphics graphics,
                         final Container container,
                         final L lookAndFeel,
                         final ImageCache imageCache) {
        this.height = height;
        this.width = width;
        this.graphics = graphics;
        this.container = container;
        this.lookAndFeel = lookAndFeel;
        this.imageCache = imageCache;
        // Sets the clip on the Graphics that was passed in when it has none, so painters always
        // find a clip that covers 0,0 to width,height.
        if (graphics.getClip() == null) {
            graphics.setClip(0, 0, width, height);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns a new Dimension on each call, built as width then height, while the constructors
     * take height first.
     */
    public Dimension getSize() {
        return new Dimension(width, height);
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public L getLookAndFeel() {
        return lookAndFeel;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public Container getParent() {
        return container;
    }
}
