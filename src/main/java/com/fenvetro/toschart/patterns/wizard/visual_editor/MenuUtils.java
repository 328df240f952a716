/*
 * Builds menu items for comparison types. Each item shows the type's text plus an icon rendered
 * from the type's sign, using the item's own font so the icon matches the label.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition;

import javax.swing.Icon;
import javax.swing.JMenuItem;

class MenuUtils {
    private MenuUtils() {
    }

    static JMenuItem createComparisonMenuItem(ComparisonCondition.ComparisonType type,
                                              PatternWizardLafOwner lafOwner)
    {
        JMenuItem menuItem = new JMenuItem(type.getText());
        // The font is read from the freshly created item, so the sign is drawn with the current
        // default menu font.
        Icon signIcon = lafOwner.getComponentFactory().createTextIcon(menuItem.getFont(), type.getSign());
        menuItem.setIcon(signIcon);
        return menuItem;
    }
}
