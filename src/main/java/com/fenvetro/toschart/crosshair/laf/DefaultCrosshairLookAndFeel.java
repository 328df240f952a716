/*
 * Default crosshair look-and-feel that reads the cross color once from Swing UIDefaults when
 * constructed, falling back to DEFAULT_COLOR. It serves four icons built from PNG file names and
 * this class through IconInfo. It also acts as its own owner, so it can be passed wherever a
 * CrosshairLafOwner is expected.
 */
package com.fenvetro.toschart.crosshair.laf;

import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.UIDefaults;

import org.jetbrains.annotations.NonNls;

public class DefaultCrosshairLookAndFeel implements CrosshairLookAndFeel, CrosshairLafOwner {
    public static final Color DEFAULT_COLOR = new Color(153, 102, 0);
    /**
     * Static, so all instances share these four IconInfo objects, which are created when the class
     * initializes.
     */
    private static final IconInfo BOTH = createIconInfo("icon_CrosshairBoth.png");
    private static final IconInfo HORIZONTAL = createIconInfo("icon_CrosshairHorizontal.png");
    private static final IconInfo VERTICAL = createIconInfo("icon_CrosshairVertical.png");
    private static final IconInfo OFF = createIconInfo("icon_CrosshairOff.png");

    private final Color color;

    public DefaultCrosshairLookAndFeel(UIDefaults defaults) {
        this.color = getDefaultColor(defaults);
    }

    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return this;
    }

    public Color getCrossColor() {
        return color;
    }

    /**
     * A size-dependent icon is requested from the shared IconInfo on each call rather than cached
     * here.
     */
    public Icon getCrossBothIcon() {
        return BOTH.getSizeDependentIcon();
    }

    public Icon getCrossVerticalIcon() {
        return VERTICAL.getSizeDependentIcon();
    }

    public Icon getCrossHorizontalIcon() {
        return HORIZONTAL.getSizeDependentIcon();
    }

    public Icon getCrossOffIcon() {
        return OFF.getSizeDependentIcon();
    }

    /**
     * UIDefaults.getColor yields null for a missing key or a value that isn't a Color, so both
     * cases fall back to DEFAULT_COLOR.
     */
    public static Color getDefaultColor(UIDefaults defaults) {
        Color c = defaults.getColor("TosChart.CrossColor");
        return c == null ? DEFAULT_COLOR : c;
    }

    private static IconInfo createIconInfo(@NonNls String fileName) {
        return new IconInfo(fileName, true, DefaultCrosshairLookAndFeel.class);
    }

}
