/*
 * Paints a swami study as a heat map of colored cells. Each plot key is a horizontal band one
 * value unit tall, centered on minInputValue plus the key's index. Each visible bar with a non-NaN
 * value for that key gets one cell in the band. A cell's color is blended in HSB between the min
 * and max extreme-point colors by where its value falls between the two extreme values. Those
 * extremes come from user settings or from the first visible item carrying the auto key. Drawing
 * happens only in the background pass, and fillYDataAccumulator reserves the bands' y-range.
 */
package com.fenvetro.toschart.thinkscript.painter;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ExtremePointModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

public class SwamiPainter extends ThinkscriptPainter<ThinkscriptSwamiModel> {
    private static final Logging log = Logging.getLogging(SwamiPainter.class);
    static {
        log.configureDebugEnabled(false);
    }

    public static final SwamiPainter INSTANCE = new SwamiPainter();
    /**
     * Half a value unit, so each integer input value sits in the middle of a band running from
     * value - 0.5 to value + 0.5.
     */
    private static final double RECTANGLE_CENTER_VALUE_OFFSET = 0.5;

    private SwamiPainter() {
    }

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, ThinkscriptSwamiModel model,
            VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
            ChartFormatter formatter, boolean foreground) {

        // Cells belong to the background pass only; the foreground pass draws nothing.
        if (foreground) {
            return;
        }

        // Works on a copy of the Graphics so the colors set below do not carry over to the
        // caller's graphics; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) graphics.getGraphics().create();
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        PaletteLafOwner laf = graphics.getLookAndFeel();

        ExtremePointModel minExtremePoint = model.getMinExtremePoint();
        ExtremePointModel maxExtremePoint = model.getMaxExtremePoint();

        Color minColor = extractColor(minExtremePoint.getColor(), laf);
        Color maxColor = extractColor(maxExtremePoint.getColor(), laf);
        double minPlotValue = getExtremeValue(minExtremePoint, visibleItems);
        double maxPlotValue = getExtremeValue(maxExtremePoint, visibleItems);

        int minInputValue = model.getMinInputValue();

        // Bottom edge of the first band. Example: minInputValue 3 gives the band 2.5 to 3.5 for
        // key 0 and 3.5 to 4.5 for key 1.
        int from = (int) yAxisConverter.convertValueToCoordinate(minInputValue - RECTANGLE_CENTER_VALUE_OFFSET);

        List<DoubleKey> plotKeys = model.getPlotKeys();
        for (int i = 0; i < plotKeys.size(); i++) {
            DoubleKey plotKey = plotKeys.get(i);

            double value = minInputValue + i;
            int to = (int) yAxisConverter.convertValueToCoordinate(value + RECTANGLE_CENTER_VALUE_OFFSET);

            for (int j = 0; j < visibleItems.size(); j++) {
                ChartItem item = visibleItems.get(j);

                double d = item.getValue(plotKey);
                if (!Double.isNaN(d)) {
                    int x0 = (int) xAxisConverter.convertVisibleIndexToCoordinate(j);
                    int x1 = (int) xAxisConverter.convertVisibleIndexToCoordinate(j + 1);

                    Color color = calcColor(d, minPlotValue, maxPlotValue, maxColor, minColor);
                    g2d.setColor(color);
                    // The cell spans visible index j to j + 1 horizontally and the band
                    // vertically, and the +1 on width and height makes neighbors overlap by a
                    // pixel. The height from - to + 1 is positive only when the y converter maps
                    // larger values to smaller coordinates.
                    g2d.fillRect(x0, to, x1 - x0 + 1, from - to + 1);
                }
            }

            // The top of this band becomes the bottom of the next, so stacked bands share an edge
            // with no gap.
            from = to;
        }

        g2d.dispose();
    }


    /**
     * With the auto value on, scans visible items from the first and returns the first non-NaN
     * value under the auto key. If there is none, an empty list included, it logs a warning and
     * falls back to the user value.
     */
    public static double getExtremeValue(ExtremePointModel extremePointModel, ReadOnlyList<ChartItem> items) {
        if (!extremePointModel.isUseAutoValue()) {
            return extremePointModel.getUserValue();
        }

        for (int i = 0; i < items.size(); i++) {
            ChartItem chartItem = items.get(i);

            double value = chartItem.getValue(extremePointModel.getAutoValueKey());
            if (!Double.isNaN(value)) {
                return value;
            }
        }

        log.warn("Swami auto extreme value is expected but not found, user defined value is used");
        return extremePointModel.getUserValue();
    }

    /**
     * Example: input values 1 to 5 give the y-range 0.5 to 5.5, so the outer bands fit entirely.
     */
    @Override
    public void fillYDataAccumulator(YDataAccumulator result, ThinkscriptSwamiModel model, VisibleChartData visibleData,
            TimeAxisConverter timeAxisConverter, ToschartThinkScriptLafOwner laf) {

        // add line values for draw and space
        result.add(new YData(model.getMaxInputValue() + RECTANGLE_CENTER_VALUE_OFFSET));
        result.add(new YData(model.getMinInputValue() - RECTANGLE_CENTER_VALUE_OFFSET));
    }

    private static Color extractColor(ChartColor color, PaletteLafOwner laf) {
        return color.getColor(laf.getPaletteLookAndFeel());
    }

    /**
     * The two early returns catch every value outside the open interval (min, max), equal or
     * reversed extremes included, so the division only runs with max > min and a ratio strictly
     * between 0 and 1. Example: min 0, max 10 and value 2.5 give ratio 0.25, a color a quarter of
     * the way from minColor to maxColor.
     */
    private static Color calcColor(double value, double minValue, double maxValue, Color maxColor, Color minColor) {
        if (value >= maxValue) {
            return maxColor;
        }
        if (value <= minValue) {
            return minColor;
        }
        double ratio = (value - minValue) / (maxValue - minValue);
        return calcMixedColor(maxColor, minColor, ratio);
    }

    /**
     * Calculates the mixed color depends on specified ratio between <code>color1</code> and <code>color2</code>. In this
     * case first color is on ratio 1.0 and second color is on ratio 0.0. If <code>ratio</code> was between 0 and 1,
     * resultant color will contain information about first and second colors in quota equals to <code>ratio</code> in
     * HSB palette.
     *
     * @param color1   first color
     * @param color2   second color
     * @param quotient color quotient in range 0-1 (inclusive)
     * @return mixed color
     * @throws IllegalArgumentException if the quotient is out of range
     * @see #convertColorToHSB
     */
    public static Color calcMixedColor(Color color1, Color color2, double quotient) {
        if (quotient < 0 || quotient > 1) {
            throw new IllegalArgumentException("Ratio must be between 0 and 1, inclusive");
        }
        // color2 is weighted by 1 - quotient and color1 by quotient.
        float[] data1 = convertColorToHSB(color2);
        float[] data2 = convertColorToHSB(color1);

        // When ColorUtils reports one color as gray, it takes the other's hue, so the blend
        // changes only saturation and brightness and does not sweep through unrelated hues.
        if (ColorUtils.isGray(color2)) {
            data1[0] = data2[0];
        } else if (ColorUtils.isGray(color1)) {
            data2[0] = data1[0];
        }

        float[] data = new float[data1.length];
        for (int i = 0; i < data.length; i++) {
            // Each HSB component is blended linearly, hue included, with no wrap-around; for
            // example, hues 0.9 and 0.1 at quotient 0.5 give 0.5.
            float trans = (float) (data1[i] * (1 - quotient) + data2[i] * quotient);
            data[i] = trans;
        }
        return Color.getHSBColor(data[0], data[1], data[2]);
    }

    private static float[] convertColorToHSB(Color color) {
        return Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
    }

    @Override
    public boolean isMouseOver(Point2D point, ThinkscriptSwamiModel model, VisibleChartData visibleData,
            XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter,
            ToschartThinkScriptLafOwner laf) {
        // the swami area is always treated as hovered
        return true;
    }
}
