/*
 * Paints a profile's point-of-control row as a horizontal band across the profile's original item
 * span. The band is filled with a left-to-right gradient from transparent to the POC colour,
 * reversed when requested. Solid lines mark its top and bottom edges. Nothing is drawn when the
 * value has no POC colour or its POC index falls outside the profile rows.
 */
package com.fenvetro.toschart.thinkscript.painter.profile;

import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfilePocVaValue;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

public class PointOfControlPainter<V extends ProfilePocVaValue & ChartProfileValue,
    M extends ProfileModel<? extends V>> extends ProfilePainter<V, M> {
    /**
     * When true, the gradient runs from the colour on the left to transparent on the right.
     */
    private final boolean reversed;

    /**
     * Defaults to the transparent-left, coloured-right gradient.
     */
    public PointOfControlPainter() {
        this(false);
    }

    public PointOfControlPainter(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, int from,
                         V profileValue, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                         ChartFormatter formatter, boolean foreground) {
        // color
        PaletteBasedColor paletteBasedColor = profileValue.getPocColor();
        // Returns before a Graphics copy is created, so nothing needs disposing here.
        if (paletteBasedColor == null) {
            return;
        }
        ToschartThinkScriptLafOwner laf = graphics.getLookAndFeel();

        // create graphics
        Graphics2D bars = (Graphics2D) graphics.getGraphics().create();
        // The finally block disposes the copy on both the normal path and the early return for a
        // bad index.
        try {
            // Alpha
            bars.setComposite(calculateComposite(profileValue.getOpacity(), DEFAULT_OPACITY_COEFF, foreground));

            // Calculate x bounds of the ticks
            int startX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from);
            // End coordinate is the position just past the last original item: from + count.
            int endX = (int) xAxisConverter.convertVisibleIndexToCoordinate(
                from + profileValue.getOriginalItemsCount());
            int i = profileValue.getPocIndex();
            // Guards the row lookups below against an index outside 0..rowCount-1.
            if (i < 0 || i >= profileValue.getProfileItemsCount()) {
                return;
            }
            Color color = paletteBasedColor.getColor(laf.getPaletteLookAndFeel());

            int startY = (int) calculateTopY(profileValue, yAxisConverter, i);
            int endY = (int) calculateBottomY(profileValue, yAxisConverter, i);
            // A row that maps to zero pixels is widened to 1 so that fillRect still paints
            // something.
            if (startY == endY) {
                endY++;
            }
            drawPocRectangle(bars, profileValue, color, startX, endX, startY, endY);
        } finally {
            bars.dispose();
        }
    }

    /**
     * Protected so subclasses can change the band's look; the band's size and position are
     * computed by paint.
     */
    protected void drawPocRectangle(Graphics2D g, ChartProfileValue chartProfile, Color color,
                                    int startX, int endX, int startY, int endY) {
        int middleY = (startY + endY) / 2;
        g.setPaint(createGradientPaint(startX, endX, middleY, ColorUtils.TRANSPARENT, color, reversed));
        g.fillRect(startX, startY, endX - startX, endY - startY);
        g.setPaint(color);
        // fillRect covers x from startX to endX-1, so both lines stop at endX-1; the bottom line
        // sits on endY, just below the last filled row.
        g.drawLine(startX, startY, endX - 1, startY);
        g.drawLine(startX, endY, endX - 1, endY);
    }

    /**
     * Both gradient points share middleY, so colour varies only horizontally.
     */
    private static GradientPaint createGradientPaint(int startX, int endX, int middleY, Color color1, Color color2,
                                                     boolean reversed) {
        Color firstColor = reversed ? color2 : color1;
        Color secondColor = reversed ? color1 : color2;
        return new GradientPaint(startX, middleY, firstColor, endX, middleY, secondColor);
    }
}
