/*
 * Derives each font from one base font by applying the requested AWT style and multiplying the
 * base point size by the factor for the scale.
 */
package com.fenvetro.toschart.laf;

import java.awt.Font;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.UIDefaults;

public class DefaultFontResolver implements FontResolver {
    private static final float REGULAR_FONT_SCALE_MULTIPLIER = 1.F;
    private static final float SMALL_FONT_SCALE_MULTIPLIER = 0.8F;
    private static final float BIG_FONT_SCALE_MULTIPLIER = 1.23f;

    private static final Map<FontScale, Float> DEFAULT_FONT_SCALES = new EnumMap<>(FontScale.class);

    static {
        DEFAULT_FONT_SCALES.put(FontScale.REGULAR, REGULAR_FONT_SCALE_MULTIPLIER);
        DEFAULT_FONT_SCALES.put(FontScale.SMALL, SMALL_FONT_SCALE_MULTIPLIER);
        DEFAULT_FONT_SCALES.put(FontScale.BIG, BIG_FONT_SCALE_MULTIPLIER);
    }

    private final Font defaultFont;

    public DefaultFontResolver(UIDefaults defaults) {
        this(defaults.getFont("Label.font"));
    }

    public DefaultFontResolver(Font base) {
        this.defaultFont = base;
    }

    @Override
    public Font resolve(FontStyle fontStyle, FontScale fontScale) {
        // getSize is the integer point size. For a 12-point base, SMALL gives 12 * 0.8 = 9.6
        // points and BIG gives 12 * 1.23 = 14.76 points. A scale with no map entry, or a null base
        // font, throws NullPointerException.
        return defaultFont.deriveFont(fontStyle.getAwtFontStyle(), defaultFont.getSize() * DEFAULT_FONT_SCALES.get(fontScale));
    }
}
