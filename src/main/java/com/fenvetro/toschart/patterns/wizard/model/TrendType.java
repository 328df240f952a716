/*
 * Binds each trend direction to its PatternItemType, a thinkScript function name, a Trend factory
 * and the colors it is drawn with. ASCENDING takes the up fill and border colors from a
 * PatternItemLaf, and DESCENDING takes the down colors. Trend.getType resolves through
 * getPatternItemType, so each direction reports ASCENDING_TREND or DESCENDING_TREND respectively.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import static com.fenvetro.toschart.patterns.wizard.model.PatternItemType.ASCENDING_TREND;
import static com.fenvetro.toschart.patterns.wizard.model.PatternItemType.DESCENDING_TREND;

import com.fenvetro.toschart.patterns.wizard.laf.PatternItemLaf;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public enum TrendType {
    /**
     * The second argument is stored as the thinkScript function name returned by
     * getThinkScriptFunction.
     */
    ASCENDING(ASCENDING_TREND, "IsAscending") {
            @Override
            public PatternItem.Trend create(int length) {
                return PatternItem.Trend.createAscending(length);
            }

            @Override
            public Color getFillColor(PatternItemLaf patternItemLaf) {
                return patternItemLaf.getUpFillColor();
            }

            @Override
            public Color getBorderColor(PatternItemLaf patternItemLaf) {
                return patternItemLaf.getUpBorderColor();
            }
        },
    DESCENDING(DESCENDING_TREND, "IsDescending") {
            @Override
            public PatternItem.Trend create(int length) {
                return PatternItem.Trend.createDescending(length);
            }

            @Override
            public Color getFillColor(PatternItemLaf patternItemLaf) {
                return patternItemLaf.getDownFillColor();
            }

            @Override
            public Color getBorderColor(PatternItemLaf patternItemLaf) {
                return patternItemLaf.getDownBorderColor();
            }
        };

    /**
     * Returned by Trend.getType, so this mapping decides how a Trend is classified.
     */
    private final PatternItemType patternItemType;
    private final String thinkScriptFunction;

    TrendType(PatternItemType patternItemType, @NonNls String thinkScriptFunction) {
        this.patternItemType = patternItemType;
        this.thinkScriptFunction = thinkScriptFunction;
    }

    public PatternItemType getPatternItemType() {
        return patternItemType;
    }

    public String getThinkScriptFunction() {
        return thinkScriptFunction;
    }

    /**
     * Delegates to Trend's factories, so the same length check applies: a length of 0 or less
     * throws IllegalArgumentException.
     */
    public abstract PatternItem.Trend create(int length);

    /**
     * The PatternItemLaf supplies the colors; each constant chooses only the up or down variant.
     */
    public abstract Color getFillColor(PatternItemLaf patternItemLaf);

    public abstract Color getBorderColor(PatternItemLaf patternItemLaf);
}
