/*
 * Shows at most one range bubble, for the estimate plot under the mouse. calculateBubbles picks
 * the plot whose centered horizontal band and high-to-low span contain the crosshair, builds a
 * two-line label (source name, then low-high), and places the rectangle above the range's high.
 * paintBubbleValue then draws both lines right-aligned inside that rectangle. Width depends on
 * font metrics and the BubbleSizes gaps, and height comes from the look-and-feel font size
 * converter.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.earnings.fitallchart.indicator.EstimateDataPlot;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.facade.painters.painter.AbstractBubblePainter;
import com.fenvetro.toschart.facade.painters.painter.Bubble;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.util.Pair;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class EstimateRangeBubblePainter<L extends FontSizeConverterOwner & FontLafOwner>
        extends AbstractBubblePainter<Pair<String, String>, L> {

    /**
     * Localized first-line template; createValue fills the %s with the plot source's short name.
     */
    private static final String RANGE_TEMPLATE = LocalizerHook.getString_u(
            "toschart.earnings.fitallchart.painter.EstimateRangeBubblePainter.RangeTemplate",
            "%s range:");

    private final List<EstimateDataPlot> plots;

    public EstimateRangeBubblePainter(List<EstimateDataPlot> plots) {
        this.plots = plots;
    }

    @Override
    @NotNull
    public List<Bubble<Pair<String, String>>> calculateBubbles(ConvertersAndFormatters converters,
                                                               VisibleChartData visibleData,
                                                               CrosshairPoint crosshairPoint,
                                                               FontMetrics fm,
                                                               BubbleSizes params,
                                                               L laf) {
        XAxisConverter xConverter = converters.getXConverter();
        ChartFormatter yFormatter = converters.getYFormatter(null);
        YAxisConverter yConverter = converters.getYConverter(null);
        int mouseX = crosshairPoint.getX();
        int mouseY = crosshairPoint.getY();

        // A plot matches when the mouse is inside both its horizontal band and its high-to-low
        // span. When several match, sorting by width weight lets the narrowest band win.
        Optional<EstimateDataPlot> plotOptional = plots.stream()
                .filter(plot1 -> horizontalFilter(mouseX, xConverter.getPixelAmount(), plot1.getWidthWeight()))
                .filter(plot1 -> verticalFilter(mouseY, yConverter, visibleData.getCommonValue(plot1.getDataKey())))
                .sorted(Comparator.comparingDouble(EstimateDataPlot::getWidthWeight))
                .findFirst();

        // No plot under the mouse gives an empty list, so no bubble is drawn.
        if (!plotOptional.isPresent()) {
            return Collections.emptyList();
        }

        EstimateDataPlot plot = plotOptional.get();
        EstimateData data = visibleData.getCommonValue(plot.getDataKey());
        Pair<String, String> value = createValue(plot, yFormatter, data);
        int width = calcWidth(fm, params, value);
        int x = calcX(params, xConverter, mouseX, width);
        int height = calcBubbleHeight(laf.getFontSizeConverter(), fm);
        // The top edge sits height plus verticalSpace above the high's coordinate, but never above
        // y = 10.
        int y = (int) Math.max(yConverter.convertValueToCoordinate(data.getHigh()) - height - params.verticalSpace, 10);

        Rectangle rectangle = new Rectangle(x, y, width, height);
        Color color = plot.getColor().getColor();
        return Collections.singletonList(new Bubble<>(rectangle, value, color));
    }

    /**
     * Tries left of the mouse first, then right, and pins the bubble at params.offset if the right
     * side overflows the chart width. Example: mouseX 50, offset 5 and width 80 give 50-5-80 =
     * -35, so x becomes 55; 55+80 = 135 fits in 400 pixels, so x stays 55.
     */
    private static int calcX(BubbleSizes params, XAxisConverter xConverter, int mouseX, int width) {
        int x = mouseX - params.offset - width;
        if (x < 0) {
            x = mouseX + params.offset;
            if (x + width > xConverter.getPixelAmount()) {
                x = params.offset;
            }
        }
        return x;
    }

    /**
     * Wide enough for the longer of the two lines plus sideGap on each side.
     */
    private static int calcWidth(FontMetrics fm, BubbleSizes params, Pair<String, String> value) {
        return Stream.of(value.first, value.second)
                .mapToInt(fm::stringWidth)
                .max()
                .orElse(0) + 2 * params.sideGap;
    }

    @Override
    protected int calcBubbleHeight(FontSizeConverter sizeConverter, FontMetrics fm) {
        // Fixed at the converter's pixel size for 2.5, whatever the metrics passed in.
        return sizeConverter.convertFontSizeToPixels(2.5f);
    }

    @Override
    public void paintBubbleValue(Graphics2D g2, FontMetrics fm, BubbleSizes params, Bubble<Pair<String, String>> bubble) {
        Rectangle rect = bubble.getRect();
        String firstLine = bubble.getValue().first;
        String secondLine  = bubble.getValue().second;

        // Text color is chosen to contrast with the color already set on g2.
        g2.setColor(ColorUtils.getContrastMonochromeTextColor(g2.getColor()));

        // Each line is right-aligned to the bubble's right edge minus sideGap, and the second
        // baseline lies one font height below the first.
        int x = getX(params, fm, firstLine, rect.width, rect.x);
        int y = rect.y + calcFirstLineY(fm, rect.height);
        g2.drawString(firstLine, x, y);

        x = getX(params, fm, secondLine, rect.width, rect.x);
        y += fm.getHeight();
        g2.drawString(secondLine, x, y);
    }

    private static int calcFirstLineY(FontMetrics fm, int height) {
        // Centers the two-line block vertically and returns the first baseline. Example: height
        // 30, font height 12, leading 2 and ascent 9 give 9 + (30 - 24 + 2) / 2 = 13.
        return fm.getAscent() + (height - 2 * fm.getHeight() + fm.getLeading()) / 2;
    }

    private static int getX(BubbleSizes params, FontMetrics fm, String line, int width, int x) {
        return x + width - params.sideGap - fm.stringWidth(line);
    }

    private static boolean horizontalFilter(int x, int pixelAmount, double rectWeight) {
        // The band is pixelAmount * rectWeight wide and centered in the chart: for 400 pixels and
        // weight 0.5 it spans 100 to 300, both ends included.
        double rectWidth = pixelAmount * rectWeight;
        double rectLeftX = (pixelAmount - rectWidth) / 2.;
        return x >= rectLeftX && x <= rectLeftX + rectWidth;
    }

    private static boolean verticalFilter(int y, YAxisConverter yConverter, EstimateData data) {
        double high = data.getHigh();
        double low = data.getLow();
        if (Double.isNaN(low) || Double.isNaN(high)) {
            return false;
        }
        double top = yConverter.convertValueToCoordinate(high);
        double bottom = yConverter.convertValueToCoordinate(low);
        // The test needs the high's coordinate to be no greater than the low's, as when larger
        // values are drawn higher on screen; otherwise nothing matches.
        return y >= top && y <= bottom;
    }

    private static Pair<String, String> createValue(EstimateDataPlot plot, ChartFormatter formatter, EstimateData data) {
        String firstLine = String.format(RANGE_TEMPLATE, plot.getEstimateSource().getShortName());
        String low = formatter.formatValue(data.getLow()).getFullValue();
        String high = formatter.formatValue(data.getHigh()).getFullValue();
        // The second line is the low and high in the chart's y format, joined by a hyphen.
        String secondLine = low + "-" + high;
        return new Pair<>(firstLine, secondLine);
    }

}
