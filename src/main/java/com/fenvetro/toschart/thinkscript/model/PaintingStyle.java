/*
 * Fixed set of plot painting styles, each carrying a display name that is also its toString()
 * result. Every style except AUTO gets its name from getString_u with a resource key and a
 * fallback text. fromString() maps a display name back to its style.
 */
package com.fenvetro.toschart.thinkscript.model;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.toschart.core.Named;

public enum PaintingStyle implements Named {
    SIMPLE_LINE(getString_u("toschart.thinkscript.model.PaintingStyle.SimpleLine", "Simple Line")),
    DASHED_LINE(getString_u("toschart.thinkscript.model.PaintingStyle.DashedLine", "Dashed Line")),
    HORIZONTAL_LINE(getString_u("toschart.thinkscript.model.PaintingStyle.HorizontalLine", "Horizontal line")),
    HISTOGRAM(getString_u("toschart.thinkscript.model.PaintingStyle.Histogram", "Histogram")),
    HISTOGRAM_WITH_GAPS(getString_u("toschart.thinkscript.model.PaintingStyle.HistogramWithGaps", "Histogram with gaps")),
    SQUARES(getString_u("toschart.thinkscript.model.PaintingStyle.Squares", "Squares")),
    TRIANGLES(getString_u("toschart.thinkscript.model.PaintingStyle.Triangles", "Triangles")),
    POINTS(getString_u("toschart.thinkscript.model.PaintingStyle.Points", "Points")),
    BOOLEAN_POINTS(getString_u("toschart.thinkscript.model.PaintingStyle.BooleanPoints", "Boolean points")),
    ARROWS_UP(getString_u("toschart.thinkscript.model.PaintingStyle.ArrowsUp", "Arrows up")),
    ARROWS_DOWN(getString_u("toschart.thinkscript.model.PaintingStyle.ArrowsDown", "Arrows down")),
    BOOLEAN_ARROWS_UP(getString_u("toschart.thinkscript.model.PaintingStyle.BooleanArrowsUp", "Boolean arrows up")),
    BOOLEAN_ARROWS_DOWN(getString_u("toschart.thinkscript.model.PaintingStyle.BooleanArrowsDown", "Boolean arrows down")),
    BOOLEAN_WEDGES_UP(getString_u("toschart.thinkscript.model.PaintingStyle.BooleanWedgesUp", "Boolean wedge up")),
    BOOLEAN_WEDGES_DOWN(getString_u("toschart.thinkscript.model.PaintingStyle.BooleanWedgesDown", "Boolean wedge down")),
    LINE_WITH_TRIANGLES(getString_u("toschart.thinkscript.model.PaintingStyle.LineWithTriangles", "Line with triangles")),
    LINE_WITH_SQUARES(getString_u("toschart.thinkscript.model.PaintingStyle.LineWithSquares", "Line with squares")),
    LINE_WITH_POINTS(getString_u("toschart.thinkscript.model.PaintingStyle.LineWithPoints", "Line with points")),
    VALUES_ABOVE(getString_u("toschart.thinkscript.model.PaintingStyle.ValuesAbove", "Value above")),
    VALUES_BELOW(getString_u("toschart.thinkscript.model.PaintingStyle.ValuesBelow", "Value below")),
    /**
     * AUTO takes a literal name instead of going through getString_u, so its text is the same in
     * every case.
     */
    AUTO("<<>>");

    private final String name;

    PaintingStyle(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Linear scan in declaration order comparing the argument with each display name, ignoring
     * case, and returning the first match or null. A constant identifier such as "SIMPLE_LINE"
     * matches only if it equals some display name. A null argument throws NullPointerException
     * from equalsIgnoreCase.
     */
    public static PaintingStyle fromString(String name) {
        for (PaintingStyle paintingStyle : PaintingStyle.values()) {
            if (name.equalsIgnoreCase(paintingStyle.getName())) {
                return paintingStyle;
            }
        }
        return null;
    }

    /**
     * Returns the display name rather than the constant identifier, so string concatenation and
     * list rendering show the label.
     */
    @Override
    public String toString() {
        return name;
    }
}
