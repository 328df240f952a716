/*
 * Builds one labelled bubble per plot at the last visible bar, each placed at the height of that
 * plot's last value and ending just left of the bar center. extractValues pairs each plot's last
 * visible value with its painting color in list order. calculateBubbles walks that list by the
 * same index to fetch the matching plot title, formats the value with the y formatter, sizes a
 * rectangle from the font metrics and returns bubbles carrying the plot color.
 */
package com.fenvetro.toschart.simplechart.painters;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.facade.painters.painter.AbstractBubblePainter;
import com.fenvetro.toschart.facade.painters.painter.Bubble;
import com.fenvetro.toschart.facade.painters.painter.SimpleBubblePainter;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.util.Pair;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Painter that draws last value on the right side of the plot
 */
public class LastPriceBubblePainter<L extends FontLafOwner & FontSizeConverterOwner>
        extends SimpleBubblePainter<L> {

    /**
     * Localized pattern for titled plots; with the default pattern, title SMA and value 12.5 give
     * "SMA: 12.5".
     */
    private static final String PLOT_LAST_PRICE_FORMAT = LocalizerHook.getString_u(
            "toschart.simplechart.painters.LastPriceBubblePainter.PlotLastPriceFormat", "%1$s: %2$s");

    private final List<SimplePlotModel> plots;

    public LastPriceBubblePainter(List<SimplePlotModel> plots) {
        this.plots = Collections.unmodifiableList(plots);
    }

    @Override
    protected List<Pair<Double, Color>> extractValues(VisibleChartData visibleData, XAxisConverter xConverter,
            int index, L laf) {
        // Values always come from the last visible item, and the returned pairs follow the order
        // of the plots list, which calculateBubbles relies on.
        int lastIndex = visibleData.getVisibleItems().size() - 1;
        ChartItem lastItem = visibleData.getVisibleItems().get(lastIndex);
        return plots.stream()
                .map(p -> new Pair<>(lastItem.getValue(p.getValuesKey()), p.getPaintingSettings().getColor()))
                .collect(Collectors.toList());
    }

    @Override
    protected List<Bubble<String>> calculateBubbles(ConvertersAndFormatters converters, VisibleChartData visibleData,
            FontMetrics fm, AbstractBubblePainter.BubbleSizes params, L laf) {
        XAxisConverter xConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter(null);
        ChartFormatter yFormatter = converters.getYFormatter(null);

        int index = visibleData.getVisibleItems().size() - 1;
        int barCenter = (int) PaintUtils.calculateBarCenter(xConverter, index);
        List<Pair<Double, Color>> valueColorPairs = extractValues(visibleData, xConverter, index, laf);

        List<Bubble<String>> bubbles = new ArrayList<>();
        for (int i = 0; i < valueColorPairs.size(); i++) {
            Pair<Double, Color> pair = valueColorPairs.get(i);
            double value = pair.getFirst();
            // Plots with no value at the last item get no bubble; skipping with continue keeps i
            // aligned with the plots list.
            if (Double.isNaN(value)) {
                continue;
            }
            String fullValue = yFormatter.formatValue(value).getFullValue();

            String title = plots.get(i).getPlotTitle();
            String text = title.isEmpty() ?
                    fullValue :
                    String.format(PLOT_LAST_PRICE_FORMAT, title, fullValue);
            // Example: text 40 px wide and sideGap 3 give width 46, and x = barCenter - 46 -
            // offset, so the bubble's right edge sits offset pixels left of the bar center.
            int width = fm.stringWidth(text) + 2 * params.sideGap;
            int height = calcBubbleHeight(laf.getFontSizeConverter(), fm);

            // Centered vertically on the value, e.g. coordinate 100 and height 14 give a top of
            // 93.
            int y = (int) yConverter.convertValueToCoordinate(value) - height / 2;
            int x = barCenter - width - params.offset;
            Rectangle rect = new Rectangle(x, y, width, height);
            bubbles.add(new Bubble<>(rect, text, pair.getSecond()));
        }
        return bubbles;
    }
}
