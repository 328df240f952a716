package com.fenvetro.toschart.view;

import com.fenvetro.logging.Logging;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;

/**
 * Rendering strategy for charts that take a long time to render:
 * <ul>
 *     <li>Uses two offscreen buffers: shows the last fully rendered one while the next one is rendering</li>
 *     <li>Avoids creating new and disposing old buffers by reusing the offscreen image buffer cross-threads.</li>
 *     <li>Copies buffer each time {@link #copyOffscreenToGraphics} is called.</li>
 * </ul>
 */
public class AsynchRenderingStrategy<T extends Component & Renderable> extends RenderingStrategy<T> {
    private static final Logging log = Logging.getLogging(AsynchRenderingStrategy.class);

    static {
        // Debug output for this class is off unless enabled here.
        log.configureDebugEnabled(false);
    }

    private final ImageBuffer backBuffer;
    private final ImageBuffer frontBuffer;
    private final ParallelGraphics parallelGraphics;

    public AsynchRenderingStrategy(T renderable, boolean transparent) {
        super(renderable);

        int transparency = transparent ? Transparency.TRANSLUCENT : Transparency.OPAQUE;
        backBuffer = new DefaultImageBuffer(transparency);
        backBuffer.setSmartResizing(true);

        frontBuffer = ImageBuffer.createSystemDefaultBuffer(transparency);
        frontBuffer.setSmartResizing(true);

        parallelGraphics = new ParallelGraphics();
    }

    @Override
    protected boolean isSizeValid() {
        int width = renderable.getWidth();
        int height = renderable.getHeight();
        // Only the front buffer's size is checked. The back buffer is resized to match the front
        // before each background render.
        return frontBuffer.getHeight() == height && frontBuffer.getWidth() == width;
    }

    /**
     * Draw on {@link #backBuffer} by using {@link ParallelGraphics} and {@link Renderable#render}
     */
    @Override
    protected void renderToOffscreen(final GraphicsConfiguration gc) {
        // On the first paint, or after a resize, the front buffer is rendered on the calling
        // thread. The next paint then shows content at the new size instead of a stale image.
        if (frontBuffer.isEmpty() || !isSizeValid()) {
            // If image was not created previously
            // Or image sizes was changed in AWT thread - draw synchronously
            synchronized (frontBuffer) {
                frontBuffer.setSize(renderable.getWidth(), renderable.getHeight());
                if (log.debugEnabled()) {
                    log.debug("Render image in AWT thread; frontBuffer - " + frontBuffer);
                }
                frontBuffer.renderToBuffer(gc, renderable);
            }
            markUpdated();
            return;
        }

        // While a background render is running, the request is skipped and the front buffer keeps
        // showing the last complete image.
        if (parallelGraphics.isPaintingInProgress()) {
            return;
        }

        if (!backBuffer.isEqualSizes(frontBuffer)) {
            // If image size was changed between reading from FB written to BB
            backBuffer.setSize(frontBuffer.getWidth(), frontBuffer.getHeight());
        }

        backBuffer.clearBuffer(gc);
        // startPainting must come before render and finishPainting after it.
        parallelGraphics.startPainting(backBuffer.getDrawGraphics(gc));
        renderable.render(parallelGraphics);
        parallelGraphics.finishPainting(() -> {
            // The copy into the front buffer takes the same lock as copyOffscreenToGraphics, so a
            // paint never sees a partly copied image.
            synchronized (frontBuffer) {
                // Prevent situations when image size was changed between starting painting and render to back buffer
                if (!frontBuffer.isEqualSizes(backBuffer)) {
                    if (log.debugEnabled()) {
                        log.debug("Failed to copy from back buffer to front: size was changed during painting");
                    }
                    // The finished image is dropped. A later render produces one at the current
                    // size.
                    return;
                }
                frontBuffer.renderToBuffer(gc, backBuffer);
            }
            // Repaint to show the updated front buffer
            renderable.repaint();
        });
        // Called as soon as the background render has started, not when it finishes.
        markUpdated();
    }

    @Override
    protected void copyOffscreenToGraphics(Graphics2D g) {
        synchronized (frontBuffer) {
            frontBuffer.paintBuffer(g, renderable);
        }
    }

    @Override
    public void dispose() {
        backBuffer.closeBuffer();
        frontBuffer.closeBuffer();
    }
}
