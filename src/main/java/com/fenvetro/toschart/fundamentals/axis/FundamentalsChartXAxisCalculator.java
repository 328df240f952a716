/*
 * Places time labels under a fundamentals chart's x axis: one for the first visible item and, when
 * there is room, one for the last. Each label is the time formatter's text for a visible index's
 * time, measured in the look-and-feel font with the given render context. The first label is
 * offset by half its width to the right of its bar center, and the last label by half its width to
 * the left.
 */
package com.fenvetro.toschart.fundamentals.axis;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.api.XAxisCalculator;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FundamentalsChartXAxisCalculator implements XAxisCalculator<String> {
    /**
     * The free width left after the first label must exceed 1.2 times the last label's width
     * before the last mark is added.
     */
    private static final double MARKS_INTERVAL_COEFFICIENT = 1.2;

    @Override
    public Collection<AxisMark<String>> calculateMarks(
            XAxisConverter converter,
            TimeAxisConverter timeAxisConverter,
            int itemsCount,
            TimeFormatter formatter,
            XAxisLafOwner laf,
            FontRenderContext frc
    ) {
        // No items gives no marks, and a single item gives only the first mark.
        if (itemsCount == 0) {
            return Collections.emptyList();
        }
        Collection<AxisMark<String>> result = new ArrayList<>();
        String text = formatter.formatTime(timeAxisConverter.convertVisibleIndexToTime(0));
        Font font = laf.getFontLookAndFeel().getFont();
        double firstMarkWidth = font.getStringBounds(text, frc).getWidth();
        // Example: bar center 10 and label width 40 give coordinate 30; the int cast truncates any
        // fraction.
        int coordinate = (int)(PaintUtils.calculateBarCenter(converter, 0) + firstMarkWidth / 2);
        AxisMark<String> firstMark = new AxisMark<>(coordinate, text);
        result.add(firstMark);

        if (itemsCount > 1) {
            int lastIndex = itemsCount - 1;
            text = formatter.formatTime(timeAxisConverter.convertVisibleIndexToTime(lastIndex));
            double lastMarkWidth = font.getStringBounds(text, frc).getWidth();
            double pixelWidth = converter.convertVisibleIndexToCoordinate(itemsCount);
            // Example: pixelWidth 200, first width 40 and last width 50 give 160 > 60, so the mark
            // is added; with pixelWidth 90 it is dropped.
            if (pixelWidth - firstMarkWidth > lastMarkWidth * MARKS_INTERVAL_COEFFICIENT) {
                coordinate = (int)(PaintUtils.calculateBarCenter(converter, lastIndex) - lastMarkWidth / 2);
                result.add(new AxisMark<>(coordinate, text));
            }
        }
        return result;
    }
}
