/*
 * Keeps an off-screen VolatileImage sized to the inherited width and height. It recreates the
 * image when it is missing, resized or incompatible with the target configuration. Because
 * volatile contents can be lost at any time, renderToBuffer redraws until they survive.
 * getBackImage drops an image whose validation is not IMAGE_OK, so paintBuffer in ImageBuffer sees
 * null and renders again.
 */
package com.fenvetro.toschart.view;

import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.VolatileImage;

import org.jetbrains.annotations.NonNls;

public class VolatileImageBuffer extends ImageBuffer {

    /**
     * Smallest width and height an image is created with: 2 when the OS type is MAC, 1 otherwise.
     */
    private static final int MIN_DIMENSION = OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC ? 2 : 1;

    private VolatileImage buffer;

    public VolatileImageBuffer(int transparency) {
        super(transparency);
    }

    private VolatileImage createVolatileImage(GraphicsConfiguration compatibleConfiguration) {
        int valid;
        VolatileImage image;
        do {
            // image size is never less than MIN_DIMENSION
            int width = Math.max(MIN_DIMENSION, getWidth());
            int height = Math.max(MIN_DIMENSION, getHeight());

            image = compatibleConfiguration.createCompatibleVolatileImage(width, height, getTransparency());
            // Writing the clamped size back keeps prepareBuffer's size comparison equal
            // afterwards. For a 0x0 request the image is 1x1 and the size becomes 1x1; otherwise
            // every call would recreate the image.
            setSize(width, height);
            // Creation is repeated while validation reports the new image as incompatible with the
            // configuration.
            valid = image.validate(compatibleConfiguration);
        } while (valid == VolatileImage.IMAGE_INCOMPATIBLE);
        return image;
    }

    /**
     * Recreates volatile image if it is missing or its size differs from the buffer size.
     */
    private void prepareBuffer(GraphicsConfiguration compatibleConfiguration) {
        if (buffer == null || buffer.getHeight(null) != getHeight() || buffer.getWidth(null) != getWidth()) {
            closeBuffer();
            buffer = createVolatileImage(compatibleConfiguration);
            if (log.debugEnabled()) log.debug("Created " + this.toString());
        }
    }

    public Image getBackImage(GraphicsConfiguration compatibleConfiguration) {
        if (buffer == null)
            return null;
        int validationCode = buffer.validate(compatibleConfiguration);
        if (validationCode != VolatileImage.IMAGE_OK) {
            if (log.debugEnabled()) log.debug(this + " become incompatible. Validation code: " + validationCode);
            // closeBuffer nulls the field, so any non-OK result, including a restored image, makes
            // this method return null.
            closeBuffer();
        }
        return buffer;
    }

    public Graphics2D getDrawGraphics(GraphicsConfiguration compatibleConfiguration) {
        prepareBuffer(compatibleConfiguration);
        return buffer.createGraphics();
    }

    public void renderToBuffer(GraphicsConfiguration compatibleConfiguration, Renderable renderable) {
        if (renderable.isReadyForRendering() == false)
            return;
        Graphics2D bufferGraphics = null;
        prepareBuffer(compatibleConfiguration);
        // The clear and render are repeated until the image keeps its contents after drawing.
        do {
            // Check is backbuffer become compatible or not and reinit buffer if required
            int valid = buffer.validate(compatibleConfiguration);

            if (valid == VolatileImage.IMAGE_INCOMPATIBLE) {
                closeBuffer();
                // recreating of volatile image always compatible with graphics context
                buffer = createVolatileImage(compatibleConfiguration);
            }

            try {
                // clearBuffer goes through getDrawGraphics and prepareBuffer, then fills the whole
                // area with transparent or black before the renderable draws.
                clearBuffer(compatibleConfiguration);
                bufferGraphics = buffer.createGraphics();
                renderable.render(bufferGraphics);
            } finally {
                if (bufferGraphics != null) bufferGraphics.dispose();
            }

            if (log.debugEnabled() && buffer.contentsLost())
                log.debug("Lost contents for " + this.toString());
        } while (buffer.contentsLost());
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
        return "Volatile image buffer[" + size + "]";
    }
}
