/*
 * Extends the palette builder with a ten-color palette stored in the inherited map under
 * MONKEY_BARS_PALETTE_NAME. Each entry is chosen from a UI key with a fallback default.
 */
package com.fenvetro.toschart.thinkscript.laf;

import com.fenvetro.toschart.regular.laf.PaletteLafBuilder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIDefaults;

import org.jetbrains.annotations.NonNls;

public class ThinkscriptPaletteLafBuilder extends PaletteLafBuilder {
    @NonNls
    public static final String MONKEY_BARS_PALETTE_NAME = "monkeyBars";

    public ThinkscriptPaletteLafBuilder(UIDefaults uiDefaults) {
        super(uiDefaults);
    }

    public ThinkscriptPaletteLafBuilder addMonkeyBarsPalette() {
        List<Color> monkeyBarsPalette = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // The modulo cycles through the default simple palette. With a four-color default
            // palette, for example, slot 5 falls back to entry 1 and slot 9 to entry 1 again.
            Color defaultColor = DEFAULT_SIMPLE_PALETTE[i % DEFAULT_SIMPLE_PALETTE.length];
            // Slot i reads the key TosChart.MonkeyBarColor followed by i, so slot 3 uses
            // TosChart.MonkeyBarColor3 and passes along the cycled default.
            Color paletteColor = chooseColor("TosChart.MonkeyBarColor" + i, defaultColor);
            monkeyBarsPalette.add(paletteColor);
        }
        map.put(MONKEY_BARS_PALETTE_NAME, monkeyBarsPalette);
        // Returns this so further palette additions can be chained.
        return this;
    }
}
