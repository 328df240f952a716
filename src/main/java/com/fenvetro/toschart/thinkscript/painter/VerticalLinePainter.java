/*
 * Draws a vertical line at each visible item that holds a vertical-line model under the given key.
 * The line spans the full pixel height of the y axis and uses the model's color and stroke, with
 * the model's optional text written bottom-to-top beside its lower end. Drawing happens only in
 * the background pass, and it uses a copy of the graphics context that is disposed afterwards.
 */
package com.fenvetro.toschart.thinkscript.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ChartVerticalLineModel;

import java.awt.Color;
import java.awt.Graphics2D;

public class VerticalLinePainter extends ThinkscriptPainter<ItemObjectKey<ChartVerticalLineModel>> {

    public static final VerticalLinePainter INSTANCE = new VerticalLinePainter();

    /**
     * Private constructor, so INSTANCE is the only instance.
     */
    private VerticalLinePainter() {
    }

    /**
     * Pixel offsets for the text: how far left of the line and how far above the bottom edge it
     * starts.
     */
    private final static int RIGHT_TEXT_GAP = 3;
    private final static int BOTTOM_TEXT_GAP = 10;

    /**
     * Rotating by minus a quarter turn around (x, y) makes the string run upward from that point
     * with its glyphs to the left of the baseline, and the opposite rotation afterwards restores
     * the transform for the next line; null text draws nothing.
     */
    private static void paintText(Graphics2D g, String text, int x, int y) {
        if (text == null) {
            return;
        }
        // Example: a line at x 200 on a 400-pixel-high axis gets its text anchored at (197, 390),
        // so the text rises from 10 pixels above the bottom, just left of the line.
        y -= BOTTOM_TEXT_GAP;
        x -= RIGHT_TEXT_GAP;
        g.rotate(-Math.PI / 2, x, y);
        g.drawString(text, x, y);
        g.rotate(Math.PI / 2, x, y);
    }

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics,
                         ItemObjectKey<ChartVerticalLineModel> key, VisibleChartData chartData,
                         XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                         ChartFormatter formatter, boolean foreground) {
        // Vertical lines are drawn only in the background pass; the foreground pass returns at
        // once.
        if (foreground) {
            return;
        }
        Graphics2D g = (Graphics2D)graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g);
        g.setFont(graphics.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont());
        PaletteLookAndFeel paletteLaf = graphics.getLookAndFeel().getPaletteLookAndFeel();
        // Every line runs from the top (0) to the bottom of the y axis area, and the bottom is
        // also where the text is anchored.
        int y = yAxisConverter.getPixelHeight();

        for (int i = 0; i < chartData.size(); i++) {
            ChartItem chartItem = chartData.getVisibleItems().get(i);
            ChartVerticalLineModel verticalLineModel = chartItem.getValue(key);
            if (verticalLineModel == null) {
                continue;
            }
            ChartColor chartColor = verticalLineModel.getColor();
            Color color = chartColor.getColor(paletteLaf);
            g.setColor(color);
            // Color and stroke are set for each item because each model can carry its own.
            g.setStroke(verticalLineModel.getStroke());
            int x = (int)xAxisConverter.convertVisibleIndexToCoordinate(i);
            g.drawLine(x, 0, x, y);

            paintText(g, verticalLineModel.getText(), x, y);
        }
        g.dispose();
    }
}
