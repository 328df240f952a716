/*
 * Look-and-feel source of the colour that fills extended-session highlighting bands.
 */
package com.fenvetro.toschart.highlighting.laf;

import java.awt.Color;

public interface HighlightingLaf {
    Color getExtendedSessionHighlightingColor();
}
