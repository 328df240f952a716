/*
 * Paints a dashed background grid with one vertical line per column start and five horizontal
 * lines spread evenly from the maxY pixel to the minY pixel. Antialiasing is switched off while
 * painting and the previous hint is restored afterwards.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;

class VisualEditorGrid implements Paintable {
    private static final int HORIZONTAL_LINES_COUNT = 5;
    /**
     * Dash pattern of 1 pixel drawn and 5 pixels skipped.
     */
    private static final Stroke DASH_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10, new float[]{1, 5}, 0);
    private final int verticalLinesCount;

    VisualEditorGrid(int patternItemsCount) {
        // For n items this draws n+2 vertical lines, matching the n+2 column starts that
        // SimpleXAxisConverter builds.
        this.verticalLinesCount = patternItemsCount + 2;
    }

    @Override
    public int getPriority(PatternWizardStyles styles) {
        return GRID;
    }

    @Override
    public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner,
                      PatternWizardStyles styles) {

        // The hint is restored at the end because g2 is shared with the other paintables drawn in
        // the same pass.
        final Object oldAntialiasingValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        XAxisConverter xConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter();

        g2.setStroke(DASH_STROKE);
        g2.setColor(lafOwner.getPatternWizardLaf().getGridColor());

        paintVerticalLines(g2, xConverter, yConverter);

        paintHorizontalLines(g2, xConverter, yConverter);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasingValue);
    }

    private void paintVerticalLines(Graphics2D g2, XAxisConverter xConverter, YAxisConverter yConverter) {
        int height = yConverter.getHeight();
        for (int i = 0; i < this.verticalLinesCount; i++) {
            int x = xConverter.columnStartToPixel(i);
            g2.drawLine(
                    x,
                    0,
                    x,
                    height
            );
        }
    }

    private static void paintHorizontalLines(Graphics2D g2, XAxisConverter xConverter, YAxisConverter yConverter) {
        int horizontalLinesStart = yConverter.valueToPixel(yConverter.getMaxY());
        int horizontalLinesFinish = yConverter.valueToPixel(yConverter.getMinY());
        int horizontalLinesSpan = horizontalLinesFinish - horizontalLinesStart;
        // Integer division can leave the last line slightly above the minY pixel, e.g. span 103
        // gives step 25 and lines at offsets 0 to 100.
        int horizontalLinesStep = horizontalLinesSpan / (HORIZONTAL_LINES_COUNT - 1);
        // Horizontal lines run from pixel 0 to the x converter's width.
        int width = xConverter.getWidth();
        for (int y = horizontalLinesStart, i = 0; i < HORIZONTAL_LINES_COUNT; i++, y += horizontalLinesStep) {
            g2.drawLine(
                    0,
                    y,
                    width,
                    y
            );
        }
    }
}
