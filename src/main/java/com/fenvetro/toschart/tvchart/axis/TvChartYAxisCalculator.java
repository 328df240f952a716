/*
 * Builds price labels from the top of the Y axis downward. The visible price range is measured
 * inside a half-font-height margin at top and bottom. A rounded step is derived from markNumber,
 * and labels start at the top price rounded down and step down by that amount. A stepped label is
 * kept only if it sits at least one font height from the previous kept label. A label at the
 * minimum price is always appended last.
 */
package com.fenvetro.toschart.tvchart.axis;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.yaxis.DefaultYAxisCalculator;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * implementation for calculating of  Y axes marks with min,max and intermediate display values
 *
 * Unlike {@link com.fenvetro.toschart.yaxis.DefaultYAxisCalculator}, this implementation takes into account
 * markNumber, the number of marks needed, and tries to show scale according to it
 *
 */

public class TvChartYAxisCalculator extends DefaultYAxisCalculator {

    /**
     * A single digit is measured only to get the text line height.
     */
    private static final String DUMMY_NUMBER_TEXT = "9";
    private static final float FONT_MULTIPLIER = 3f;
    private static final int DEFAULT_MARK_NUMBER = 3;

    private int markNumber;

    public TvChartYAxisCalculator() {
        this(DEFAULT_MARK_NUMBER);
    }

    public TvChartYAxisCalculator(int markNumber) {
        setMarkNumber(markNumber);
    }

    /**
     * The main idea is to determine first value suitable for user (first <= max)
     */
    @Override
    public Collection<AxisMark<Value>> calculateMarks(YAxisConverter converter, ChartFormatter formatter,
            double scaleUnit, YAxisLafOwner laf, FontRenderContext renderContext) {
        final Font font = getFont(laf);

        final int fontHeight = (int) Math.ceil(font.getLineMetrics(DUMMY_NUMBER_TEXT, renderContext).getHeight());

        // fontHeight / 2 is integer division, so an odd height of 13 gives a 6-pixel margin.
        // Prices are divided by scaleUnit so that stepping works in scale units.
        final double maxPrice = converter.convertCoordinateToValue(fontHeight / 2) / scaleUnit;
        final double minPrice = converter.convertCoordinateToValue(converter.getPixelHeight() - fontHeight / 2)
                / scaleUnit;

        // -1 signals a range or step that is zero, infinite or NaN, which yields no marks.
        double interval = calcIntervalFromMarkNumber(Math.abs(maxPrice - minPrice));
        if (interval == -1) {
            return Collections.emptyList();
        }

        // Rounding maxPrice down at this precision makes the first mark a round value not above
        // the top. For example, if UiUtils reports degree 1, the multiplier is 10 and 123.456
        // becomes 123.4.
        final double multiplier = Math.pow(10, 2 - UiUtils.getDegree(Math.abs(maxPrice - minPrice)));
        double curPrice = Math.floor(maxPrice * multiplier) / multiplier;

        // Starting at infinity makes the distance test accept the first stepped mark.
        double lastY = Double.POSITIVE_INFINITY;

        List<AxisMark<Value>> result = new ArrayList<>();
        // Stepping stops half an interval above minPrice, leaving room for the minimum mark added
        // after the loop.
        for (; TosMath.compare(curPrice, minPrice + interval / 2) >= 0; curPrice -= interval) {
            final double y = converter.convertValueToCoordinate(curPrice * scaleUnit);
            /**
             * If empty space between marks is more than marks height
             */
            if (Math.abs(lastY - y) >= fontHeight
                    || lastY == Integer.MAX_VALUE) {
                lastY = y;
                // The coordinate is truncated to an int pixel.
                result.add(new AxisMark<>((int) y, formatter.formatValue(curPrice)));
            }
        }

        final double minY = converter.convertValueToCoordinate(minPrice * scaleUnit);
        // The minimum mark is appended without a distance check against the last stepped mark.
        result.add(new AxisMark<>((int) minY, formatter.formatValue(minPrice)));
        return result;
    }

    private double calcIntervalFromMarkNumber(double priceDelta) {
        if (isInvalidPriceInterval(priceDelta)) {
            return -1;
        }

        final double multiplier = Math.pow(10, 2 - UiUtils.getDegree(priceDelta));

        // Example: delta 50, degree 1 gives multiplier 10; with markNumber 3, floor(500 / 2) = 250
        // and the step is 25. Flooring can reach 0 for large markNumber, which the check below
        // turns into -1.
        double scaleStep = Math.floor(priceDelta * multiplier / (markNumber - 1));
        scaleStep = scaleStep / multiplier;

        if (isInvalidPriceInterval(scaleStep)) {
            return -1;
        }

        return scaleStep;
    }

    private static boolean isInvalidPriceInterval(double interval) {
        return TosMath.isZero(interval)
                || Double.isInfinite(interval)
                || Double.isNaN(interval);
    }

    /**
     * Returns the look-and-feel font scaled by FONT_MULTIPLIER, the same font used above to
     * measure label height.
     */
    @Override
    public Font getFont(YAxisLafOwner laf) {
        Font font = laf.getFontLookAndFeel().getFont();
        return font.deriveFont(font.getSize() * FONT_MULTIPLIER);
    }

    public void setMarkNumber(int markNumber) {
        if (markNumber <= 1) {
            throw new IllegalArgumentException("Number of marks must be larger than 1.");
        }
        this.markNumber = markNumber;
    }
}
