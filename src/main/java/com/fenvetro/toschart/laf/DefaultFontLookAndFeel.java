/*
 * Serves fonts by style and scale from a table filled once in the constructor, which asks the
 * resolver for every FontStyle and FontScale pair. Lookups never call the resolver again, so later
 * changes to the source defaults are not seen. The class also serves as its own FontLafOwner.
 */
package com.fenvetro.toschart.laf;

import java.awt.Font;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.UIDefaults;

public class DefaultFontLookAndFeel implements FontLookAndFeel, FontLafOwner {
    private final Map<FontStyle, EnumMap<FontScale, Font>> fonts = new EnumMap<>(FontStyle.class);

    public DefaultFontLookAndFeel(UIDefaults defaults) {
        this(new DefaultFontResolver(defaults));
    }

    public DefaultFontLookAndFeel(FontResolver fontResolver) {
        for (FontStyle fontStyle : FontStyle.values()) {
            EnumMap<FontScale, Font> fontsForStyle = new EnumMap<>(FontScale.class);

            for (FontScale fontScale : FontScale.values()) {
                fontsForStyle.put(fontScale, fontResolver.resolve(fontStyle, fontScale));
            }

            fonts.put(fontStyle, fontsForStyle);
        }
    }

    @Override
    public Font getFont() {
        return getFont(FontStyle.PLAIN, FontScale.REGULAR);
    }

    @Override
    public Font getFont(FontStyle fontStyle) {
        return getFont(fontStyle, FontScale.REGULAR);
    }

    @Override
    public Font getFont(FontScale fontScale) {
        return getFont(FontStyle.PLAIN, fontScale);
    }

    @Override
    public Font getFont(FontStyle fontStyle, FontScale fontScale) {
        // A null style finds no inner map, so the second lookup throws NullPointerException. A
        // null scale just returns null.
        return fonts.get(fontStyle).get(fontScale);
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return this;
    }
}
