/*
 * Draws a round marker at each visible item that carries a PdcValue, centered on the bar's x and
 * on the y of the plot's value. When enabled, it also draws a small colored triangle inside the
 * marker showing the value's UP or DOWN state. The markers are painted on a private copy of the
 * chart's Graphics2D. That copy is moved to each marker's center with translate and moved back
 * afterward, so every shape is built around the origin. The two triangles are built once by
 * createTriangle and shared by every instance.
 */
package com.fenvetro.toschart.productcurve.mixin.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

/**
 * Paints dots on the plot
 */
public class CurrentCurveDotsPainter extends BaseDataSequencePainter<Color, PdcLookAndFeel, PdcPlotModel> {

    /**
     * Diameter in pixels of each marker; half of it, 7, is the offset that centers the 14-pixel
     * oval on the item's point.
     */
    public static final int STATE_MARK_SIZE = 14;

    /**
     * Up-triangle colors: the first is used on a dark chart background, the second on a light one.
     */
    private static final Color UP_TICK_DARK = new Color(0xde00);
    private static final Color UP_TICK_LIGHT = new Color(0xb100);

    /**
     * Down-triangle colors, picked by the same dark/light test as the up colors.
     */
    private static final Color DOWN_TICK_DARK = new Color(0xff0000);
    private static final Color DOWN_TICK_LIGHT = new Color(0xff0000);

    /**
     * Built with a radius of 3, which gives the integer vertices traced in createTriangle.
     */
    private static final Polygon TRIANGLE_DOWN = createTriangle(3, false);
    private static final Polygon TRIANGLE_UP = createTriangle(3, true);

    /**
     * When false, only the oval is drawn and the item's state is ignored.
     */
    private final boolean highlightTicks;

    public CurrentCurveDotsPainter(boolean highlightTicks) {
        super(SimpleColorConverter.converter());
        this.highlightTicks = highlightTicks;
    }

    @Override
    public void paintBackground(ChartGraphics<? extends PdcLookAndFeel> graphics, PdcPlotModel model,
            VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter) {
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        ItemObjectKey<PdcValue> pdcValuesKey = model.getPdcValuesKey();
        DoubleKey priceKey = model.getValuesKey();

        PdcLookAndFeel laf = graphics.getLookAndFeel();
        // Drawing goes to a copy so that the translations, stroke and antialiasing set here do not
        // carry over to the caller's graphics; the copy is disposed after the loop.
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setStroke(model.getPaintingSettings().getStroke(false));

        // The chart background decides both the oval fill and which triangle color is used.
        boolean dark = ColorUtils.isColorDark(laf.getBackgroundLookAndFeel().getBackgroundColor());
        Color bg = dark ? Color.BLACK : Color.WHITE;

        for (int i = 0; i < visibleItems.size(); i++) {
            PdcValue value = visibleItems.get(i).getValue(pdcValuesKey);
            if (value == null) {
                continue;
            }
            // x comes from the item's position i in the visible list, and y from its value under
            // the plot's values key.
            double y = yAxisConverter.convertValueToCoordinate(visibleItems.get(i).getValue(priceKey));
            double x = PaintUtils.calculateBarCenter(xAxisConverter, i);

            // Moving the origin to the item's point lets every shape below use fixed coordinates
            // around zero.
            g2.translate(x, y);

            int r = STATE_MARK_SIZE / 2;
            // Filling with the plain background color first gives the marker an opaque interior
            // over whatever was painted beneath it; the outline is then drawn in the plot color.
            g2.setColor(bg);
            g2.fillOval(-r, -r, STATE_MARK_SIZE, STATE_MARK_SIZE);

            g2.setColor(model.getPaintingSettings().getColor());
            g2.drawOval(-r, -r, STATE_MARK_SIZE, STATE_MARK_SIZE);
            if (highlightTicks) {
                switch (value.getState()) {
                    case UP:
                        // The up triangle spans y from -3 to 1, so shifting it down one pixel
                        // centers it at -2..2 inside the oval; the shift is undone right after.
                        g2.translate(0, 1);
                        g2.setColor(dark ? UP_TICK_DARK : UP_TICK_LIGHT);
                        g2.fillPolygon(TRIANGLE_UP);
                        g2.drawPolygon(TRIANGLE_UP);
                        g2.translate(0, -1);
                        break;
                    case DOWN:
                        // The down triangle spans y from -1 to 3, so shifting it up one pixel
                        // centers it at -2..2; states other than UP and DOWN draw no triangle.
                        g2.translate(0, -1);
                        g2.setColor(dark ? DOWN_TICK_DARK : DOWN_TICK_LIGHT);
                        g2.fillPolygon(TRIANGLE_DOWN);
                        g2.drawPolygon(TRIANGLE_DOWN);
                        g2.translate(0, 1);
                        break;
                }
            }
            // Undoing the translation is required because the same copy is reused for the next
            // item.
            g2.translate(-x, -y);
        }

        g2.dispose();
    }

    /**
     * With r = 3, the cosines of 7pi/6 and 11pi/6 give about -2.6 and 2.6, which the int casts
     * truncate to -2 and 2. The base y of 3 * sin(7pi/6) = -1.5 truncates to -1. So the up
     * triangle is (0,-3), (-2,1), (2,1), with its apex toward the top of the screen, and the down
     * triangle is its mirror (0,3), (-2,-1), (2,-1).
     */
    private static Polygon createTriangle(double r, boolean isUp) {
        double angleUp = 7 * Math.PI / 6;
        double angleLeft = 11 * Math.PI / 6;
        if (isUp) {
            return new Polygon(
                    new int[]{0, (int) (r * Math.cos(angleUp)), (int) (r * Math.cos(angleLeft))},
                    new int[]{-(int) r, -(int) (r * Math.sin(angleUp)), -(int) (r * Math.sin(angleUp))},
                    3);
        } else {
            return new Polygon(
                    new int[]{0, (int) (r * Math.cos(angleUp)), (int) (r * Math.cos(angleLeft))},
                    new int[]{(int) r, (int) (r * Math.sin(angleUp)), (int) (r * Math.sin(angleUp))},
                    3);
        }
    }
}
