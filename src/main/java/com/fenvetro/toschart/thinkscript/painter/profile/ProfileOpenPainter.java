/*
 * Marks a profile's open price with a filled square near the centre of the profile's first column.
 * The square's side is the smaller of row height and column step. It is vertically centred on the
 * open price's row.
 */
package com.fenvetro.toschart.thinkscript.painter.profile;

import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileOpenPriceValue;

import java.awt.Graphics2D;

public class ProfileOpenPainter<V extends ProfileOpenPriceValue & ChartProfileValue,
    P extends ProfileModel<? extends V>> extends ProfilePainter<V, P> {

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, int from,
                         V profileValue, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                         ChartFormatter formatter, boolean foreground) {
        PaletteBasedColor openColor = profileValue.getOpenColor();
        // Returns when there is no open colour or the profile has zero max bar length.
        if (openColor == null || profileValue.getMaxBarLength() == 0) {
            return;
        }

        int rowHeight = calcOpenCloseHeight(yAxisConverter, profileValue);
        int xStep = calcXStep(xAxisConverter, profileValue, from);
        int size = Math.min(rowHeight, xStep);

        Graphics2D g = (Graphics2D) graphics.getGraphics().create();
        g.setComposite(calculateComposite(profileValue.getOpacity(), DECREASED_OPACITY_COEFF, foreground));

        g.setColor(openColor.getColor(graphics.getLookAndFeel().getPaletteLookAndFeel()));

        int barCenter = (int) xAxisConverter.convertVisibleIndexToCoordinate(from) + xStep / 2;
        // The square starts a third of its size left of centre. For example, size 9 runs from
        // centre-3 to centre+6.
        int startX = barCenter - size / 3;

        int openIndex = getIndexByPrice(profileValue, profileValue.getOpen());
        double y = calculateMidY(profileValue, yAxisConverter, openIndex);
        // size / 2 is integer division; for example, size 9 puts the top 4 pixels above the row
        // middle.
        int startY = (int) (y - size / 2);

        g.fillRect(startX, startY, size, size);
        g.dispose();
    }
}
