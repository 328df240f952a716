/*
 * Supplies the background colors for dialog footers and content areas.
 */
package com.fenvetro.toschart.laf;

import java.awt.Color;

public interface DialogLookAndFeel {
    Color getFooterBackgroundColor();
    Color getContentBackgroundColor();
}
