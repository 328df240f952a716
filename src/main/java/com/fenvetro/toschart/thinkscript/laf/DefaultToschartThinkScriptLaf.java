/*
 * Adapts the base ThinkScript look and feel to this chart's styling. Chart colors are resolved
 * through the palette look and feel, and the inherited custom-color lookup is the fallback. The
 * changes-history panel uses the dialog footer background.
 */
package com.fenvetro.toschart.thinkscript.laf;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.gui.DefaultThinkScriptLaf;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.awt.Color;

import javax.swing.UIDefaults;

public class DefaultToschartThinkScriptLaf extends DefaultThinkScriptLaf {
    private final PaletteLookAndFeel paletteLaf;
    private final DialogLookAndFeel dialogLookAndFeel;

    public DefaultToschartThinkScriptLaf(UIDefaults uiDefaults, PaletteLookAndFeel paletteLaf,
                                         DialogLookAndFeel dialogLookAndFeel) {
        super(uiDefaults);
        this.paletteLaf = paletteLaf;
        this.dialogLookAndFeel = dialogLookAndFeel;
    }

    @Override
    public Color getColor(Color chartColor, int chartColorId) {
        // A color that is already supplied wins, and the id is consulted only when chartColor is
        // null.
        if (chartColor != null) {
            return chartColor;
        }
        CustomColor customColor = new CustomColor(chartColorId, null);
        ChartColor toschartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(customColor);
        // When the id converts to no ChartColor, the superclass getCustomColor supplies the color
        // for that same id instead.
        return toschartColor != null ? toschartColor.getColor(paletteLaf) : getCustomColor(chartColorId);
    }

    @Override
    public Color getChangesHistoryPanelColor() {
        return dialogLookAndFeel.getFooterBackgroundColor();
    }
}
