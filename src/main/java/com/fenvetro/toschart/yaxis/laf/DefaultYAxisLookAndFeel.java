/*
 * Y-axis look and feel that adds auto-scale and manual-scale icons to the shared axis settings.
 * Both icons are held in static IconInfo holders, and each getter asks its holder for the
 * size-dependent icon on every call.
 */
package com.fenvetro.toschart.yaxis.laf;

import com.fenvetro.toschart.axis.laf.DefaultAxisLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.widgets.IconInfo;

import javax.swing.Icon;
import javax.swing.UIDefaults;

public class DefaultYAxisLookAndFeel extends DefaultAxisLookAndFeel implements YAxisLookAndFeel {
    private static final IconInfo AUTO_SCALE_ICON = new IconInfo("icon_ScaleAuto.png", true, DefaultYAxisLookAndFeel.class);
    private static final IconInfo MANUAL_SCALE_ICON = new IconInfo("icon_ScaleManual.png", true, DefaultYAxisLookAndFeel.class);

    /**
     * Relies on the base class's no-argument constructor.
     */
    public DefaultYAxisLookAndFeel() {
        //empty body
    }

    /**
     * Custom colors are handed straight to the base axis look and feel.
     */
    public DefaultYAxisLookAndFeel(UIDefaults customColors) {
        super(customColors);
    }

    @Override
    public Icon getAutoScaleIcon() {
        return AUTO_SCALE_ICON.getSizeDependentIcon();
    }

    @Override
    public Icon getManualScaleIcon() {
        return MANUAL_SCALE_ICON.getSizeDependentIcon();
    }
}
