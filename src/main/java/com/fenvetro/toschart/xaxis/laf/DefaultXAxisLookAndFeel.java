/*
 * Axis look and feel that adds the right expansion icon to the inherited axis settings; both
 * constructors defer to the parent, one passing explicit UI defaults.
 */
package com.fenvetro.toschart.xaxis.laf;

import com.fenvetro.toschart.axis.laf.DefaultAxisLookAndFeel;
import com.fenvetro.toschart.widgets.IconInfo;

import javax.swing.Icon;
import javax.swing.UIDefaults;

public class DefaultXAxisLookAndFeel extends DefaultAxisLookAndFeel implements XAxisLookAndFeel {
    /**
     * Icon resource resolved relative to this class and shared by all instances.
     */
    private static final IconInfo RIGHT_EXPANSION_ICON =
        new IconInfo("icon_RightExpansion.png", true, DefaultXAxisLookAndFeel.class);

    public DefaultXAxisLookAndFeel() {

    }

    public DefaultXAxisLookAndFeel(UIDefaults uiDefaults) {
        super(uiDefaults);
    }

    @Override
    public Icon getRightExpansionIcon() {
        return RIGHT_EXPANSION_ICON.getSizeDependentIcon();
    }
}
