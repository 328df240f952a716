/*
 * Adds the point-of-control item's text on top of the base point-of-control painting. It returns
 * early when the profile has no POC color or the POC index is outside the item range. It draws the
 * text only when the font height fits inside that row and the text width fits inside the profile's
 * width. The text color is the POC color, or a contrasting monochrome color when the profile's
 * opacity is above 70.
 */
package com.fenvetro.toschart.thinkscript.painter.profile.simple;

import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.painter.profile.PointOfControlPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class SimplePointOfControlPainter extends PointOfControlPainter<SimpleChartProfileValue, ProfileModel<SimpleChartProfileValue>> {
    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> chartGraphics, int from, SimpleChartProfileValue profileValue, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter, boolean foreground) {
        // Runs first, so the text is drawn over whatever the base painter paints.
        super.paint(chartGraphics, from, profileValue, xAxisConverter, yAxisConverter, formatter, foreground);
        PaletteBasedColor paletteBasedColor = profileValue.getPocColor();
        // Without a POC color, no text is written.
        if (paletteBasedColor == null) {
            return;
        }
        ToschartThinkScriptLafOwner laf = chartGraphics.getLookAndFeel();
        // A private copy for the font and paint; the finally block disposes it, also on the early
        // return below.
        final Graphics2D text = (Graphics2D) chartGraphics.getGraphics().create();
        try {
            text.setFont(laf.getFontLookAndFeel().getFont());
            Color color = paletteBasedColor.getColor(laf.getPaletteLookAndFeel());
            text.setPaint(getColorForText(profileValue, color));
            FontMetrics textMetrics = text.getFontMetrics();
            int startX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from);
            // The available width spans the profile's original item count of visible indices,
            // starting at from.
            int endX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from + profileValue.getOriginalItemsCount());
            int pocIndex = profileValue.getPocIndex();
            // An index outside 0..itemsCount-1 has no row to label.
            if (pocIndex < 0 || pocIndex >= profileValue.getProfileItemsCount()) {
                return;
            }
            int startY = (int) calculateTopY(profileValue, yAxisConverter, pocIndex);
            int endY = (int) calculateBottomY(profileValue, yAxisConverter, pocIndex);
            // A row that collapses to zero pixels gets one pixel of height.
            endY = startY == endY ? endY + 1 : endY;
            String str = profileValue.getText(pocIndex, formatter);
            // Both checks are strict, e.g. a font height of 14 needs a row at least 15 px tall.
            if (textMetrics.getHeight() < endY - startY && textMetrics.stringWidth(str) < endX - startX) {
                // Left padding of 2 px; the baseline is the row center plus half the font height.
                text.drawString(str, startX + 2, (startY + endY + textMetrics.getHeight()) / 2);
            }
        } finally {
            text.dispose();
        }
    }

    private static Color getColorForText(ChartProfileValue chartProfile, Color color) {
        // Above opacity 70, text uses a monochrome color that contrasts with the given color; at
        // 70 or below, it uses the color itself.
        return chartProfile.getOpacity() > 70 ? ColorUtils.getContrastMonochromeTextColor(color) : color;
    }
}
