/*
 * Supplies the comparison line color plus border, background and text colors for a label.
 */
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

public interface ComparisonLaf {
    Color getComparisonLineColor();

    Color getLabelBorderColor();

    Color getLabelBackgroundColor();

    Color getLabelTextColor();
}
