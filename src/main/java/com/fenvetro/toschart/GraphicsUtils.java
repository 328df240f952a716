package com.fenvetro.toschart;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Helpers for setting up {@link Graphics2D} before painting.
 */
public class GraphicsUtils {

    private GraphicsUtils() {
    }

    /**
     * Turns on antialiasing of shapes and text on the given graphics. Callers that must keep the
     * previous setting save and restore it themselves, or paint on a copy.
     */
    public static void enableAntialiasing(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
}
