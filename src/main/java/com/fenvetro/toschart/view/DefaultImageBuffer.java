/*
 * Holds an off-screen BufferedImage and reallocates it only at draw time, when getDrawGraphics or
 * renderToBuffer checks it against the size last set through setSize. In smart mode the image gets
 * 20% slack in each dimension and is reused while it covers the request and is not too large.
 * Otherwise it is recreated whenever the size differs.
 */
package com.fenvetro.toschart.view;

import com.fenvetro.util.Histogram;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NonNls;

/**
 * It is implementation of image buffer based on BufferedImage.
 *
 */
public class DefaultImageBuffer extends ImageBuffer {
    private static final double HORIZONTAL_COEFF = 1.2;
    private static final double VERTICAL_COEFF = 1.2;
    /**
     * Above this ratio of image area to requested area, smart mode replaces the image with a
     * smaller one.
     */
    private static final double THRESHOLD = 1.8;

    private BufferedImage buffer;

    public DefaultImageBuffer(int transparency) {
        super(transparency);
    }

    public Image getBackImage(GraphicsConfiguration compatibleConfiguration) {
        return buffer;
    }

    public Graphics2D getDrawGraphics(GraphicsConfiguration compatibleConfiguration) {
        buffer = checkBufferSize(compatibleConfiguration, buffer);
        return buffer.createGraphics();
    }

    private BufferedImage checkBufferSize(GraphicsConfiguration compatibleConfiguration, BufferedImage img) {
        long now = System.currentTimeMillis();
        int newWidth, newHeight;
        if (isSmartResizeEnabled()) {
            // Example: a first request of 100x50 allocates 120x60. A later 110x55 fits, and 7200
            // is not above 1.8*5500=9900, so the image is kept. A 50x40 request gives 7200 > 3600,
            // so a 60x48 image is allocated.
            if (img == null
                    || getWidth() > img.getWidth() || getHeight() > img.getHeight()
                    || img.getWidth() * img.getHeight() > THRESHOLD * getWidth() * getHeight()) {
                newWidth = (int) (getWidth() * HORIZONTAL_COEFF);
                newHeight = (int) (getHeight() * VERTICAL_COEFF);
            } else
                return img;
        } else {
            if (img == null || getWidth() != img.getWidth() || getHeight() != img.getHeight()) {
                newWidth = getWidth();
                newHeight = getHeight();
            } else
                return img;
        }
        if (img != null)
            img.flush();
        // Each dimension is at least 1, so a zero size still yields an image; the allocation time
        // in milliseconds goes to the histogram.
        img = compatibleConfiguration.createCompatibleImage(Math.max(1, newWidth), Math.max(1, newHeight), getTransparency());
        Histogram.addValue("new BufferedImage", System.currentTimeMillis() - now);
        return img;
    }

    public void renderToBuffer(GraphicsConfiguration compatibleConfiguration, Renderable renderable) {
        if (!renderable.isReadyForRendering())
            return;

        BufferedImage img = buffer;
        img = checkBufferSize(compatibleConfiguration, img);

        // A zero-sized request still leaves a 1x1 image in the buffer, but nothing is drawn into
        // it.
        if (getHeight() != 0 && getWidth() != 0) {
            Graphics2D g = img.createGraphics();
            try {
                renderable.render(g);
            } finally {
                g.dispose();
            }
        }
        buffer = img;
    }

    public boolean isEmpty() {
        return buffer == null;
    }

    public void closeBuffer() {
        if (buffer == null)
            return;
        buffer.flush();
        buffer = null;
    }

    @NonNls
    public String toString() {
        String size = isEmpty() ? "not inited" : getWidth() + ", " + getHeight();
        return "Buffered image buffer[" + size + "]";
    }
}
