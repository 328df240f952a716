/*
 * Enumerates the kinds of pattern item, each with localized display text and a create() method
 * that builds a new default item of that kind. The three candle constants build a Candle of the
 * matching CandleType. MIXED_CANDLES builds five candles with all counts zero, and the two trend
 * constants build a trend of length 5. toString returns the localized text, so anything that shows
 * the enum through toString displays that text.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public enum PatternItemType {
    UP_CANDLE(getString_u("toschart.patterns.wizard.model.PatternItemType.UpCandle", "Up candle")) {
        @Override
        public PatternItem.Candle create() {
            return new PatternItem.Candle(CandleType.UP);
        }
    },
    DOWN_CANDLE(getString_u("toschart.patterns.wizard.model.PatternItemType.DownCandle", "Down candle")) {
        @Override
        public PatternItem.Candle create() {
            return new PatternItem.Candle(CandleType.DOWN);
        }
    },
    DOJI_CANDLE(getString_u("toschart.patterns.wizard.model.PatternItemType.DojiCandle", "Doji candle")) {
        @Override
        public PatternItem.Candle create() {
            return new PatternItem.Candle(CandleType.DOJI);
        }
    },
    MIXED_CANDLES(getString_u("toschart.patterns.wizard.model.PatternItemType.MixedCandles", "Mixed candles")) {
        @Override
        public PatternItem.MixedCandles create() {
            // Total 5 with zero counts passes MixedCandles.checkParameters, because 5 > 0 and the
            // counts sum to 0, which is at most 5.
            return new PatternItem.MixedCandles(5, 0,0,0);
        }
    },
    ASCENDING_TREND(getString_u("toschart.patterns.wizard.model.PatternItemType.AscendingTrend", "Ascending trend")) {
        @Override
        public PatternItem.Trend create() {
            return PatternItem.Trend.createAscending(5);
        }
    },
    DESCENDING_TREND(getString_u("toschart.patterns.wizard.model.PatternItemType.DescendingTrend", "Descending trend")) {
        @Override
        public PatternItem create() {
            return PatternItem.Trend.createDescending(5);
        }
    };

    private final String text;

    PatternItemType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns a new instance on every call; constants with a narrower return type override this
     * covariantly.
     */
    public abstract PatternItem create();

    @Override
    public final String toString() {
        return getText();
    }
}
