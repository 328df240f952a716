/*
 * Draws monkey bars expanded profiles as columns of digits or small rectangles and reports the
 * price range of the visible items for y-axis scaling. paint derives a font size from the pixels
 * one bar slot and one price step occupy. It draws digits when that size is above 8 and rectangles
 * otherwise, centring each item in its own bar slot. Each item fills the cells from its low to its
 * high in price-step units, and the open cell can be emphasized. Colors come from the settings'
 * palette list, picked by the item's color index modulo the list size.
 */
package com.fenvetro.toschart.monkeybarsexp.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.monkeybarsexp.api.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedItem;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedValue;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfilePainter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;

public class MonkeyBarsExpandedPainter extends ProfilePainter<MonkeyBarsExpandedValue, MonkeyBarsExpandedProfileModel> {
    /**
     * Digits are drawn only when the computed size is strictly above this; otherwise the font is
     * set to this size.
     */
    private static final int MINIMAL_FONT_SIZE = 8;
    /**
     * Lower bound, in pixels, for the cell height when rectangles are drawn instead of digits.
     */
    private static final int MINIMAL_BAR_WIDTH = 4;

    private final MonkeyBarsExpandedSettings settings;

    public MonkeyBarsExpandedPainter(MonkeyBarsExpandedSettings settings) {
        this.settings = settings;
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, MonkeyBarsExpandedProfileModel model, VisibleChartData visibleData,
                                     TimeAxisConverter timeAxisConverter, ToschartThinkScriptLafOwner laf) {
        // Starting from the infinities lets the first item set both bounds; if no visible item has
        // a value, min stays above max.
        double minPrice = Double.POSITIVE_INFINITY;
        double maxPrice = Double.NEGATIVE_INFINITY;
        ItemObjectKey<MonkeyBarsExpandedItem> itemKey = model.getItemKey();
        ReadOnlyList<ChartItem> chartItems = visibleData.getVisibleItems();
        for (int i = 0; i < chartItems.size(); i++) {
            MonkeyBarsExpandedItem item = chartItems.get(i).getValue(itemKey);
            // Visible items without a value are skipped, and items after them are still
            // scanned.
            if (item == null) {
                continue;
            }
            minPrice = Math.min(minPrice, item.getLow());
            maxPrice = Math.max(maxPrice, item.getHigh());
        }
        // Reached only when no visible item carried a value; nothing is added, so this model
        // leaves the y range alone.
        if (minPrice > maxPrice) {
            return;
        }
        result.add(new YData(minPrice));
        result.add(new YData(maxPrice));
    }

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, int from,
                         MonkeyBarsExpandedValue profileValue, XAxisConverter xAxisConverter,
                         YAxisConverter yAxisConverter, ChartFormatter formatter, boolean foreground) {
        // A zero length means there are no items, so the method returns before any graphics copy
        // is created.
        if (profileValue.getMaxBarLength() == 0) {
            return;
        }
        Graphics2D bars = null;
        Graphics2D bold = null;
        try {
            // Font, paint and antialiasing are changed on this copy, not on the caller's graphics;
            // both copies are disposed in finally.
            bars = (Graphics2D) graphics.getGraphics().create();
            GraphicsUtils.enableAntialiasing(bars);
            double yStep = profileValue.getPriceStep();
            float newFontSize = calculateFontSize(xAxisConverter, yAxisConverter, yStep, bars);
            // Example: a 12 px slot, a 10 px step, font size 12 and line height 15 give 10 * 12 /
            // 15 = 8.0, which is not above 8, so rectangles are drawn.
            boolean paintDigits = newFontSize > MINIMAL_FONT_SIZE;
            bars.setFont(bars.getFont().deriveFont(paintDigits ? newFontSize : MINIMAL_FONT_SIZE));
            bold = (Graphics2D) bars.create();
            // Derived from the font already set on bars, always one point larger than the computed
            // size and bold, even in rectangle mode.
            bold.setFont(bold.getFont().deriveFont(Font.BOLD, newFontSize + 1));
            // In rectangle mode the computed size is cut to an int with a floor of 4. For example,
            // 3.5 gives 4 and 6.7 gives 6.
            int height = paintDigits ? bars.getFontMetrics().getHeight() :
                    newFontSize > MINIMAL_BAR_WIDTH ? (int) newFontSize : MINIMAL_BAR_WIDTH;

            for (int itemIdx = 0; itemIdx < profileValue.getMaxBarLength(); itemIdx++) {
                MonkeyBarsExpandedItem item = profileValue.getItem(itemIdx);
                List<PaletteBasedColor> colors = settings.getMonkeyColors();
                // The colors list must not be empty, since modulo by zero throws
                // ArithmeticException; larger indices wrap around the list.
                int colorIndex = item.getColorIndex() % colors.size();
                Color color = colors.get(colorIndex).getColor(graphics.getLookAndFeel().getPaletteLookAndFeel());
                bars.setPaint(color);
                bold.setPaint(color);
                // Adding 0.5 to the slot index puts x at the centre of the bar slot; from is the
                // visible index of the first bar.
                int x = (int) xAxisConverter.convertVisibleIndexToCoordinate(from + itemIdx + 0.5);
                paintMonkeyBarsExpItem(item, yAxisConverter, bars, bold, yStep, paintDigits, x, height);
            }
        } finally {
            if (bold != null) {
                bold.dispose();
            }
            if (bars != null) {
                bars.dispose();
            }
        }
    }

    private void paintMonkeyBarsExpItem(MonkeyBarsExpandedItem item, YAxisConverter yAxisConverter,
                                        Graphics2D bars, Graphics2D bold, double yStep, boolean paintDigits,
                                        int x, int fontHeight) {
        String value = String.valueOf(item.getDigit());
        // Prices become whole step indices by rounding. For example, a low of 100.3 with step 0.25
        // gives 401.2, which rounds to 401.
        int currentIndex = normalize(item.getLow(), yStep);
        int highIndex = normalize(item.getHigh(), yStep);
        int openIndex = normalize(item.getOpen(), yStep);
        // Inclusive of the high, so an item whose low and high round to the same index still gets
        // one cell.
        for (; currentIndex <= highIndex; currentIndex++) {
            boolean emphasize = settings.isEmphasizeFirstDigit() && currentIndex == openIndex;
            Graphics2D g2 = bars;
            int strWidth = g2.getFontMetrics().stringWidth(value);
            int halfWidth = paintDigits ? strWidth / 2 : fontHeight / 2;
            // y is taken from the snapped price, not the raw one, and is shifted down by a third
            // of the height so the digit sits on its level.
            int y = (int) yAxisConverter.convertValueToCoordinate(currentIndex * yStep) + fontHeight / 3;
            if (paintDigits) {
                if (emphasize) {
                    g2 = bold;
                }
                g2.drawString(value, x - halfWidth, y);
            } else {
                // Width is the cell height here, since halfWidth is fontHeight / 2. A normal cell
                // fills the right half starting at x + halfWidth, while the emphasized open cell
                // starts at x and is twice as wide.
                g2.fillRect(x + (emphasize ? 0 : halfWidth), y, emphasize ? halfWidth * 2 : halfWidth, fontHeight);
                // In rectangle mode the digit is written once, two cell heights above the top
                // cell, in the minimal font.
                if (currentIndex == highIndex) {
                    g2.drawString(value, x - strWidth / 2 + halfWidth,
                            y - 2 * fontHeight);
                }
            }
        }
    }

    private static float calculateFontSize(XAxisConverter xConverter, YAxisConverter yConverter,
                                           double yStep, Graphics2D g) {
        // Pixel width of one bar slot, taken as the distance between two adjacent visible indices.
        double stepX = xConverter.convertVisibleIndexToCoordinate(1) -
                xConverter.convertVisibleIndexToCoordinate(0);
        // Pixel height of one price step, positive when higher prices map to smaller y
        // coordinates.
        double stepY = yConverter.convertValueToCoordinate(0) -
                yConverter.convertValueToCoordinate(yStep);
        int minStep = (int) Math.min(stepX, stepY);
        // Scales the current font size by the ratio of the smaller step to the font's line height,
        // so one line of text fits in one step; the int cast drops fractions of a pixel first.
        return (float) minStep * g.getFont().getSize() / g.getFontMetrics().getHeight();
    }

    private static int normalize(double value, double step) {
        // Math.round returns a long, which is narrowed to int.
        return (int) Math.round(value / step);
    }
}
