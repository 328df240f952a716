/*
 * Maps each font style to its AWT style flags; BOLD_ITALIC combines the bold and italic bits.
 */
package com.fenvetro.toschart.laf;

import java.awt.Font;

public enum FontStyle {
    PLAIN(Font.PLAIN), BOLD(Font.BOLD), ITALIC(Font.ITALIC), BOLD_ITALIC(Font.BOLD | Font.ITALIC);

    private final int awtFontStyle;

    FontStyle(int awtFontStyle) {
        this.awtFontStyle = awtFontStyle;
    }

    public int getAwtFontStyle() {
        return awtFontStyle;
    }


}
