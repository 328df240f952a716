/*
 * Supplies the border, fill and plus icon for the item-adder control.
 */
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface PatternWizardItemAdderLaf {
    Color getBorderColor();

    Color getFillColor();

    Icon getPlusIcon();
}
