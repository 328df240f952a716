/*
 * A HintButton whose hint state shows no icon and no tooltip, so it appears only while warning;
 * the superclass constructor's call to hint leaves it blank at first. It needs layout space only
 * while an icon is set.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.toschart.laf.BaseIconsLafOwner;

public class OnlyWarningButton extends HintButton {
    public OnlyWarningButton(BaseIconsLafOwner lafOwner) {
        super(lafOwner);
    }

    @Override
    public void hint() {
        setToolTipText(null);
        setIcon(null);
    }

    @Override
    public boolean isSpaceNeeded() {
        return getIcon() != null;
    }
}
