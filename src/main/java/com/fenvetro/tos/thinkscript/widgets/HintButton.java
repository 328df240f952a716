/*
 * A borderless icon button with two states. hint shows the help icon with a hover variant and no
 * tooltip; warning shows the warning icon with the given tooltip. Icons are fetched from lafOwner
 * again on every switch.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.toschart.laf.BaseIconsLafOwner;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

public class HintButton extends JButton {

    private final BaseIconsLafOwner lafOwner;

    public HintButton(BaseIconsLafOwner lafOwner) {
        this.lafOwner = lafOwner;
        setBorder(null);
        setFocusPainted(false);
        setMargin(new Insets(1, 1, 1, 1));
        // The warning icon is set first so that the preferred size is measured with it and then
        // pinned, keeping the size fixed when the icons change later.
        warning("");
        setPreferredSize(getPreferredSize());
        setContentAreaFilled(false);
        hint();
    }

    public void hint() {
        setToolTipText(null);
        BaseIconsLookAndFeel laf = lafOwner.getBaseIconsLookAndFeel();
        setIcon(laf.getHelpIcon());
        setRolloverIcon(laf.getHelpOnHoverIcon());
    }

    public void warning(String tooltip) {
        setToolTipText(tooltip);
        Icon warning = lafOwner.getBaseIconsLookAndFeel().getWarningIcon();
        setIcon(warning);
        setRolloverIcon(warning);
    }

    /**
     * Always true here; OnlyWarningButton overrides it.
     */
    public boolean isSpaceNeeded() {
        return true;
    }
}
