package com.fenvetro.toschart.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;

import javax.swing.Icon;

/**
 * Describes the scale mode for Y-Axis
 *
 */
public enum AxisScaleMode {
    /**
     * Auto mode for Y-Axis
     */
    AUTO(LocalizerHook.getString_u("toschart.model.AxisScaleMode.Auto", "Auto")),
    /**
     * Manual mode for Y-Axis
     */
    MANUAL(LocalizerHook.getString_u("toschart.model.AxisScaleMode.Manual", "Manual"));

    /**
     * Localized once, when the constant is created.
     */
    private final String title;

    private AxisScaleMode(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @param laf Look'nFeel for icon provide
     * @return Spectfic icon for mode
     */
    public Icon getIcon(YAxisLookAndFeel laf) {
        switch (this) {
            case AUTO:
                return laf.getAutoScaleIcon();
            case MANUAL:
                return laf.getManualScaleIcon();
            // A new constant with no case here makes getIcon throw IllegalStateException.
            default:
                throw new IllegalStateException("There is no icon for " + this);
        }
    }
}
