/*
 * Classifies a single candle as up, down or doji. Each kind maps to a localized name, to the
 * border and fill colors it reads from a given PatternItemLaf, and to its PatternItemType. Passing
 * the regular, hover or dragged item look-and-feel lets the same constant draw itself in any of
 * those states.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemLaf;

import java.awt.Color;

/**
 * Each constant overrides all three abstract methods, so a new kind needs its own color pair in
 * PatternItemLaf and its own PatternItemType.
 */
public enum CandleType {
    UP(LocalizerHook.getString_u("toschart.patterns.wizard.model.CandleType.Up", "Up")) {
        @Override
        public Color getBorderColor(PatternItemLaf laf) {
            return laf.getUpBorderColor();
        }

        @Override
        public Color getFillColor(PatternItemLaf laf) {
            return laf.getUpFillColor();
        }

        @Override
        PatternItemType getPatternItemType() {
            return PatternItemType.UP_CANDLE;
        }
    },
    DOWN(LocalizerHook.getString_u("toschart.patterns.wizard.model.CandleType.Down", "Down")) {
        @Override
        public Color getBorderColor(PatternItemLaf laf) {
            return laf.getDownBorderColor();
        }

        @Override
        public Color getFillColor(PatternItemLaf laf) {
            return laf.getDownFillColor();
        }

        @Override
        PatternItemType getPatternItemType() {
            return PatternItemType.DOWN_CANDLE;
        }
    },
    DOJI(LocalizerHook.getString_u("toschart.patterns.wizard.model.CandleType.Doji", "Doji")) {
        @Override
        public Color getBorderColor(PatternItemLaf laf) {
            return laf.getDojiBorderColor();
        }

        @Override
        public Color getFillColor(PatternItemLaf laf) {
            return laf.getDojiFillColor();
        }

        @Override
        PatternItemType getPatternItemType() {
            return PatternItemType.DOJI_CANDLE;
        }
    };

    private final String name;

    CandleType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Color getBorderColor(PatternItemLaf laf);

    public abstract Color getFillColor(PatternItemLaf laf);

    /**
     * Package-private, so only model code turns a candle kind into its item type; for example,
     * DOJI gives DOJI_CANDLE.
     */
    abstract PatternItemType getPatternItemType();
}
