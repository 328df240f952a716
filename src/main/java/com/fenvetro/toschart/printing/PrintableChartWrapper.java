/*
 * Renders a chart onto exactly one printed page. The origin moves to the page's imageable area and
 * drawing is clipped to it. The chart's description lines are drawn as a small header, with the
 * first line timestamped. The origin then shifts below the header, and the chart's printing view
 * is scaled uniformly to the space left and painted with printAll. Each step reads the clip bounds
 * left by the one before, so the steps must run in this order.
 */
package com.fenvetro.toschart.printing;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;

class PrintableChartWrapper implements Printable {

    /**
     * Formats the print time as short date and short time in the default locale.
     */
    private static final DateFormat DATE_FORMATTER = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

    private static final int HEADER_FONT_SIZE = 9;
    private static final int GAP_BETWEEN_LINES = 3;
    private static final int GAP_AFTER_HEADER = 5;
    /**
     * %1$s receives the first description line and %2$s the formatted print time.
     */
    private static final String TIMESTAMP_PATTERN = LocalizerHook.getString_u("toschart.printing.PrintableChartWrapper.TimestampPattern", //$NON-NLS-1$
            "%1$s printed on %2$s"); //$NON-NLS-1$

    private final PrintableChart chart;
    private final Font chartFont;

    public PrintableChartWrapper(PrintableChart chart, Font chartFont) {
        this.chart = chart;
        this.chartFont = chartFont;
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    {
        // Only page 0 exists, and the job stops asking for pages once NO_SUCH_PAGE is returned, so
        // the whole chart always goes on a single page.
        if ((pageIndex) != 0)
            return NO_SUCH_PAGE;

        Graphics2D g = (Graphics2D) graphics;

        // Clipping first leaves the clip at (0, 0, width, height) in page coordinates, which the
        // header and the later steps rely on.
        clipToPageFormat(g, pageFormat);
        applyPrintingSettings(g);
        int headerHeight = printPageHeader(g);
        translateGraphicsDown(headerHeight, g);
        JComponent printingView = chart.getPrintingView();
        scaleToFitChart(g, printingView);
        printingView.printAll(g);

        return PAGE_EXISTS;
    }

    private static void applyPrintingSettings(Graphics2D g) {
        GraphicsUtils.enableAntialiasing(g);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    private static void clipToPageFormat(Graphics2D g, PageFormat pageFormat) {
        // The imageable bounds are cast to int, so any fractional part of a point is dropped.
        Rectangle pageBounds = new Rectangle((int) pageFormat.getImageableX(),
                (int) pageFormat.getImageableY(),
                (int) pageFormat.getImageableWidth(),
                (int) pageFormat.getImageableHeight());
        g.translate(pageBounds.x, pageBounds.y);
        Rectangle clipBounds = new Rectangle(0, 0, pageBounds.width, pageBounds.height);
        g.setClip(clipBounds);
    }

    /**
     * Returns the header height in pixels, or 0 if there are no lines. For example, with font
     * height 12, descent 3 and two lines, the baselines fall at 9 and 21. y ends at 24, drops back
     * to 21, and the header height is 21 + 3 = 24.
     */
    private int printPageHeader(Graphics g) {
        String[] description = chart.getChartDescription();
        if (description.length == 0) {
            return 0;
        }

        Font originalFont = g.getFont();
        // The header uses the chart font restyled as plain at size 9.
        Font bigFont = chartFont.deriveFont(Font.PLAIN, HEADER_FONT_SIZE);
        g.setFont(bigFont);
        int fontHeight = g.getFontMetrics().getHeight();

        // The timestamped text is written back into element 0 of the array the chart returned.
        description[0] = addTimeStamp(description[0]);
        Rectangle clipBounds = g.getClipBounds();
        int y = clipBounds.y;
        for (String line : description) {
            // Moves y down to the next baseline, which is the full line height minus the descent.
            y += fontHeight - g.getFontMetrics().getDescent();
            g.drawString(line, clipBounds.x, y);
            y += GAP_BETWEEN_LINES;
        }
        // Removes the gap added after the last line, so the header ends at that line's baseline.
        y -= GAP_BETWEEN_LINES;
        int headerHeight = y + g.getFontMetrics().getDescent();
        // The caller's font is restored so the chart itself is painted with its own font.
        g.setFont(originalFont);

        return headerHeight;
    }

    private static String addTimeStamp(String text) {
        String formattedDate = DATE_FORMATTER.format(new Date(System.currentTimeMillis()));

        return String.format(TIMESTAMP_PATTERN, text, formattedDate);
    }

    private static void translateGraphicsDown(int headerHeight, Graphics2D g2) {
        int topIndent = headerHeight + GAP_AFTER_HEADER;
        // The clip here starts at (0, 0), so this moves the origin straight down by the header
        // height plus 5. Afterwards the clip reports y as minus that amount.
        g2.translate(g2.getClipBounds().x, g2.getClipBounds().y + topIndent);
    }

    private static void scaleToFitChart(Graphics2D g2, JComponent chartView) {
        Rectangle clipBounds = g2.getClipBounds();
        double xScalingCoef = (double)clipBounds.width / chartView.getWidth();
        // Because the clip y is now negative, y plus height is the page height left below the
        // header. For example, a 500x700 page with a 29-pixel top indent leaves 671. A 1000x800
        // view then gives x 0.5 and y 0.839, so it is scaled by 0.5.
        double yScalingCoef = (double)(clipBounds.y + clipBounds.height) / chartView.getHeight();
        double scalingCoef = Math.min(xScalingCoef, yScalingCoef);
        g2.transform(AffineTransform.getScaleInstance(scalingCoef, scalingCoef));
    }
}
