/*
 * Control panel for a single Candle in the pattern. It passes the candle to
 * PatternItemControlPanel and returns it through getPatternItem with the narrower Candle type. A
 * candle has no adjustable parameters here, so any call to adjust fails.
 */
package com.fenvetro.toschart.patterns.wizard.ui_controls;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;

/**
 * Control panel for the candle.
 */
final class CandleControlPanel extends PatternItemControlPanel {
    private final PatternItem.Candle candle;

    CandleControlPanel(
        CandlestickPattern pattern,
        PatternItem.Candle candle,
        int index,
        PatternWizardLafOwner lafOwner)
    {
        super(pattern, candle, index, lafOwner);
        this.candle = candle;
    }

    @Override
    PatternItem.Candle getPatternItem() {
        return candle;
    }

    @Override
    void adjust(PatternItem adjusted) {
        // This is an explicit throw rather than an assert statement, so it fails even when
        // assertions are disabled.
        throw  new AssertionError("Candles should not be adjusted");
    }
}
