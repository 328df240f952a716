/*
 * Enumerates chart tools: panning, the pointer and each drawing type. Each is bound to its
 * implementing class, a localized display name and a numeric id. Lookups work in both directions
 * and return null on no match: findByClass compares exact class identity, and findById compares
 * the stored id. The ids run 0 to 23 in declaration order, but findById uses the stored value, not
 * ordinal(), so reordering constants leaves id lookups unchanged while editing an id changes them.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.drawings.AndrewPitchfork;
import com.fenvetro.toschart.drawings.ArrowDrawing;
import com.fenvetro.toschart.drawings.Channel;
import com.fenvetro.toschart.drawings.CycleBrackets;
import com.fenvetro.toschart.drawings.FibonacciArcs;
import com.fenvetro.toschart.drawings.FibonacciFans;
import com.fenvetro.toschart.drawings.FibonacciProjections;
import com.fenvetro.toschart.drawings.FibonacciRetracements;
import com.fenvetro.toschart.drawings.FibonacciSpiral;
import com.fenvetro.toschart.drawings.FibonacciTimeExtensions;
import com.fenvetro.toschart.drawings.FibonacciTimeRatios;
import com.fenvetro.toschart.drawings.FibonacciTimeSeries;
import com.fenvetro.toschart.drawings.GannFans;
import com.fenvetro.toschart.drawings.Oval;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.QuadrantLines;
import com.fenvetro.toschart.drawings.RectangleDrawing;
import com.fenvetro.toschart.drawings.RegressionChannel;
import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.drawings.TimeLevelDrawing;
import com.fenvetro.toschart.drawings.TrendLine;
import com.fenvetro.toschart.model.Panning;
import com.fenvetro.toschart.model.Pointing;

public enum Tool {
    /**
     * Each name is resolved once, when the enum is initialized, from a localization key with
     * English fallback text; the field is final, so it is never re-resolved afterwards.
     */
    PANNING(Panning.class, LocalizerHook.getString_u("toschart.core.Tool.Panning", "Pan"), 0),
    POINTING(Pointing.class, LocalizerHook.getString_u("toschart.core.Tool.Pointing", "Pointer"), 1),
    TRENDLINE(TrendLine.class, LocalizerHook.getString_u("toschart.core.Tool.Trendline", "Trendline"), 2),
    PRICE_LEVEL(PriceLevel.class, LocalizerHook.getString_u("toschart.core.Tool.PriceLevel", "Price Level"), 3),
    TIME_LEVEL(TimeLevelDrawing.class, LocalizerHook.getString_u("toschart.core.Tool.TimeLevel", "Time Level"), 4),
    TEXT_NOTE(TextNote.class, LocalizerHook.getString_u("toschart.core.Tool.TextNote", "Text Note"), 5),
    ARROW(ArrowDrawing.class, LocalizerHook.getString_u("toschart.core.Tool.Arrow", "Arrow"), 6),
    OVAL(Oval.class, LocalizerHook.getString_u("toschart.core.Tool.Oval", "Oval"), 7),
    RECTANGLE(RectangleDrawing.class, LocalizerHook.getString_u("toschart.core.Tool.Rectangle", "Rectangle"), 8),
    CHANNEL(Channel.class, LocalizerHook.getString_u("toschart.core.Tool.Channel", "Channel"), 9),
    REGRESSION_LINE(RegressionLine.class, LocalizerHook.getString_u("toschart.core.Tool.RegressionLine", "Regression Line"), 10),
    REGRESSION_CHANNEL(RegressionChannel.class, LocalizerHook.getString_u("toschart.core.Tool.RegressionChannel", "Regression Channel"), 11),
    FIBONNACCI_RETRACEMENTS(FibonacciRetracements.class, LocalizerHook.getString_u("toschart.core.Tool.FibonnacciRetracements", "Fibonacci Retracements"), 12),
    FIBONACCI_PROJECTIONS(FibonacciProjections.class, LocalizerHook.getString_u("toschart.core.Tool.FibonacciProjections", "Fibonacci Extensions"), 13),
    FIBONACCI_TIME_SERIES(FibonacciTimeSeries.class, LocalizerHook.getString_u("toschart.core.Tool.FibonacciTimeSeries", "Fibonacci Time Series"), 14),
    FIBONACCI_TIVE_RATIOS(FibonacciTimeRatios.class, LocalizerHook.getString_u("toschart.core.Tool.FibonacciTiveRatios", "Fibonacci Time Ratios"), 15),
    FIBONACCI_TIME_EXTENSIONS(FibonacciTimeExtensions.class, LocalizerHook.getString_u("toschart.core.Tool.FibonacciTimeExtensions", "Fibonacci Time Extensions"), 16),
    FIBONACCI_ARCS(FibonacciArcs.class, LocalizerHook.getString_u("toschart.core.Tool.FibonacciArcs", "Fibonacci Arcs"), 17),
    FIBONACCI_FANS(FibonacciFans.class, LocalizerHook.getString_u("toschart.core.Tool.FibonacciFans", "Fibonacci Fans"), 18),
    FIBONACCI_SPIRAL(FibonacciSpiral.class, LocalizerHook.getString_u("toschart.core.Tool.FibonacciSpiral", "Fibonacci Spiral"), 19),
    ANDREW_PITCHFORK(AndrewPitchfork.class, LocalizerHook.getString_u("toschart.core.Tool.AndrewPitchfork", "Andrews' Pitchfork"), 20),
    CYCLE_BRACKETS(CycleBrackets.class, LocalizerHook.getString_u("toschart.core.Tool.CycleBrackets", "Cycle Brackets"), 21),
    QUADRANT_LINES(QuadrantLines.class, LocalizerHook.getString_u("toschart.core.Tool.QuadrantLines", "Quadrant Lines"), 22),
    GANN_FANS(GannFans.class, LocalizerHook.getString_u("toschart.core.Tool.GannFans", "Gann Fans"), 23);

    /**
     * Class implementing the tool, used as the key for findByClass.
     */
    private final Class<?> tool;
    private final String name;
    /**
     * Explicit numeric identifier that findById matches; each constant has a distinct value.
     */
    private final int id;

    Tool(Class<?> tool, String name, int id) {
        this.tool = tool;
        this.name = name;
        this.id = id;
    }

    public Class<?> getToolClass() {
        return tool;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the localized display text, which differs from Enum.name(); for example, PRICE_LEVEL
     * gives "Price Level" here with the fallback text but "PRICE_LEVEL" from name().
     */
    public String getName() {
        return name;
    }

    /**
     * Uses ==, so only the exact registered class matches; a subclass of TrendLine, for instance,
     * returns null.
     */
    public static Tool findByClass(Class<?> clazz) {
        for (Tool tool : values()) {
            if (tool.getToolClass() == clazz)
                return tool;
        }
        return null;
    }

    /**
     * Linear scan over all constants; because ids are distinct, the first match is the only one,
     * and ids outside 0 to 23 (such as 24 or -1) return null.
     */
    public static Tool findById(int id) {
        for (Tool tool : values()) {
            if (tool.getId() == id)
                return tool;
        }
        return null;
    }

    /**
     * Shows only the localized name, so the output depends on locale and does not include the
     * constant's identifier.
     */
    @Override
    public String toString() {
        return "Tool{" +
            "name='" + name + '\'' +
            '}';
    }
}
