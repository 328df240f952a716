/*
 * Draws the fiscal-quarter label centered in a strip along the top of the chart and the release
 * date centered in a strip along the bottom, and tests whether a crosshair point lies in either
 * strip. Each public paint or highlight method reads its value from the visible data's common
 * values, formats it, and passes it to a shared path that copies the graphics, sets font and
 * antialiasing, picks a color and draws the centered string. Strip heights and baselines are in
 * font-size units, which the look and feel's converter turns into pixels, so the layout scales
 * with the font.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.laf.FitAllChartLookAndFeel;
import com.fenvetro.toschart.earnings.fitallchart.model.DataKeys;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NonNls;

public class TimeAndQuarterPainter {
    private static final String DATE_FORMAT = LocalizerHook.getString_u(
            "toschart.earnings.fitallchart.painter.TimeAndQuarterPainter.DateFormat", "MMM dd");
    private static final String QUARTER_FORMAT = LocalizerHook.getString_u(
            "toschart.earnings.fitallchart.painter.TimeAndQuarterPainter.QuarterFormat", "FQ%d %02d");
    /**
     * Built once from the localized pattern; with the default pattern a release time prints as
     * abbreviated month and two-digit day.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat(DATE_FORMAT);
    /**
     * Height of each label strip in font-size units; the top strip runs from 0 down to this height
     * and the bottom strip ends at the chart's bottom edge.
     */
    private static final float TEXT_BLOCK_SIZE = 2.7f;
    /**
     * Baseline of the top text measured from the top edge, so it sits 1.85 units into the 2.7-unit
     * top strip.
     */
    private static final float OFFSET_TO_DRAW_TOP_TEXT = 1.85f;
    /**
     * Baseline of the bottom text measured up from the bottom edge; 2.7 minus 0.85 also puts it
     * 1.85 units below the bottom strip's top, so both labels sit at the same place in their
     * strips.
     */
    private static final float OFFSET_TO_DRAW_BOTTOM_TEXT = 0.85f;

    @NonNls
    private static final String EXCEPTION_MESSAGE = "Position may be TOP or BOTTOM";

    private TimeAndQuarterPainter() {
    }

    /**
     * Paints the fiscal quarter of the specified {@code visibleData} to the specified
     * {@code chartGraphics}. See {@link DataKeys#QUARTER}.
     *
     * @param chartGraphics chart graphics
     * @param visibleData   visible chart data
     */
    public static void paintQuarter(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
                                    VisibleChartData visibleData) {
        // The plain label is drawn in the look and feel's background color; only highlighting
        // switches to the foreground color.
        paintString(chartGraphics, Position.TOP, formatQuarter(extractQuarter(visibleData)));
    }

    /**
     * Highlights the quarter area and paints the quarter over it.
     *
     * @param chartGraphics  chart graphics
     * @param visibleData    visible data
     * @param crosshairPoint crosshairPoint
     */
    public static void highlightQuarter(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
                                        VisibleChartData visibleData,
                                        CrosshairPoint crosshairPoint) {
        highlightString(chartGraphics, crosshairPoint, Position.TOP, formatQuarter(extractQuarter(visibleData)));
    }

    /**
     * Paints the release time of the specified {@code visibleData} to the specified
     * {@code chartGraphics}.
     * <p/>
     * NB the method expects the time in milliseconds in the epoch time scale. See {@link DataKeys#RELEASE_TIME}.
     *
     * @param chartGraphics chart graphics
     * @param visibleData   visible chart data
     */
    public static void paintTime(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
                                 VisibleChartData visibleData) {
        // A release time of zero or less formats to an empty string, so nothing visible is drawn.
        paintString(chartGraphics, Position.BOTTOM, formatTime(extractTime(visibleData)));
    }

    /**
     * Highlights the time area and paints the time over it.
     *
     * @param chartGraphics  chart graphics
     * @param visibleData    visible data
     * @param crosshairPoint crosshair point
     */
    public static void highlightTime(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
                                     VisibleChartData visibleData,
                                     CrosshairPoint crosshairPoint) {
        highlightString(chartGraphics, crosshairPoint, Position.BOTTOM, formatTime(extractTime(visibleData)));
    }

    /**
     * Checks if the mouse is on the time area.
     *
     * @param crosshairPoint        crosshair point
     * @param height                chart height
     * @param fontSizeConverter     font convertor
     * @return true if the mouse is on the time area
     */
    public static boolean mouseOnTime(Point crosshairPoint, int height,
                                      FontSizeConverter fontSizeConverter) {
        // The strip height is recomputed from the converter on every call, so hit testing follows
        // font-size changes.
        int blockHeight = fontSizeConverter.convertFontSizeToPixels(TEXT_BLOCK_SIZE);
        int y = crosshairPoint.y;
        // Example: with a 27-pixel block and a height of 300, any y from 273 downward counts as on
        // the time strip.
        return y >= height - blockHeight;
    }

    /**
     * Checks if the mouse is on the quarter area.
     *
     * @param crosshairPoint        crosshair point
     * @param fontSizeConverter     font convertor
     * @return true if the mouse is on the quarter area
     */
    public static boolean mouseOnQuarter(Point crosshairPoint,
                                         FontSizeConverter fontSizeConverter) {
        int blockHeight = fontSizeConverter.convertFontSizeToPixels(TEXT_BLOCK_SIZE);
        int y = crosshairPoint.y;
        // Only the top strip counts, from y 0 through blockHeight inclusive, mirroring the
        // inclusive test for the bottom strip.
        return y <= blockHeight;
    }

    private static void paintString(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
                                    Position position, String text) {
        // Drawing on a copy keeps the color and font set here out of the caller's graphics; the
        // copy is disposed once the text is drawn.
        Graphics2D g2 = createGraphics(chartGraphics);
        g2.setColor(chartGraphics.getLookAndFeel().getTimeAndQuarterBgColor());
        paint(chartGraphics, g2, text, position);
        g2.dispose();
    }

    private static void highlightString(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
                                        CrosshairPoint crosshairPoint, Position position, String text) {
        // Any other crosshair location leaves the strip untouched rather than highlighting it.
        if (!crosshairPoint.getLocation().equals(CrosshairPoint.Location.IN_OTHER_SUBGRAPH) &&
                !crosshairPoint.getLocation().equals(CrosshairPoint.Location.IN_CURRENT_SUBGRAPH)) {
            return;
        }
        Graphics2D g2 = createGraphics(chartGraphics);
        // The fill must come before the text, otherwise it would cover the label.
        fill(chartGraphics, g2, position, crosshairPoint);
        g2.setColor(chartGraphics.getLookAndFeel().getTimeAndQuarterFgColor());
        paint(chartGraphics, g2, text, position);
        g2.dispose();
    }

    private static void fill(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics, Graphics2D g2,
                             Position position, CrosshairPoint point) {
        g2.setColor(chartGraphics.getLookAndFeel().getHighlightSubgraphLaf().getHighlightColor());
        // The strip spans the full chart width and one block of height, starting at 0 for TOP or
        // at height minus the block for BOTTOM.
        Rectangle rect = new Rectangle(0, calculateRectY(chartGraphics, position), chartGraphics.getWidth(),
                chartGraphics.getLookAndFeel().getFontSizeConverter().convertFontSizeToPixels(TEXT_BLOCK_SIZE));
        // Filled only when the crosshair is in this subgraph and inside the strip itself; in
        // another subgraph the text is still redrawn in the foreground color but without a fill.
        if (point.getLocation().equals(CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) && rect.contains(point.toPoint())) {
            g2.fill(rect);
        }
    }

    private static void paint(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics, Graphics2D g2,
                              String text, Position position) {
        int textWidth = g2.getFontMetrics().stringWidth(text);
        // Centers the text horizontally; integer division drops the half pixel, so width 301 and
        // text width 100 give x 100.
        int x = (chartGraphics.getWidth() - textWidth) / 2;
        // This y is the text baseline, which is what drawString positions, not the top of the
        // glyphs.
        int y = calculateY(position, chartGraphics);
        g2.drawString(text, x, y);
    }

    private static int calculateY(Position position, ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics) {
        FontSizeConverter converter = chartGraphics.getLookAndFeel().getFontSizeConverter();
        switch (position) {
            case TOP:
                return converter.convertFontSizeToPixels(OFFSET_TO_DRAW_TOP_TEXT);
            case BOTTOM:
                return chartGraphics.getHeight() - converter.convertFontSizeToPixels(OFFSET_TO_DRAW_BOTTOM_TEXT);
            default:
                // Reached only if Position holds a value neither case handles.
                throw new IllegalStateException(EXCEPTION_MESSAGE);
        }
    }

    private static int calculateRectY(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics, Position position) {
        FontSizeConverter converter = chartGraphics.getLookAndFeel().getFontSizeConverter();
        switch (position) {
            case TOP:
                return 0;
            case BOTTOM:
                return chartGraphics.getHeight() - converter.convertFontSizeToPixels(TEXT_BLOCK_SIZE);
            default:
                throw new IllegalStateException(EXCEPTION_MESSAGE);
        }
    }

    private static EarningsQuarter extractQuarter(VisibleChartData visibleData) {
        return visibleData.<EarningsQuarter>getCommonValue(DataKeys.QUARTER);
    }

    private static long extractTime(VisibleChartData visibleData) {
        // The stored common value is unboxed to a primitive long here.
        return visibleData.getCommonValue(DataKeys.RELEASE_TIME);
    }

    private static String formatQuarter(EarningsQuarter quarter) {
        // Only the last two digits of the year are printed, zero-padded: quarter 3 of year 2005
        // gives FQ3 05 with the default pattern.
        return String.format(
                QUARTER_FORMAT, quarter.getQuarter(), quarter.getYear() % 100
        );
    }

    private static String formatTime(long time) {
        // A non-positive time is treated as having no release date.
        if (time <= 0) {
            return "";
        }
        return FORMATTER.format(time);
    }

    private static Graphics2D createGraphics(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics) {
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        // Every label uses the look and feel's font, so the width measured in paint matches the
        // text that is drawn.
        Font font = chartGraphics.getLookAndFeel().getFontLookAndFeel().getFont();
        g2.setFont(font);
        GraphicsUtils.enableAntialiasing(g2);
        return g2;
    }

    /**
     * Selects which strip and baseline calculateY and calculateRectY return.
     */
    private enum Position {
        TOP, BOTTOM
    }
}
