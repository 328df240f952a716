/*
 * Renders a MonkeyBars profile as rows of single digits, one row per price level, and tests
 * whether the mouse is over those rows. paint works out a font size from the pixel height of one
 * price step and the x step. It then passes a plain and a bold graphics copy to
 * drawMarketProfileBars, which walks each item's numbers from left to right. Digit colors come
 * from the settings list, indexed by the number's tens group. isMouseOverProfile first rejects
 * points outside the profile's overall box, then checks each row against a width proportional to
 * its count of numbers.
 */
package com.fenvetro.toschart.thinkscript.painter.profile.monkey;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsColorSettings;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfilePainter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Paints MonkeyBars profiles.
 */
public class MonkeyBarsPainter<V extends MonkeyBarsValue> extends ProfilePainter<V, ProfileModel<V>> {

    /**
     * Below this font-metrics height in pixels, drawMarketProfileBars paints one-pixel dots
     * instead of digits.
     */
    public static final int MINIMAL_FONT_HEIGHT = 3;

    /**
     * Supplies the colors cycled through per number; drawMarketProfileBars asserts the list is
     * non-empty.
     */
    private final MonkeyBarsColorSettings colorSettings;

    public MonkeyBarsPainter(MonkeyBarsColorSettings colorSettings) {
        this.colorSettings = colorSettings;
    }

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> chartGraphics, int from, V profileValue, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter, boolean foreground) {
        double ystep = profileValue.getPriceStep();
        // A private copy, so that antialiasing, composite and font changes do not leak into the
        // shared chart graphics.
        Graphics2D bars = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(bars);
        bars.setComposite(calculateComposite(profileValue.getOpacity(), DEFAULT_OPACITY_COEFF, foreground));

        // Base font for non-negative numbers.
        // Bold font for negative numbers.
        Graphics2D bold = (Graphics2D) bars.create();
        // bold was copied from bars after antialiasing and the composite were set, so it shares
        // them; the finally block disposes both copies, also on the early return below.
        try {
            // A maximum bar length of zero means there are no numbers to draw.
            int maxBarLength = profileValue.getMaxBarLength();
            if (maxBarLength == 0)
                return;

            double startX = xAxisConverter.convertVisibleIndexToCoordinate(from);
            double xStep = calcXStep(xAxisConverter, profileValue, from);

            // The point of the profile with the maximum ordinate.
            double maxY = profileValue.getMaxPrice();
            // Text height is limited by the height of a profile item and by the x step.
            int barHeight = (int) Math.min(
                    yAxisConverter.convertValueToCoordinate(maxY -  ystep)
                            - yAxisConverter.convertValueToCoordinate(maxY),
                    xStep);

            int fontSize = bars.getFont().getSize();
            // Scales the current font so that its line height matches barHeight; e.g. size 12 with
            // line height 15 and barHeight 10 gives 8.0.
            float newFontSize = (float) barHeight * fontSize / bars.getFontMetrics().getHeight();

            bars.setFont(bars.getFont().deriveFont(newFontSize));
            // The bold font is one point larger than the base font.
            bold.setFont(bold.getFont().deriveFont(Font.BOLD, newFontSize + 1.0f));
            drawMarketProfileBars(bars, bold, chartGraphics.getLookAndFeel(), profileValue, yAxisConverter, startX, xStep);
        } finally {
            bold.dispose();
            bars.dispose();
        }
    }

    /**
     * Draws the last digit of every number of each profile item, or a dot when the font is too small.
     */
    protected void drawMarketProfileBars(Graphics2D bars, Graphics2D bold, ToschartThinkScriptLafOwner laf, V profileValue, YAxisConverter yAxisConverter, double startX, double xStep) {
        int height = bars.getFontMetrics().getHeight();
        // When dots are painted, str stays null, but it is only used on the drawString branch.
        boolean paintDots = height < MINIMAL_FONT_HEIGHT;
        String str = null;
        List<PaletteBasedColor> colors = colorSettings.getMonkeyColors();
        assert !colors.isEmpty();

        for (int i = 0; i < profileValue.getProfileItemsCount(); i++) {
            int[] numbers = profileValue.getProfileItem(i);
            if (numbers.length == 0)
                continue;

            // An item's row spans from its top to its bottom y coordinate.
            double startY = calculateTopY(profileValue, yAxisConverter, i);

            // The first number sits half an x step into the column, and each later one moves a
            // full step right, truncated to int at every step.
            int x = (int) (startX + xStep / 2);
            double endY = calculateBottomY(profileValue, yAxisConverter, i);
            // Baseline at the row's vertical middle plus a third of the font height (integer
            // division); e.g. startY 100, endY 120 and height 9 give y = 113.
            int y = (int) ((((startY + endY) / 2) + height / 3));

            for (int number : numbers) {
                if (!paintDots)
                    str = String.valueOf(Math.abs(number) % 10);
                // Negative numbers are drawn in bold.
                Graphics2D graphics = number < 0 ? bold : bars;
                // Groups of ten share a color: 1..10 map to index 0 and 11..20 to index 1, cycling
                // through the list. With 4 colors, 41 maps to 0. Zero also maps to 0, because
                // -1/10 truncates to 0.
                int colorValue = (Math.abs(number) - 1) / 10 % colors.size();
                graphics.setPaint(colors.get(colorValue).getColor(laf.getPaletteLookAndFeel()));

                // A line with equal endpoints draws a single pixel.
                if (paintDots)
                    graphics.drawLine(x, y, x, y);
                else
                    graphics.drawString(str, x, y);
                // Next text block.
                x = (int) (x + xStep);
            }
        }
    }

    @Override
    protected boolean isMouseOverProfile(Point2D point, int from, V profileValue, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter, ToschartThinkScriptLafOwner laf) {
        // The vertical extent runs from the bottom of item 0 to the top of the index one past the
        // last item.
        double maxY = calculateBottomY(profileValue, yAxisConverter, 0);
        double minY = calculateTopY(profileValue, yAxisConverter, profileValue.getProfileItemsCount());
        if (point.getY() > maxY || point.getY() < minY) {
            return false;
        }

        int maxWidth = profileValue.getOriginalItemsCount();
        double minX = xAxisConverter.convertVisibleIndexToCoordinate(from);
        // The horizontal extent covers the profile's original item count of visible indices,
        // starting at from.
        double maxX = xAxisConverter.convertVisibleIndexToCoordinate(from + maxWidth);
        if (point.getX() < minX || point.getX() > maxX) {
            return false;
        }

        int maxBarLength = profileValue.getMaxBarLength();
        // Here the step is chosen so that a row of maxBarLength numbers fills the whole width;
        // e.g. 200 px with length 8 gives 25 px, so a row of 3 ends at minX + 75.
        double xStep = (maxX - minX) / maxBarLength;
        for (int i = 0; i < profileValue.getProfileItemsCount(); i++) {
            double startY = calculateTopY(profileValue, yAxisConverter, i);
            double endY = calculateBottomY(profileValue, yAxisConverter, i);
            double endX = minX + xStep * profileValue.getProfileItem(i).length;

            // A row is hit when x is within its length and y is within its band.
            if (point.getX() <= endX) {
                if (point.getY() >= startY && point.getY() <= endY) {
                    return true;
                }
            }
        }
        return false;
    }
}
