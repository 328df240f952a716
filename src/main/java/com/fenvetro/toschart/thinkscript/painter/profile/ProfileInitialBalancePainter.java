/*
 * Draws a profile's initial-balance range as a thin vertical bar. The bar spans from the highest
 * to the lowest initial-balance row, extending half a row beyond each row's middle. It sits just
 * left of the centre of the profile's first column. Its width scales with row height and has a
 * floor.
 */
package com.fenvetro.toschart.thinkscript.painter.profile;

import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileInitialBalanceValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;

import java.awt.Graphics2D;

public class ProfileInitialBalancePainter<V extends ProfileInitialBalanceValue & ChartProfileValue,
    M extends ProfileModel<? extends V>> extends ProfilePainter<V, M> {

    /**
     * Floor for the bar width in pixels.
     */
    public static final int MIN_LINE_WIDTH = 1;
    /**
     * Bar width as a fraction of row height before rounding.
     */
    public static final float RELATIVE_LINE_WIDTH = 0.05f;

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, int from,
                         V profileValue, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                         ChartFormatter formatter, boolean foreground) {
        PaletteBasedColor color = profileValue.getInitialBalanceColor();
        // A profile of max bar length 0 has no width to scale against, as in MonkeyBarsPainter.
        if (color == null || !profileValue.hasInitialBalance() || profileValue.getMaxBarLength() == 0) {
            return;
        }
        // Height of the tick depends on the yAxis, so it is calculated on each paint
        int yStep = calcOpenCloseHeight(yAxisConverter, profileValue);
        // For example, row height 40 gives round(2.0) = 2; row height 10 gives round(0.5) = 1; row
        // height 4 gives 0, which is raised to 1.
        int width = calculateSize(MIN_LINE_WIDTH, yStep, RELATIVE_LINE_WIDTH);
        Graphics2D g = (Graphics2D) graphics.getGraphics().create();
        g.setComposite(calculateComposite(profileValue.getOpacity(), DECREASED_OPACITY_COEFF, foreground));

        g.setColor(color.getColor(graphics.getLookAndFeel().getPaletteLookAndFeel()));

        int minIndex = profileValue.getMinInitialBalanceIndex();
        int maxIndex = profileValue.getMaxInitialBalanceIndex();

        double lowY = calculateMidY(profileValue, yAxisConverter, minIndex);
        // The max index supplies the upper edge and the min index the lower edge.
        double topY = calculateMidY(profileValue, yAxisConverter, maxIndex);
        double halfYStep = (double) yStep / 2;
        int startX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from);
        int halfXStep = calcXStep(xAxisConverter, profileValue, from) / 2;
        // Places the bar's right edge one pixel left of the first column's centre: x + width =
        // startX + halfXStep - 1.
        int x = startX + halfXStep - width - 1;
        int startY = (int) (topY - halfYStep);
        int endY = (int) (lowY + halfYStep);
        g.fillRect(x, startY, width, endY - startY);
        g.dispose();
    }


    /**
     * Rounds yStep * relativeCoeff to the nearest int and never returns less than minSize.
     */
    public static int calculateSize(int minSize, int yStep, float relativeCoeff) {
        return Math.max(minSize, Math.round(yStep * relativeCoeff));
    }
}
