/*
 * Holds a laid-out pattern: its items, comparisons and extremum conditions, the vertical price
 * range covered by all HLOC items, and one flat collection of everything to paint. The constructor
 * computes the range and the paintables once. The item, comparison and condition collections are
 * stored as passed, without copying.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.utils.MinMaxCalculator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CalculatedCandlestickPattern {

    private final Collection<Paintable> paintables;
    private final double minY;
    private final double maxY;
    private final List<CalculatedPatternItem> calculatedPatternItems;
    private final List<CalculatedComparison> calculatedComparisons;
    private final Collection<CalculatedExtremumCondition> calculatedExtremumConditions;

    CalculatedCandlestickPattern(List<CalculatedPatternItem> calculatedPatternItems,
                                 List<CalculatedComparison> calculatedComparisons,
                                 Collection<CalculatedExtremumCondition> calculatedExtremumConditions) {
        this.calculatedPatternItems = calculatedPatternItems;
        this.calculatedComparisons = calculatedComparisons;
        this.calculatedExtremumConditions = calculatedExtremumConditions;
        // Only items with HLOC data contribute their high and low; other items leave the range
        // unchanged.
        MinMaxCalculator minMax = new MinMaxCalculator();
        for (CalculatedPatternItem calculatedPatternItem : calculatedPatternItems) {
            calculatedPatternItem.ifWithHloc(calculatedPatternItemWithHloc -> {
                minMax.update(calculatedPatternItemWithHloc.getHigh());
                minMax.update(calculatedPatternItemWithHloc.getLow());
            });
        }
        // A non-finite min falls back to 0 and a non-finite max to 1, so the range is always
        // finite.
        this.minY = getValidOr(minMax.getMin(), 0);
        this.maxY = getValidOr(minMax.getMax(), 1);

        // Insertion order: all items first, then each item's candle points followed by its button,
        // then the paintables of each comparison, then the extremum conditions.
        paintables = new ArrayList<>();
        paintables.addAll(calculatedPatternItems);

        for (CalculatedPatternItem calculatedPatternItem : calculatedPatternItems) {
            calculatedPatternItem.ifWithHloc(patternItem -> paintables.addAll(patternItem.getCandlePoints()));
            paintables.add(calculatedPatternItem.getButton());
        }
        for (CalculatedComparison calculatedComparison : calculatedComparisons) {
            paintables.addAll(calculatedComparison.getPaintables());
        }
        paintables.addAll(calculatedExtremumConditions);
    }

    public List<CalculatedPatternItem> getCalculatedPatternItems() {
        return Collections.unmodifiableList(calculatedPatternItems);
    }

    public List<CalculatedComparison> getCalculatedComparisons() {
        return calculatedComparisons;
    }

    public Collection<CalculatedExtremumCondition> getCalculatedExtremumConditions() {
        return Collections.unmodifiableCollection(calculatedExtremumConditions);
    }

    public Collection<Paintable> getPaintables() {
        return paintables;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    /**
     * Double.isFinite rejects NaN and both infinities; for example,
     * getValidOr(Double.NEGATIVE_INFINITY, 0) returns 0.
     */
    private static double getValidOr(double value, double defaultValue) {
        return Double.isFinite(value) ? value : defaultValue;
    }
}
