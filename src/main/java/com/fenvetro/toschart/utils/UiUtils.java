package com.fenvetro.toschart.utils;

import com.fenvetro.tos.math.TosMath;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Stateless static helpers for Swing painting, number rounding, label shortening and component
 * lookup.
 */
public class UiUtils {
    public static final double EPSILON = 4.0;
    public static final String DOTS = "...";

    /**
     * Fixed '.' decimal and ',' grouping separators, so numbers read the same whatever the default
     * locale is.
     */
    public static final DecimalFormatSymbols FORMAT_SYMBOLS = new DecimalFormatSymbols();
    static {
        FORMAT_SYMBOLS.setDecimalSeparator('.');
        FORMAT_SYMBOLS.setGroupingSeparator(',');
    }

    /**
     * Executes passed r on awt thread
     */
    public static final Executor SWING_EXECUTOR = r -> {
        // On the event dispatch thread the task runs at once, ahead of anything already queued.
        // From any other thread it is queued and runs later.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    };

    private UiUtils() {
    }

    public static Color getTransparentColor(Color c) {
        // Keeps the RGB of c and replaces its alpha with 164 of 255, about 64% opaque.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), 164);
    }

    /**
     * Rounds input value to the precision of the tick size. <br>
     * If tick size is futures, truncates input value to a multiple of the tick size.
     *
     * @param value
     * @return rounded value
     */
    public static double roundByTickSize(double value, double tickSize) {
        // For a tick of 1/32 this is 32.
        double fraction = 1 / tickSize;
        if (isFuturesTickSize(tickSize)) {
            // Truncates to a whole number of ticks: 1.04 with tick 1/32 gives 33.28, cut to 33, so
            // 33/32 = 1.03125. The int cast rounds toward zero and saturates at the int range.
            return roundMixedFraction(value, fraction);
        } else {
            return round(value, TosMath.getPrecision(tickSize));
        }
    }

    public static boolean isFuturesTickSize(double tickSize) {
        // Only these four binary fractions take the truncating path. Any other tick size is
        // rounded half up to its decimal precision.
        return TosMath.equals(tickSize, 1. / 32.) ||
                TosMath.equals(tickSize, 1. / 64.) ||
                TosMath.equals(tickSize, 1. / 128.) ||
                TosMath.equals(tickSize, 1. / 256.);
    }

    private static double roundMixedFraction(double value, double fraction) {
        return (int)(value * fraction) / fraction;
    }

    public static double roundBy(double number, double value) {
        return round(number, TosMath.getPrecision(value));
    }

    public static double round(double number, int precision) {
        // A negative precision is treated as 0, so the result is a whole number.
        precision = Math.max(0, precision);
        double coeff = StrictMath.pow(10, precision);
        // Rounds half up toward positive infinity: 1.2345 at precision 2 gives floor(123.95) / 100
        // = 1.23, and -2.5 at precision 0 gives -2.
        return Math.floor(number * coeff + 0.5) / coeff;
    }

    /**
     * @param label
     * @param maxSymbolCount
     * @return original string if string length is not greater than {@code maxSymbolCount}, otherwise
     * the string cut to {@code maxSymbolCount} characters with '...' at the end
     */
    public static String trimToLength(String label, int maxSymbolCount) {
        int interval = label.length();

        if (interval <= maxSymbolCount) {
            return label;
        }

        // The result is exactly maxSymbolCount chars: "abcdefgh" with 6 gives "abc...".
        // maxSymbolCount below 3 gives a negative end index here whenever the label is longer.
        label = label.substring(0, maxSymbolCount - DOTS.length()) + DOTS;
        return label;
    }

    /**
     * This method can be optimized by lowering font.getStringBounds() calls!
     *
     * @param label
     * @param g
     * @return Truncated label with '...' at the end. It will be as big as maxLength possible
     */
    public static String createShortLabelWithDots(String label, Graphics2D g, Font font, int maxWidth) {
        FontRenderContext frc = g.getFontRenderContext();
        int dotsWidth = (int)Math.round(font.getStringBounds(DOTS, frc).getWidth());

        // We can't show only dots
        if (dotsWidth >= maxWidth) {
            return DOTS;
        }

        int pos = 0;
        int interval = label.length();

        // Binary search over the prefix length. pos starts at 0 and interval starts at the label
        // length and halves every step. The loop ends when interval hits 0 or pos leaves the
        // label.
        while (interval > 0 && pos >= 0 && pos <= label.length()) {
            int strWidth = (int)font.getStringBounds(label.substring(0, pos), frc).getWidth();
            int strWithDotsWidth = strWidth + dotsWidth;

            interval = interval / 2;
            if (strWithDotsWidth == maxWidth) {
                break;
            } else if (strWithDotsWidth > maxWidth) {
                pos -= interval;
                if (interval == 0) {
                    // Once the step is 0 and the prefix is still too wide, move back one char so
                    // the prefix ends before the overflowing char.
                    pos -= 1;
                }
            } else {
                pos += interval;
            }
        }

        // When function ends, pos always refers to one char after string that does not fits
        // So, it's pointer to dots and we can use it as index for substring()
        pos = Math.max(0, Math.min(label.length(), pos));
        return label.substring(0, pos) + DOTS;
    }

    /**
     * Returns "truncated" text with dots at end if text is bigger(width) than available place
     *
     * @param srcText
     * @param g
     * @param font
     * @param maxWidth
     * @return
     */
    public static String truncateTextIfNeeded(String srcText, Graphics2D g, Font font, int maxWidth) {
        FontRenderContext frc = g.getFontRenderContext();
        int textWidth = (int)Math.round(font.getStringBounds(srcText, frc).getWidth());
        // Text exactly as wide as maxWidth is still shortened, because the test is strict.
        return textWidth < maxWidth ? srcText : createShortLabelWithDots(srcText, g, font, maxWidth);
    }

    /**
     * @param number
     * @return Degree for number. E.g.: 100.32 degree is 2, 0.01 is -2. 0 degree is 0
     */
    public static int getDegree(double number) {
        int degree = 0;
        number = Math.abs(number);

        // Without this guard zero and infinity would loop until Math.pow underflows or overflows.
        // NaN also gets 0 here.
        if (number == 0 || Double.isNaN(number) || Double.isInfinite(number)) {
            return degree;
        }

        // For 100.32 this steps up past 10 and 100 and stops before 1000, giving 2. The next loop
        // steps down for values below 1, so 0.01 gives -2.
        while (Math.abs(number) >= Math.pow(10, degree + 1)) {
            degree += 1;
        }
        while (Math.abs(number) < Math.pow(10, degree)) {
            degree -= 1;
        }
        return degree;
    }

    /**
     * Breadth-first from the root, the root included, so the shallowest match wins. Returns null
     * when nothing matches. componentName must not be null.
     */
    public static Component findComponentByName(JComponent rootComponent, String componentName) {
        Queue<Component> components = new ArrayDeque<>();

        components.add(rootComponent);
        while (!components.isEmpty()) {
            Component c = components.poll();
            Class<? extends Component> clazz = c.getClass();
            String name = c.getName();

            if (componentName.equals(name)) {
                return c;
            }

            if (Container.class.isAssignableFrom(clazz)) {
                Container container = (Container)c;
                components.addAll(Arrays.asList(container.getComponents()));
            }
        }
        return null;
    }

    /**
     * Breadth-first as well, so matches come shallowest first. Returns an empty list when nothing
     * matches.
     */
    public static List<Component> findComponentsByName(JComponent rootComponent, String componentName) {
        Queue<Component> components = new ArrayDeque<>();
        components.add(rootComponent);

        List<Component> result = new ArrayList<>();
        while (!components.isEmpty()) {
            Component c = components.poll();
            String name = c.getName();

            if (componentName.equals(name)) {
                result.add(c);
            }

            if (Container.class.isAssignableFrom(c.getClass())) {
                Container container = (Container)c;
                Component[] children = container.getComponents();
                components.addAll(Arrays.asList(children));
            }
        }

        return result;
    }

    public static DecimalFormat createFormatter(String pattern) {
        DecimalFormat result = new DecimalFormat(pattern);
        result.setDecimalFormatSymbols(FORMAT_SYMBOLS);
        return result;
    }

    public static Window getWindowForEventSource(Object eventSource) {
        if (eventSource instanceof Component) {
            Component component = (Component)eventSource;
            while (true) {
                // A popup menu is not inside its invoker's hierarchy, so step out to the invoker.
                // Repeat for nested popups until a plain ancestor window is reached.
                JPopupMenu popupMenu = (JPopupMenu)SwingUtilities.getAncestorOfClass(JPopupMenu.class, component);
                if (popupMenu != null) {
                    component = popupMenu.getInvoker();
                } else {
                    return SwingUtilities.getWindowAncestor(component);
                }
            }
        }
        // Sources that are not components fall back to the shared JOptionPane root frame.
        return JOptionPane.getRootFrame();
    }

    /**
     * Changes every descendant, depth-first, but not the container passed in.
     */
    public static void enableComponents(Container container, boolean enable) {
        enableComponents(container.getComponents(), enable);
    }

    public static void enableComponents(Component[] components, boolean enable) {
        for (Component component : components) {
            component.setEnabled(enable);
            if (component instanceof Container) {
                // recursive call
                enableComponents((Container)component, enable);
            }
        }
    }
}
