// Stand-in for the thinkScript engine's line styles (Curve.* of the language).
package com.fenvetro.tos.thinkscript.constants;

/**
 * The line style of a plot.
 */
public enum CurveConstants {
    FIRM(1),
    LONG_DASH(2),
    MEDIUM_DASH(3),
    SHORT_DASH(4),
    POINTS(5);

    private final int id;

    CurveConstants(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The name in the language, e.g. <code>Curve.FIRM</code>. */
    public String getConstantName() {
        return "Curve." + name();
    }
}
