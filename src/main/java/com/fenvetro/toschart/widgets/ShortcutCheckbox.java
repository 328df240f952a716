/*
 * Icon-only check box whose tooltip offers to display a setting on the Style menu. Its checked and
 * unchecked icons, each with a hover variant, come from the given look and feel.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class ShortcutCheckbox extends JCheckBox {

    private static final long serialVersionUID = 2192372344802993024L;
    private static final String DISPLAY_THIS_SETTING_ON_THE_STYLE_MENU =
        LocalizerHook.getString_u("toschart.widgets.ShortcutCheckbox.DisplaySettingOnStyleMenu",
                                              "Display this setting on the \"Style\" menu");

    public ShortcutCheckbox(BaseIconsLookAndFeel laf) {
        // A thin 1-pixel empty border replaces the default check box border around the icon.
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setSelectedIcon(laf.getShortcutEnabledIcon());
        setRolloverSelectedIcon(laf.getShortcutEnabledOnHoverIcon());
        setIcon(laf.getShortcutDisabledIcon());
        setRolloverIcon(laf.getShortcutDisabledOnHoverIcon());
        // Without rollover enabled, the two hover icons set above would never be shown.
        setRolloverEnabled(true);
        setToolTipText(DISPLAY_THIS_SETTING_ON_THE_STYLE_MENU);
    }
}
