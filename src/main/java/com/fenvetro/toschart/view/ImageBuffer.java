package com.fenvetro.toschart.view;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.model.ColorUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Transparency;

import org.jetbrains.annotations.NonNls;

/**
 * This class abstracts component back image pattern.
 *
 * The default implementation is based on VolatileImage unless system property
 * 'lax.toschart.usevolatilebuffer' is set to a value other than 'true', in which case
 * the BufferedImage-based implementation is used.
 *
 * @note ImageBuffer implementations are not thread-safe, so user should care about synchronization overself.
 *
 */
public abstract class ImageBuffer implements Renderable {
    protected static final Logging log = Logging.getLogging(ImageBuffer.class);

    @NonNls private static final String BACK_BUFFER_TYPE_KEY = "lax.toschart.usevolatilebuffer";
    /**
     * Read by createSystemDefaultBuffer only, so changing it affects buffers created afterwards,
     * not existing ones.
     */
    private static boolean systemUseVolatileBuffer;

    static {
        log.configureDebugEnabled(false);
        // Volatile images are the default: the property must be absent or equal to "true" ignoring
        // case; any other value selects BufferedImage.
        systemUseVolatileBuffer = System.getProperty(BACK_BUFFER_TYPE_KEY) == null || Boolean.getBoolean(BACK_BUFFER_TYPE_KEY);
        if (systemUseVolatileBuffer)
            log.info("Using volatile images for back buffers");
        else
            log.info("Using system default images for back buffers");
    }

    private final int transparency;
    private int width;
    private int height;
    private boolean smartResize;

    protected ImageBuffer(int transparency) {
        this.transparency = transparency;
    }

    /**
     * Returns true in case if ImageBuffer implementations are based on java.awt.VolatileImage class otherwise it returns false.
     */
    public static boolean isSystemUseVolatileBuffer() {
        return systemUseVolatileBuffer;
    }

    /**
     * Sets default implementation type of ImageBuffer. (see isSystemUseVolatileBuffer).
     */
    public static void setSystemUseVolatileBuffer(boolean systemUseVolatileBuffer) {
        ImageBuffer.systemUseVolatileBuffer = systemUseVolatileBuffer;
    }

    /**
     * Sets buffer current size.
     * Method invocation does not resize internal buffer.
     *
     * @param newWidth buffer new width
     * @param newHeight buffer new height
     */
    public void setSize(int newWidth, int newHeight) {
        // Only records the requested size; implementations compare it with their image on the next
        // draw and reallocate then.
        if (width == newWidth && height == newHeight) return;
        if (log.debugEnabled()) log.debug(this + " size changed. New size [" + newWidth +
                ", " + newHeight + "]");
        width = newWidth;
        height = newHeight;
    }

    /**
     * Sets resizing strategy for buffer.
     * If strategy is smart (true) then buffer resizing occurs in 3 cases only:
     * 1) first buffer creation;
     * 2) if new buffer size is bigger than one of current size dimensions;
     * 3) ImageBuffer requires resize if item 2 is false and (new square) is much more less than (cur square),
     * where (new square) = (requested width) * (requested height);
     * (cur square) = (current width) * (current height);
     *
     * Usage of smart strategy allows to reduce creation of heavyweight
     * graphics buffer objects up to zero, when previously requested buffer size is bigger than or equal to current buffer size.
     *
     * Shortly, result buffer size will be equal to or bigger than requested size.
     *
     * @param enableSmartResize true to switch to 'smart' policy, otherwise is false
     * @default false
     */
    public void setSmartResizing(boolean enableSmartResize) {
        smartResize = enableSmartResize;
    }

    protected final boolean isSmartResizeEnabled() {
        return smartResize;
    }

    /**
     * Returns transparency type of back buffer according to java.awt.Transparency enum.
     */
    public final int getTransparency() {
        return transparency;
    }

    /**
     * Returns buffer width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns buffer height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns true in case if this buffer and otherBuffer have equal capacity (width and height).
      * @param otherBuffer is other buffer to compare.
     */
    public boolean isEqualSizes(ImageBuffer otherBuffer) {
        // Compares requested sizes, which may differ from the actual image size under smart
        // resizing.
        return getWidth() == otherBuffer.getWidth() && getHeight() == otherBuffer.getHeight();
    }

    /**
     * Returns true in case if buffer is not initialized otherwise false.
     */
    public abstract boolean isEmpty();

    /**
     * Returns back image for copying directly to the screen.
     */
    protected abstract Image getBackImage(GraphicsConfiguration compatibleConfiguration);

    /**
     * Returns graphics for the image buffer.
     * It might be used for painting into buffer.
     *
     * @note Be notified that graphics was invalidated after each buffer resizing.
     * User should obtain new graphics when it is required.
     */
    public abstract Graphics2D getDrawGraphics(GraphicsConfiguration compatibleConfiguration);

    /**
     * Clears the whole buffer: fills it with transparent color for non-opaque buffers, otherwise with black.
     */
    public void clearBuffer(GraphicsConfiguration compatibleConfiguration) {
        // getDrawGraphics may recreate the image for the current size, so clearing follows any
        // reallocation.
        Graphics2D drawGraphics = getDrawGraphics(compatibleConfiguration);
        if (getTransparency() != Transparency.OPAQUE) {
            // With Src the fill color replaces the pixels; the default SrcOver would blend a
            // translucent color over old content and leave it visible.
            drawGraphics.setComposite(AlphaComposite.Src);
            drawGraphics.setColor(ColorUtils.TRANSPARENT);
        } else
            drawGraphics.setColor(Color.BLACK);
        // Fills the requested area only; under smart resizing the rest of a larger image is left
        // as is.
        drawGraphics.fillRect(0, 0, width, height);
        drawGraphics.dispose();
    }

    /**
     * Renders renderable to buffer.
     */
    public abstract void renderToBuffer(GraphicsConfiguration compatibleConfiguration, Renderable renderable);

    /**
     * Releases the back image of the buffer.
     */
    public abstract void closeBuffer();

    /**
     * Paints buffer on graphics in the upper-left corner.
     * If buffer image is not initialized at the time of calling this method, then it will be filled by renderable.
     */
    public void paintBuffer(Graphics2D g, Renderable renderable) {
        paintBuffer(g, renderable, 0, 0);
    }

    /**
     * Paints back image on graphics in the specified point.
     * If buffer is not contains back image at the time of calling this method, then it will be filled by renderable.
     * On printer devices renderable is rendered directly to graphics.
     */
    public void paintBuffer(Graphics2D g, Renderable renderable, int x, int y) {
        int deviceType = g.getDeviceConfiguration().getDevice().getType();
        // Printing bypasses the back image and renders straight into the printer graphics.
        if (deviceType == GraphicsDevice.TYPE_PRINTER) {
            renderable.render(g);
        } else {
            // A null back image means none exists or, for volatile images, it was lost and
            // dropped, so it is rendered again before drawing.
            if (getBackImage(g.getDeviceConfiguration()) == null) {
                if (!renderable.isReadyForRendering())
                    return;
                renderToBuffer(g.getDeviceConfiguration(), renderable);
            }
            // Fetched again because renderToBuffer may have created or replaced the image.
            g.drawImage(getBackImage(g.getDeviceConfiguration()), x, y, null);
        }
    }

    /**
     * Lets a buffer be used wherever a Renderable is expected; draws nothing while it has no
     * image.
     */
    public void render(Graphics2D g) {
        Image backImage = getBackImage(g.getDeviceConfiguration());
        if (backImage == null) return;
        g.drawImage(backImage, 0, 0, null);
    }

    public boolean isReadyForRendering() {
        return true;
    }

    /**
     * Creates image buffer, using product default implementation.
     */
    public static ImageBuffer createSystemDefaultBuffer(int transparency) {
        return systemUseVolatileBuffer ? new VolatileImageBuffer(transparency) : new DefaultImageBuffer(transparency);
    }

    /**
     * Creates image buffer with opaque transparency mode, using product default implementation.
     */
    public static ImageBuffer createSystemDefaultBuffer() {
        return createSystemDefaultBuffer(Transparency.OPAQUE);
    }
}
