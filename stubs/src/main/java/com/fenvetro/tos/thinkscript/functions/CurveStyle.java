// Stand-in for the curve (line) styles of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import java.awt.BasicStroke;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The line styles of plots and drawings by id: 1 firm, 2 long dash, 3 medium dash, 4 short dash, 5 points; and the
 * strokes that draw them.
 */
public final class CurveStyle {
    public static final int FIRM = 1;
    public static final int LONG_DASH = 2;
    public static final int MEDIUM_DASH = 3;
    public static final int SHORT_DASH = 4;
    public static final int POINTS = 5;

    /** The ids of all styles. */
    public static final List<Integer> VALID_STYLES =
        Collections.unmodifiableList(Arrays.asList(FIRM, LONG_DASH, MEDIUM_DASH, SHORT_DASH, POINTS));

    private CurveStyle() {
    }

    public static BasicStroke createStroke(int width, int style) {
        return createStroke(false, width, style);
    }

    /** The stroke of the style; a highlighted one is two pixels wider. An unknown style is firm. */
    public static BasicStroke createStroke(boolean highlighted, int width, int style) {
        int w = Math.max(1, width) + (highlighted ? 2 : 0);
        switch (style) {
            case LONG_DASH:
                return dashed(w, 12);
            case MEDIUM_DASH:
                return dashed(w, 7);
            case SHORT_DASH:
                return dashed(w, 3);
            case POINTS:
                return new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, new float[]{0.1f, 2f * w}, 0);
            default:
                return new BasicStroke(w);
        }
    }

    public static BasicStroke createLongStroke(int width) {
        return createStroke(width, LONG_DASH);
    }

    public static BasicStroke createMediumStroke(int width) {
        return createStroke(width, MEDIUM_DASH);
    }

    public static BasicStroke createShortStroke(int width) {
        return createStroke(width, SHORT_DASH);
    }

    public static BasicStroke createPointsStroke(int width) {
        return createStroke(width, POINTS);
    }

    private static BasicStroke dashed(int width, int dash) {
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
            new float[]{dash + width, dash}, 0);
    }
}
