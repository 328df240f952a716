// Stand-in for the platform's description of a FRED economic series.
package com.fenvetro.tos.data.fred;

import java.util.Set;

/**
 * A FRED economic series: symbol, title, frequency, the categories it is filed under, units,
 * observation period (epoch millis), popularity and seasonal adjustment.
 */
public class FredInstrument {

    private final String symbol;
    private final String description;
    private final FrequencyType frequencyType;
    private final Set<Integer> categoryIds;
    private final String fredUnits;
    private final String fredUnitsShort;
    private final long observationStart;
    private final long observationEnd;
    private final int popularity;
    private final SeasonalAdjustmentType seasonalAdjustment;

    public FredInstrument(String symbol, String description, FrequencyType frequencyType, Set<Integer> categoryIds,
                          String fredUnits, String fredUnitsShort, long observationStart, long observationEnd,
                          int popularity, SeasonalAdjustmentType seasonalAdjustment) {
        this.symbol = symbol;
        this.description = description;
        this.frequencyType = frequencyType;
        this.categoryIds = categoryIds;
        this.fredUnits = fredUnits;
        this.fredUnitsShort = fredUnitsShort;
        this.observationStart = observationStart;
        this.observationEnd = observationEnd;
        this.popularity = popularity;
        this.seasonalAdjustment = seasonalAdjustment;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getDescription() {
        return description;
    }

    public FrequencyType getFrequencyType() {
        return frequencyType;
    }

    public String getFredUnits() {
        return fredUnits;
    }

    public String getFredUnitsShort() {
        return fredUnitsShort;
    }

    public int getPopularity() {
        return popularity;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FredInstrument && symbol.equals(((FredInstrument) o).symbol);
    }

    @Override
    public int hashCode() {
        return symbol.hashCode();
    }

    @Override
    public String toString() {
        return symbol;
    }
}
