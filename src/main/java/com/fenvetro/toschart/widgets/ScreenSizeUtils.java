package com.fenvetro.toschart.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Static helpers that size windows and popups to the usable area of a screen.
 */
public class ScreenSizeUtils {

    private ScreenSizeUtils() {
    }

    public static Rectangle calculateScreenBounds(GraphicsConfiguration configuration) {
        // Works on a copy of the configuration bounds, so the insets are subtracted from a private
        // rectangle.
        Rectangle screenBounds = new Rectangle(configuration.getBounds());

        Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
        // Insets cover screen areas the desktop keeps for itself, such as a taskbar.
        Insets screenInsets = defaultToolkit.getScreenInsets(configuration);

        screenBounds.x += screenInsets.left;
        screenBounds.y += screenInsets.top;
        // Example: a 1920x1080 screen with a 40 px bottom inset gives 1920x1040 at the same
        // origin.
        screenBounds.width -= (screenInsets.left + screenInsets.right);
        screenBounds.height -= (screenInsets.top + screenInsets.bottom);

        return screenBounds;
    }

    /**
     * Calculates maximum size for a component based on available screen space.
     *
     * @param component component
     * @param maxRelativeWidth maximum relative width which can be occupied by component
     * @param maxRelativeHeight maximum relative height which can be occupied by component
     * @param gc graphics configuration to which the result should be adjusted
     * @return maximum size, not greater than maxRelative parameters specify
     */
    public static Dimension calculatePrefSizeLimitedByAvailableSpace(Component component, float maxRelativeWidth,
        float maxRelativeHeight, GraphicsConfiguration gc) {
        // Each axis is capped on its own, so a narrow but tall preferred size keeps its width and
        // only loses height.
        Dimension prefSize = component.getPreferredSize();
        Dimension maxSize = calculateMaxSize(gc, maxRelativeWidth, maxRelativeHeight);

        int width = Math.min(prefSize.width, maxSize.width);
        int height = Math.min(prefSize.height, maxSize.height);

        return new Dimension(width, height);
    }

    /**
     * Resolves the screen from the component itself, or from the mouse pointer when it has none.
     */
    public static Dimension calculatePrefSizeLimitedByAvailableSpace(Component component, float maxRelativeWidth,
        float maxRelativeHeight) {
        return calculatePrefSizeLimitedByAvailableSpace(component, maxRelativeWidth, maxRelativeHeight,
            findComponentGC(component));
    }

    private static Dimension calculateMaxSize(GraphicsConfiguration gc, float maxRelativeWidth,
        float maxRelativeHeight)
    {
        // Both fractions must be in [0, 1], otherwise IllegalArgumentException is thrown before
        // any screen lookup.
        checkRelativeSizeParameter(maxRelativeWidth);
        checkRelativeSizeParameter(maxRelativeHeight);

        Rectangle bounds = calculateScreenBounds(gc);

        // Truncates toward zero: 0.5 of a 1040 px usable height gives 520, and 0.33 of 1920 gives
        // 633.
        return new Dimension(
            (int) (bounds.width * maxRelativeWidth),
            (int) (bounds.height * maxRelativeHeight));
    }

    private static GraphicsConfiguration findComponentGC(Component component) {
        GraphicsConfiguration graphicsConfig = component.getGraphicsConfiguration();
        if (graphicsConfig == null) {
            // happens when component is not added to native frame yet
            // use gc from pointer info - it should have actual value
            GraphicsDevice device = MouseInfo.getPointerInfo().getDevice();
            graphicsConfig = device.getDefaultConfiguration();
        }
        return graphicsConfig;
    }

    private static void checkRelativeSizeParameter(float maxRelativeSize) {
        if (maxRelativeSize < 0 || maxRelativeSize > 1) {
            throw new IllegalArgumentException("Relative size should be in [0...1]");
        }
    }

}
