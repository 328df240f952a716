/*
 * Places time labels along the axis, using the widest label among all items to set the spacing. A
 * first pass formats every visible index to find that maximum width. A second pass walks the
 * indices from left to right, skips any index whose centre is too close to the previous label, and
 * stops at the first label that would cross the right edge.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.api.XAxisCalculator;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collection;

public class SimpleXAxisCalculator implements XAxisCalculator<String> {
    
    @Override
    public Collection<AxisMark<String>> calculateMarks(XAxisConverter converter, TimeAxisConverter timeAxisConverter, int itemsCount, TimeFormatter formatter,
                                               XAxisLafOwner laf, FontRenderContext frc) {

        Font font = getFont(laf);

        Collection<AxisMark<String>> result = new ArrayList<>();
        // Pixel width of the whole visible range, which is the right limit no label may cross.
        double pixelWidth = converter.convertVisibleIndexToCoordinate(itemsCount);
        double maxWidth = 0;
        for (int i = 0 ; i < itemsCount; i++) {
            String text = formatter.formatTime(timeAxisConverter.convertVisibleIndexToTime(i));
            double width = font.getStringBounds(text, frc).getWidth();
            maxWidth = Math.max(width, maxWidth);
        }
        // A label is skipped unless its centre minus half the maximum width is past leftBound, so
        // the first accepted centre must exceed maxWidth; with maxWidth 40, it must lie beyond 40.
        double leftBound = maxWidth / 2d;
        for (int i = 0; i < itemsCount; i++) {
            double center = converter.convertVisibleIndexToCoordinate(i + 0.5);
            if (leftBound >= center - (maxWidth / 2d)) {
                continue;
            }

            String text = formatter.formatTime(timeAxisConverter.convertVisibleIndexToTime(i));
            double width = font.getStringBounds(text, frc).getWidth();
            if (center + (width / 2d) > pixelWidth)
                break;

            result.add(new AxisMark<>((int)center, text));
            // After a label at centre c, the next one needs a centre beyond c + max(1.5*maxWidth,
            // 20) + maxWidth/2; with maxWidth 40, that is c + 80.
            leftBound = center + Math.max(1.5d * maxWidth, 20);
        }

        return result;
    }

    protected Font getFont(XAxisLafOwner laf) {
        return laf.getFontLookAndFeel().getFont();
    }
}
