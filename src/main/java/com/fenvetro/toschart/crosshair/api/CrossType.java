/*
 * Enumerates the four crosshair modes, each with a localized title resolved once when the enum
 * class loads. getIcon maps each mode to the matching icon of a CrosshairLookAndFeel.
 */
package com.fenvetro.toschart.crosshair.api;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;

import javax.swing.Icon;

/**
 * Holds type of a cross
 */
public enum CrossType {
    NO_CROSS(LocalizerHook.getString_u("toschart.crosshair.api.CrossType.NoCross", "None")), 
    CROSS_HORIZONTAL(LocalizerHook.getString_u("toschart.crosshair.api.CrossType.CrossHorizontal", "Horizontal")),
    CROSS_VERTICAL(LocalizerHook.getString_u("toschart.crosshair.api.CrossType.CrossVertical", "Vertical")),
    FULL_CROSS(LocalizerHook.getString_u("toschart.crosshair.api.CrossType.FullCross", "Cross"));

    private final String title;

    CrossType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Icon getIcon(CrosshairLookAndFeel laf) {
        switch (this) {
            case NO_CROSS:
                return laf.getCrossOffIcon();
            case CROSS_HORIZONTAL:
                return laf.getCrossHorizontalIcon();
            case CROSS_VERTICAL:
                return laf.getCrossVerticalIcon();
            case FULL_CROSS:
                return laf.getCrossBothIcon();
            default:
                // Reached only by a constant without a case above, so a new mode must get its own
                // icon case here.
                throw new IllegalStateException("There is no icon for " + this);
        }
    }
}
