/*
 * Hands out one translucent ImageBuffer per string key, creating it on first request with the
 * system default implementation and returning the same instance afterwards.
 */
package com.fenvetro.toschart.view;

import com.fenvetro.toschart.core.Closeable;

import java.awt.Transparency;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public final class ImageCache implements Closeable {
    private final Map<String, ImageBuffer> buffers = new HashMap<>();

    public ImageBuffer createIfMissing(@NonNls String key) {
        ImageBuffer imageBuffer = buffers.get(key);
        if (imageBuffer == null)
            buffers.put(key, imageBuffer = ImageBuffer.createSystemDefaultBuffer(Transparency.TRANSLUCENT));
        return imageBuffer;
    }

    /**
     * Releases every buffer's back image and forgets the keys, so a later request for any key
     * creates a fresh buffer.
     */
    @Override public void close() {
        for (ImageBuffer imageBuffer : buffers.values()) {
            imageBuffer.closeBuffer();
        }
        buffers.clear();
    }
}
