/*
 * Resolves floating data box colors from a UIDefaults table, each method looking up its own
 * TosChart.FloatingDataBox key on every call and falling back to a fixed built-in color when the
 * key is missing or holds no Color.
 */
package com.fenvetro.toschart.model;

import java.awt.Color;

import javax.swing.UIDefaults;

public class DefaultDataBoxLookAndFeel implements DataBoxLookAndFeel {
    
    private static final Color BACKGROUND = new Color(0x1E1E1E);
    private static final Color BORDER = new Color(0xA9701C);
    private static final Color NAME_COLOR = new Color(0x7E5212);
    private static final Color VALUE_COLOR = new Color(0xB3B3B3);

    /**
     * Read on every call, so later changes to the table show up at the next lookup.
     */
    private final UIDefaults defaults;
    
    public DefaultDataBoxLookAndFeel(UIDefaults defaults) {
        this.defaults = defaults;
    }
    
    public Color getFloatingDataBoxBackgroundColor() {
        Color c = defaults.getColor("TosChart.FloatingDataBox.background");
        return c == null ? BACKGROUND : c;
    }

    public Color getFloatingDataBoxBorderColor() {
        Color c = defaults.getColor("TosChart.FloatingDataBox.border");
        return c == null ? BORDER : c;
    }

    public Color getFloatingDataBoxOhlcNameColor() {
        Color c = defaults.getColor("TosChart.FloatingDataBox.ohlcName");
        return c == null ? NAME_COLOR : c;
    }

    public Color getFloatingDataBoxOhlcValueColor() {
        Color c = defaults.getColor("TosChart.FloatingDataBox.ohlcValue");
        return c == null ? VALUE_COLOR : c;
    }
}
