// Stand-in for the thinkScript engine's chart types (ChartType.* of the language).
package com.fenvetro.tos.thinkscript.constants;

import java.util.Locale;

/**
 * How the price bars of a chart are painted.
 */
public enum ChartPaintingType {
    BAR("Bar"),
    CANDLE("Candle"),
    CANDLE_TREND("Candle Trend"),
    LINE("Line"),
    AREA("Area"),
    HEIKIN_ASHI("Heikin Ashi"),
    EQUIVOLUME("Equivolume"),
    MONKEY_PROFILE("Monkey Bars"),
    EXPANDED_MONKEY_PROFILE("Monkey Bars Expanded"),
    SEASONALITY("Seasonality");

    /** The chart types a script can name (SetChartType, AddChart). */
    public static final ChartPaintingType[] TS_CONSTANTS = {BAR, CANDLE, CANDLE_TREND, LINE, AREA, HEIKIN_ASHI, EQUIVOLUME};

    /** Finds a chart type by its id (its ordinal). */
    public static final Resolver RESOLVER = new Resolver();

    private final String prettyName;

    ChartPaintingType(String prettyName) {
        this.prettyName = prettyName;
    }

    public int getId() {
        return ordinal();
    }

    public String getPrettyName() {
        return prettyName;
    }

    /** The name in the language, e.g. <code>ChartType.CANDLE</code>. */
    public String getConstantName() {
        return "ChartType." + name();
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Looks chart types up by id.
     */
    public static final class Resolver {
        private Resolver() {
        }

        /** The chart type of that id, or null. */
        public Object findById(double id) {
            for (ChartPaintingType type : values()) {
                if (type.ordinal() == id)
                    return type;
            }
            return null;
        }
    }
}
