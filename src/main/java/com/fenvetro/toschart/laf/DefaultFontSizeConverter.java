/*
 * Turns a size given in font units into pixels by scaling the point size of the plain regular font
 * and rounding.
 */
package com.fenvetro.toschart.laf;

import javax.swing.UIDefaults;

/**
 * Default implementation of converter font size to pixels
 */
public class DefaultFontSizeConverter implements FontSizeConverter {
    private final FontLookAndFeel fontLaf;

    public DefaultFontSizeConverter(UIDefaults defaultUiProps) {
        this(new DefaultFontLookAndFeel(defaultUiProps));
    }

    @SuppressWarnings("WeakerAccess")
    public DefaultFontSizeConverter(FontLookAndFeel fontLaf) {
        this.fontLaf = fontLaf;
    }

    @Override
    public int convertFontSizeToPixels(float fontSizeValue) {
        // With a 12-point font, 0.5 gives 6, and 0.3 gives Math.round(3.6) = 4.
        return Math.round(fontSizeValue * fontLaf.getFont().getSize());
    }
}
