/*
 * Supplies tick counter colors by reading keys from a Swing UIDefaults table and falling back to
 * fixed built-in colors when a key is absent or holds no Color, since UIDefaults.getColor then
 * returns null. The hover background, digit and text colors delegate to their regular getters, so
 * the border is the only color that can differ on hover.
 */
package com.fenvetro.toschart.control.tickcounter.laf;

import java.awt.Color;

import javax.swing.UIDefaults;

import org.jetbrains.annotations.NonNls;

/**
 * LookAndFeel for tick counters
 *
 * @see TickCounterView
 */
@NonNls
public class DefaultTickCounterLookAndFeel implements TickCounterLookAndFeel {
    /**
     * Fallback colors, used only when the defaults table yields no Color for the matching key.
     */
    private static final Color BACKGROUND = new Color(0x000000);
    private static final Color REGULAR_BORDER = new Color(0x7E5212);
    private static final Color ROLLOVER_BORDER = new Color(0x257FEE);
    private static final Color DIGIT_COLOR = new Color(0xFFFFFF);
    private static final Color TEXT_COLOR = new Color(0x999999);

    /**
     * Held by reference and read on every getter call, so a color changed in the table takes
     * effect on the next paint.
     */
    private final UIDefaults defaults;

    public DefaultTickCounterLookAndFeel(UIDefaults defaults) {
        this.defaults = defaults;
    }

    @Override
    public Color getTickCounterRegularBackground() {
        Color color = defaults.getColor("TosChart.TickCounter.background");
        return color == null ? BACKGROUND : color;
    }

    @Override
    public Color getTickCounterHoverBackground() {
        // Reusing the regular background means highlighting changes no fill color, whatever the
        // table holds.
        return getTickCounterRegularBackground();
    }

    @Override
    public Color getTickCounterRegularBorderColor() {
        Color color = defaults.getColor("TosChart.TickCounter.regularBorderColor");
        return color == null ? REGULAR_BORDER : color;
    }

    @Override
    public Color getTickCounterHoverBorderColor() {
        Color color = defaults.getColor("TosChart.TickCounter.rolloverBorderColor");
        return color == null ? ROLLOVER_BORDER : color;
    }

    @Override
    public Color getTickCounterRegularDigitColor() {
        Color color = defaults.getColor("TosChart.TickCounter.digitColor");
        return color == null ? DIGIT_COLOR : color;
    }

    @Override
    public Color getTickCounterRegularTextColor() {
        Color color = defaults.getColor("TosChart.TickCounter.textColor");
        return color == null ? TEXT_COLOR : color;
    }

    @Override
    public Color getTickCounterHoverDigitColor() {
        return getTickCounterRegularDigitColor();
    }

    @Override
    public Color getTickCounterHoverTextColor() {
        return getTickCounterRegularTextColor();
    }
}
