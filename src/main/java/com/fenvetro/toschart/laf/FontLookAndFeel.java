package com.fenvetro.toschart.laf;

import java.awt.Font;

/**
 * Fonts can be looked up by style, by scale, or by both.
 */
public interface FontLookAndFeel {


    /**
     * @return Default {@link java.awt.Font font} of look and feel.
     */
    Font getFont();

    Font getFont(FontStyle fontStyle);

    Font getFont(FontScale fontScale);

    Font getFont(FontStyle fontStyle, FontScale fontScale);
}
