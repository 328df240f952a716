/*
 * Draws dashed vertical lines across the plot height at visible bars that carry a day-end,
 * year-end or third-Friday value, for each kind the MarkingModel enables. paint walks the visible
 * items and reads each key's string from the item. It picks the stroke and the look-and-feel
 * color, converts the visible index to an x pixel and calls drawLineWithLabel. Year and
 * third-Friday strings become rotated labels near the bottom, while day-end lines get no label.
 * All drawing goes through a copy of the graphics that is disposed at the end.
 */
package com.fenvetro.toschart.markinglines.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.markinglines.api.MarkingKey;
import com.fenvetro.toschart.markinglines.laf.MarkingLafOwner;
import com.fenvetro.toschart.markinglines.model.MarkingModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 Executes the paint method on the graphics with the given lines:
 - new day lines,
 - new year lines,
 - option expires lines.
 Lines are read from {@link ChartItem.getValue} using {@link MarkingKey}.
 Use {@link MarkingModel} to specify if they should be shown.
 */
public class MarkingLinesPainter implements BackgroundPainter<MarkingLafOwner> {
    /**
     * Dash of 8 on and 4 off, starting 2 units into the pattern; day and year lines share it and
     * differ only by color.
     */
    private static final Stroke DAY_AND_YEAR_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 10.0f, new float[]{8f, 4f}, 2f);
    /**
     * A longer 15.1/6.1 dash starting at phase 0 sets third-Friday lines apart from day and year
     * lines.
     */
    private static final Stroke THIRD_FRIDAY_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 10.0f, new float[]{15.1f, 6.1f}, 0f);
    private static final int GAP_FROM_LINE_TO_LABEL = 3;
    private static final int BOTTOM_OFFSET = 20;

    private final MarkingModel model;
    private final XAxisConverter xConverter;
    private final YAxisConverter yConverter;

    public MarkingLinesPainter(ConvertersAndFormatters converters, MarkingModel model) {
        this.xConverter = converters.getXConverter();
        // Only the pixel height of this converter is used, to size the vertical lines.
        this.yConverter = converters.getYConverter(null);
        this.model = model;
    }

    private static Graphics2D createGraphics(ChartGraphics<? extends MarkingLafOwner> chartGraphics) {
        // A copy is used so that the stroke, color, font and rotations set here do not leak into
        // the caller's graphics.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setFont(chartGraphics.getLookAndFeel().getFontLookAndFeel().getFont());
        return g2;
    }

    private static void drawLineWithLabel(Graphics2D g2, String label, int height, int x) {
        g2.drawLine(x, 0, x, height);
        // A null or empty label skips the text, which is how day-end lines, passed "", stay
        // unlabeled.
        if (label != null && !label.isEmpty()) {
            // The label anchor sits BOTTOM_OFFSET pixels above the bottom; for example, a height
            // of 300 gives y = 280.
            int y = height - BOTTOM_OFFSET;
            // Rotating by -90° about (x, y) makes the text run upward from the anchor, and y - 3
            // in the rotated frame places the baseline 3 pixels left of the line.
            g2.rotate(-Math.PI / 2, x, y);
            g2.drawString(label, x, y - GAP_FROM_LINE_TO_LABEL);
            // Undoes the rotation so the next line is drawn in the unrotated frame.
            g2.rotate(Math.PI / 2, x, y);
        }
    }

    @Override
    public void paint(ChartGraphics<? extends MarkingLafOwner> chartGraphics, VisibleChartData visibleData) {
        boolean showDayEnd = model.isShowDayEnd();
        boolean showYearEnd = model.isShowYearEnd();
        boolean showThirdFriday = model.isShowThirdFriday();
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        Graphics2D g2 = createGraphics(chartGraphics);
        // pixel height to draw vertical lines
        int height = yConverter.getPixelHeight();
        // i is the visible index that convertVisibleIndexToCoordinate expects. One bar can get
        // several lines at the same x, drawn in the order day, year, third Friday.
        for (int i = 0; i < visibleItems.size(); i++) {
            if (showDayEnd) {
                String nextDayEnd = visibleItems.get(i).getValue(MarkingKey.DAY_END.getKey());
                if (nextDayEnd != null) {
                    g2.setStroke(DAY_AND_YEAR_STROKE);
                    g2.setColor(chartGraphics.getLookAndFeel().getMarkingLaf().getDayEndLineColor());
                    // The cast truncates the fractional coordinate to a whole pixel.
                    int x = (int) xConverter.convertVisibleIndexToCoordinate(i);
                    drawLineWithLabel(g2, "", height, x);
                }
            }
            if (showYearEnd) {
                String year = visibleItems.get(i).getValue(MarkingKey.YEAR_END.getKey());
                if (year != null) {
                    g2.setStroke(DAY_AND_YEAR_STROKE);
                    g2.setColor(chartGraphics.getLookAndFeel().getMarkingLaf().getYearEndLineColor());
                    int x = (int) xConverter.convertVisibleIndexToCoordinate(i);
                    drawLineWithLabel(g2, year, height, x);
                }
            }
            if (showThirdFriday) {
                String thirdFriday = visibleItems.get(i).getValue(MarkingKey.THIRD_FRIDAY.getKey());
                if (thirdFriday != null) {
                    g2.setStroke(THIRD_FRIDAY_STROKE);
                    g2.setColor(chartGraphics.getLookAndFeel().getMarkingLaf().getThirdFridayLineColor());
                    int x = (int) xConverter.convertVisibleIndexToCoordinate(i);
                    drawLineWithLabel(g2, thirdFriday, height, x);
                }
            }
        }
        // Releases the copied graphics; the caller's graphics keep their original state.
        g2.dispose();
    }
}
