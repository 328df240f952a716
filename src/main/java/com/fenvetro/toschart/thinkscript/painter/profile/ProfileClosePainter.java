/*
 * Marks a profile's close price with a small filled triangle whose flat side lies on the profile's
 * right edge and whose tip points left into the profile. The triangle is centred vertically on the
 * close price's row. Its size is the smaller of row height and column step.
 */
package com.fenvetro.toschart.thinkscript.painter.profile;

import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileClosePriceValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;

import java.awt.Graphics2D;

public class ProfileClosePainter<V extends ProfileClosePriceValue & ChartProfileValue,
    M extends ProfileModel<? extends V>> extends ProfilePainter<V, M> {
    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, int from,
                         V profileValue, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                         ChartFormatter formatter, boolean foreground) {
        PaletteBasedColor closeColor = profileValue.getCloseColor();
        // A zero max bar length is skipped, as the other profile painters do.
        if (closeColor == null || profileValue.getMaxBarLength() == 0) {
            return;
        }
        int xStep = calcXStep(xAxisConverter, profileValue, from);
        int rowHeight = calcOpenCloseHeight(yAxisConverter, profileValue);
        // For example, row height 8 and x step 12 give size 8 and halfSize 4, so the vertices are
        // (endX, y-4), (endX-4, y) and (endX, y+4).
        int size = Math.min(rowHeight, xStep);
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        g2.setComposite(calculateComposite(profileValue.getOpacity(), DECREASED_OPACITY_COEFF, foreground));

        PaletteLookAndFeel laf = graphics.getLookAndFeel().getPaletteLookAndFeel();
        g2.setColor(closeColor.getColor(laf));
        int endProfileX = (int) xAxisConverter.convertVisibleIndexToCoordinate(
            from + profileValue.getOriginalItemsCount());
        int width = graphics.getWidth();
        // The marker is drawn only when the profile's right edge lies within the graphics width.
        if (endProfileX <= width) {
            // Maps the close price to its profile row; y is that row's vertical middle.
            int index = getIndexByPrice(profileValue, profileValue.getClose());
            int y = (int) calculateMidY(profileValue, yAxisConverter, index);
            int halfSize = size / 2;
            g2.fillPolygon(
                new int[]{endProfileX, endProfileX - halfSize, endProfileX},
                new int[]{y - halfSize, y, y + halfSize},
                3
            );
        }
        g2.dispose();
    }
}
