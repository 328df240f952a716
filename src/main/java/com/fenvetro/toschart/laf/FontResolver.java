/*
 * Maps a style and scale pair to a concrete AWT font.
 */
package com.fenvetro.toschart.laf;

import java.awt.Font;

public interface FontResolver {
    Font resolve(FontStyle fontStyle, FontScale fontScale);
}
