// Stand-in for the thinkScript engine's painting strategies of a plot (PaintingStrategy.* of the language).
package com.fenvetro.tos.thinkscript.data;

import java.util.Set;

/**
 * A painting strategy of a plot: its id and its name in the language.
 */
public final class LineType {
    public static final LineType _LINE = new LineType(1, "LINE");
    public static final LineType _HISTOGRAM = new LineType(2, "HISTOGRAM");
    public static final LineType _POINTS = new LineType(3, "POINTS");
    public static final LineType _LINE_VS_POINTS = new LineType(4, "LINE_VS_POINTS");
    public static final LineType _LINE_VS_SQUARES = new LineType(5, "LINE_VS_SQUARES");
    public static final LineType _LINE_VS_TRIANGLES = new LineType(6, "LINE_VS_TRIANGLES");
    public static final LineType _ARROW_DOWN = new LineType(7, "ARROW_DOWN");
    public static final LineType _ARROW_UP = new LineType(8, "ARROW_UP");
    public static final LineType _BOOLEAN_POINTS = new LineType(9, "BOOLEAN_POINTS");
    public static final LineType _BOOLEAN_ARROW_DOWN = new LineType(10, "BOOLEAN_ARROW_DOWN");
    public static final LineType _BOOLEAN_ARROW_UP = new LineType(11, "BOOLEAN_ARROW_UP");
    public static final LineType _BOOLEAN_WEDGE_DOWN = new LineType(12, "BOOLEAN_WEDGE_DOWN");
    public static final LineType _BOOLEAN_WEDGE_UP = new LineType(13, "BOOLEAN_WEDGE_UP");
    public static final LineType _DASHES = new LineType(14, "DASHES");
    public static final LineType _HORIZONTAL = new LineType(15, "HORIZONTAL");
    public static final LineType _VALUES_ABOVE = new LineType(16, "VALUES_ABOVE");
    public static final LineType _VALUES_BELOW = new LineType(17, "VALUES_BELOW");
    public static final LineType _TRIANGLES = new LineType(18, "TRIANGLES");
    public static final LineType _SQUARES = new LineType(19, "SQUARES");
    public static final LineType _SQUARED_HISTOGRAM = new LineType(20, "SQUARED_HISTOGRAM");
    public static final LineType _AUTO = new LineType(0, "AUTO");

    /** The strategies a script can name, in the order the settings list them. */
    public static final LineType[] TS_CONSTANTS = {
        _LINE, _HISTOGRAM, _POINTS, _LINE_VS_POINTS, _LINE_VS_SQUARES, _LINE_VS_TRIANGLES, _ARROW_DOWN, _ARROW_UP,
        _BOOLEAN_POINTS, _BOOLEAN_ARROW_DOWN, _BOOLEAN_ARROW_UP, _BOOLEAN_WEDGE_DOWN, _BOOLEAN_WEDGE_UP, _DASHES,
        _HORIZONTAL, _VALUES_ABOVE, _VALUES_BELOW, _TRIANGLES, _SQUARES, _SQUARED_HISTOGRAM
    };

    /** Strategies whose line width cannot be set. */
    public static final Set<Integer> FIXED_LINE_STYLE = Set.of(_ARROW_DOWN.id, _ARROW_UP.id, _VALUES_ABOVE.id,
        _VALUES_BELOW.id, _BOOLEAN_ARROW_DOWN.id, _BOOLEAN_ARROW_UP.id, _BOOLEAN_WEDGE_DOWN.id, _BOOLEAN_WEDGE_UP.id);

    /** Strategies whose curve style cannot be set. */
    public static final Set<Integer> FIXED_CURVE_STYLE = Set.of(_HISTOGRAM.id, _POINTS.id, _ARROW_DOWN.id, _ARROW_UP.id,
        _BOOLEAN_POINTS.id, _BOOLEAN_ARROW_DOWN.id, _BOOLEAN_ARROW_UP.id, _BOOLEAN_WEDGE_DOWN.id, _BOOLEAN_WEDGE_UP.id,
        _DASHES.id, _VALUES_ABOVE.id, _VALUES_BELOW.id, _TRIANGLES.id, _SQUARES.id, _SQUARED_HISTOGRAM.id);

    public final Integer id;
    private final String name;

    private LineType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /** The name in the language, e.g. <code>PaintingStrategy.LINE</code>. */
    public String getName() {
        return "PaintingStrategy." + name;
    }

    /** The name in the language, e.g. <code>PaintingStrategy.LINE</code>. */
    public String getConstantName() {
        return getName();
    }

    /** The strategy of that id, or null. */
    public static LineType findById(int id) {
        if (id == _AUTO.id)
            return _AUTO;
        for (LineType type : TS_CONSTANTS) {
            if (type.id == id)
                return type;
        }
        return null;
    }

    /** Whether the strategy paints a condition (true/false) rather than a value. */
    public static boolean isBoolean(int id) {
        return id == _BOOLEAN_POINTS.id || id == _BOOLEAN_ARROW_DOWN.id || id == _BOOLEAN_ARROW_UP.id
            || id == _BOOLEAN_WEDGE_DOWN.id || id == _BOOLEAN_WEDGE_UP.id;
    }

    @Override
    public String toString() {
        return name;
    }
}
