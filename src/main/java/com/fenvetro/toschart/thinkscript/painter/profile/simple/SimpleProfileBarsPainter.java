/*
 * Draws each item of a simple profile as a horizontal bar, optionally labeled with the item's
 * text. A bar's length in visible indices is the item's value times the profile's original item
 * count. Bars grow rightward from from. When reversed, the anchor moves right by that count and
 * bars grow leftward from it. The point-of-control item is skipped when it has a POC color.
 * isMouseOverProfile checks the overall box first and then each bar's rectangle.
 */
package com.fenvetro.toschart.thinkscript.painter.profile.simple;

import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfilePainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Paints simple profiles as horizontal bars, optionally with text.
 */
public class SimpleProfileBarsPainter<V extends SimpleChartProfileValue> extends ProfilePainter<V, ProfileModel<V>> {

    /**
     * When true, bars end at the anchor and extend to the left.
     */
    private final boolean reversed;
    private final boolean paintText;
    /**
     * Opacity passed to createTransparentColor for the bar fill.
     */
    private final int barsOpacity;

    private static final int DEFAULT_OPACITY = 100;

    public SimpleProfileBarsPainter() {
        // Left-to-right bars with text, at the default bar opacity of 100.
        this(false, true, DEFAULT_OPACITY);
    }

    public SimpleProfileBarsPainter(boolean reversed, boolean paintText, int barsOpacity) {
        this.reversed = reversed;
        this.paintText = paintText;
        this.barsOpacity = barsOpacity;
    }

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> chartGraphics, int from, V profileValue, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter, boolean foreground) {
        // A profile without a color is not painted at all.
        if (profileValue.getColor() == null)
            return;
        final Graphics baseGraphics = chartGraphics.getGraphics();
        // The bars and text copies are both created from the same base graphics and are disposed
        // at the end of the method.
        final Graphics2D bars = (Graphics2D) baseGraphics.create();
        ToschartThinkScriptLafOwner laf = chartGraphics.getLookAndFeel();
        bars.setComposite(calculateComposite(profileValue.getOpacity(), DEFAULT_OPACITY_COEFF, foreground));
        Color color = profileValue.getColor().getColor(laf.getPaletteLookAndFeel());
        bars.setPaint(createTransparentColor(color, barsOpacity));

        final Graphics2D text = (Graphics2D) baseGraphics.create();
        text.setFont(laf.getFontLookAndFeel().getFont());
        text.setPaint(getColorForText(profileValue, color));
        FontMetrics textMetrics = text.getFontMetrics();
        // Number of visible indices that a value of 1 spans; never below 1.
        int delta = calculateDelta(profileValue);

        if (reversed) {
            // Moves the anchor to the right edge, so reversed bars end there.
            from += delta;
        }
        int startX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from);
        for (int i = 0; i < profileValue.getProfileItemsCount(); i++) {
            // The POC row is left out only when a POC color is set.
            if (i == profileValue.getPocIndex() && profileValue.getPocColor() != null) {
                continue;
            }
            double value = profileValue.getValue(i);
            // E.g. with from 10, delta 20 and value 0.5, the bar ends at index 20. When reversed,
            // from becomes 30, endX falls at index 40, and the rectangle is drawn from index 20 to
            // 30.
            int endX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from + delta * value);
            int endY = (int) calculateBottomY(profileValue, yAxisConverter, i);
            int startY = (int) calculateTopY(profileValue, yAxisConverter, i);
            // A zero-height row gets one pixel.
            endY = startY == endY ? endY + 1 : endY;
            int diffY = endY - startY;
            int diffX = endX - startX;
            // A zero-length bar, for example value 0, still fills a one-pixel-wide strip.
            diffX = diffX == 0 ? 1 : diffX;
            bars.fillRect(reversed ? startX-diffX : startX, startY, diffX, diffY);
            if (paintText) {
                String str = profileValue.getText(i, formatter);
                int height = textMetrics.getHeight();
                // Text is drawn only when it fits strictly inside the bar in both height and
                // width.
                if (height < diffY && textMetrics.stringWidth(str) < diffX) {
                    text.drawString(str, (reversed ? startX - diffX : startX) + 2, (startY + endY + height) / 2);
                }
            }
        }
        bars.dispose();
        text.dispose();
    }

    private static Color getColorForText(SimpleChartProfileValue chartProfile, Color color) {
        return chartProfile.getOpacity() > 70 ? ColorUtils.getContrastMonochromeTextColor(color) : color;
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
        int delta = calculateDelta(profileValue);

        double minX = xAxisConverter.convertVisibleIndexToCoordinate(from);
        // Points outside from..from+delta in visible indices are rejected.
        double maxX = xAxisConverter.convertVisibleIndexToCoordinate(from + delta);
        if (point.getX() < minX || point.getX() > maxX) {
            return false;
        }

        for (int i = 0; i < profileValue.getProfileItemsCount(); i++) {
            // Bar width in visible indices, scaled the same way as in paint.
            double width = delta * profileValue.getValue(i);
            // When reversed, each bar ends at from + delta and starts width earlier; otherwise it
            // starts at from.
            double end = reversed?from + delta:from + width;
            double endX = xAxisConverter.convertVisibleIndexToCoordinate(end);

            double start = reversed ? end - width : from;
            double startX = xAxisConverter.convertVisibleIndexToCoordinate(start);
            double endY = calculateBottomY(profileValue, yAxisConverter, i);
            double startY = calculateTopY(profileValue, yAxisConverter, i);

            if (point.getX() >= startX && point.getX() <= endX) {
                if (point.getY() >= startY && point.getY() <= endY) {
                    return true;
                }
            }
        }
        return false;
    }

    private int calculateDelta(V profileValue) {
        // A count of zero is treated as 1, so bar lengths and the hit area keep a nonzero scale.
        int delta = profileValue.getOriginalItemsCount();
        delta = delta == 0 ? 1 : delta;
        return delta;
    }
}
