/*
 * Computes the numbers behind a price-style Y axis: a scale unit (a power of a thousand up or
 * down) for very large or very small values, a rounded step between labels, and the marks to draw.
 * The scale unit from calculateScaleUnit is passed into calculateMarks and calculateScalelineStep,
 * which divide the converter's top and bottom values by it, so labels are computed in scaled
 * units. The step depends on the axis height in pixels and the font line height. Marks are
 * produced from the top value downward, and getTextRepresentation maps a scale unit back to a
 * localized suffix.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.yaxis.api.YAxisCalculator;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Defatult YAxis calculator
 */
public class DefaultYAxisCalculator implements YAxisCalculator {
    /**
     * Scale units returned by scaleUnit; getTextRepresentation matches these exact values, so the
     * two must stay in step.
     */
    public static final int THOUSANDS = 1000;
    public static final int MILLIONS = 1000 * THOUSANDS;
    public static final int BILLIONS = 1000 * MILLIONS;

    public static final double THOUSANDTHS = 0.001;
    public static final double MILLIONTHS = 1e-6;
    public static final double BILLIONTHS = 1e-9;

    /**
     * Sentinel returned instead of a step when no usable interval exists; calculateMarks checks
     * for it and then returns no marks.
     */
    protected static final int INVALID_SCALELINE_STEP = -1;

    /**
     * Step, in multiplier-scaled units, used when the label count drops to one.
     */
    private static final int GOLDEN_UNIT = 100;

    /**
     * Labels are looked up once when the class loads, each with a fallback default.
     */
    private final static String BILLIONS_LABEL = LocalizerHook.getString_u("toschart.yaxis.DefaultYAxisCalculator.BillionsLabel", "<billions>");
    private final static String MILLIONS_LABEL = LocalizerHook.getString_u("toschart.yaxis.DefaultYAxisCalculator.MillionsLabel", "<millions>");
    private final static String THOUSANDS_LABEL = LocalizerHook.getString_u("toschart.yaxis.DefaultYAxisCalculator.ThousandsLabel", "<thousands>");
    private final static String THOUSANDTHS_LABEL = LocalizerHook.getString_u("toschart.yaxis.DefaultYAxisCalculator.ThousandthsLabel", "<thousandths>");
    private final static String MILLIONTHS_LABEL = LocalizerHook.getString_u("toschart.yaxis.DefaultYAxisCalculator.MillionthsLabel", "<millionths>");
    private final static String BILLIONTHS_LABEL = LocalizerHook.getString_u("toschart.yaxis.DefaultYAxisCalculator.BillionthsLabel", "<billionths>");

    /**
     * Calculate YMarks to display at Y axis
     * @param converter Y axis converter
     * @param formatter Formatter to format values
     * @param scaleUnit pre-calculated scale unit
     * @param laf Y axis laf
     * @param renderContext graphics context to get font metrics.
     * @return list of marks
     */
    @Override
    public Collection<AxisMark<Value>> calculateMarks(YAxisConverter converter, ChartFormatter formatter, double scaleUnit, YAxisLafOwner laf, FontRenderContext renderContext) {
        Font font = getFont(laf);
        // The line height of a digit sizes the step and is also the minimum pixel gap between kept
        // marks.
        int fontHeight = (int) font.getLineMetrics("9", renderContext).getHeight();

        double interval = calculateInterval(converter, scaleUnit, fontHeight);
        if (interval == INVALID_SCALELINE_STEP) { //possible on big values with small charts.
            //its better to show empty chart then incorrect
            return Collections.emptyList();
        }

        // Pixel 0 is the top and getPixelHeight the bottom, so these are the visible range,
        // divided into the same scaled units as the interval.
        double maxPrice = converter.convertCoordinateToValue(0) / scaleUnit;
        double minPrice = converter.convertCoordinateToValue(converter.getPixelHeight()) / scaleUnit;
        // Rounding puts the first label on the interval multiple nearest the top, which may sit
        // just above it: maxPrice 105.3 with interval 10 gives 11, so the first label is 110.
        int labelsToTop = (int) Math.round(maxPrice / interval);
        double lastY = Double.POSITIVE_INFINITY;
        List<AxisMark<Value>> result = new ArrayList<>();

        double curLabel = labelsToTop * interval;
        while (TosMath.compare(curLabel, minPrice) >= 0) {
            double y = converter.convertValueToCoordinate(curLabel * scaleUnit);
            // A mark is kept only when it lies at least one font height from the last kept mark,
            // so labels do not overlap; lastY starts infinite, so a finite first coordinate always
            // passes.
            if ((Math.abs(lastY - y) >= fontHeight) || (lastY == Integer.MAX_VALUE)) {
                lastY = y;
                // The coordinate is truncated to int, and the formatter receives the scaled value
                // rather than the raw one.
                result.add(new AxisMark((int) y, formatter.formatValue(curLabel)));
            }
            curLabel -= interval;
        }
        return result;
    }

    /**
     * Overridable hook; by default it uses the static step computation.
     */
    protected double calculateInterval(YAxisConverter converter, double scaleUnit, int fontHeight) {
        return calculateScalelineStep(converter, scaleUnit, fontHeight);
    }

    public static double calculateScalelineStep(YAxisConverter converter, double scaleUnit, int labelHeight) {
        // Example: 400 px with 15 px labels gives 26, which the 0.6 factor cuts to 15, since
        // compound assignment truncates to int; 100 px gives 6, cut by 0.8 to 4.
        int maxLabelsAmount = converter.getPixelHeight() / labelHeight;

        // if there are too many labels, their amount should be decreased
        if (maxLabelsAmount > 20) {
            maxLabelsAmount *= 0.6;
        } else if (maxLabelsAmount > 12) {
            maxLabelsAmount *= 0.7;
        } else if (maxLabelsAmount > 5) {
            maxLabelsAmount *= 0.8;
        }

        // Reached when the axis is shorter than one label.
        if (maxLabelsAmount <= 0) { // sanity check
            return INVALID_SCALELINE_STEP;
        }

        double maxPrice = converter.convertCoordinateToValue(0) / scaleUnit;
        double minPrice = converter.convertCoordinateToValue(converter.getPixelHeight()) / scaleUnit;

        double dataDelta = Math.abs(maxPrice - minPrice);
        // A flat, infinite or NaN range has no meaningful step.
        if (TosMath.isZero(dataDelta) || Double.isInfinite(dataDelta) || Double.isNaN(dataDelta)) {
            return INVALID_SCALELINE_STEP;
        }

        // The range is rescaled by a power of ten so that getRoundedStep's table of 10 to 250
        // applies, and the step is divided back into data units on the next lines.
        final double multiplier = Math.pow(10, (2 - UiUtils.getDegree(dataDelta)));
        // Example: a scaled range of 370 over 10 labels gives 37, which rounds up to 50.
        double scaleStep = getRoundedStep(dataDelta * multiplier / maxLabelsAmount);
        scaleStep /= multiplier;
        // This loop only matters when the count falls to 1. It decrements while the labels at this
        // step would span more than the range, and at 1 the step falls back to GOLDEN_UNIT.
        while ((maxLabelsAmount - 1) * scaleStep > dataDelta && maxLabelsAmount > 1) {
            maxLabelsAmount--;
        }

        if (maxLabelsAmount == 1) {
            scaleStep = GOLDEN_UNIT / multiplier;
        }

        maxPrice = maxPrice - maxPrice % scaleStep;

        return scaleStep;
    }

    @Override
    public double calculateScaleUnit(YAxisConverter converter) {
        return scaleUnit(converter);
    }

    /**
     * @param converter Y axis converter
     * @return economy axis m/k part
     */
    public static double scaleUnit(YAxisConverter converter) {
        // TODO make it with natural function
        int height = converter.getPixelHeight();
        double maxValue = getMaxAbsValue(converter.convertCoordinateToValue(0), converter.convertCoordinateToValue(height));
        // A zero range, or one near overflow, gets no scaling.
        if ((maxValue > Double.MAX_VALUE / 2 /* scale may be big*/) || (maxValue == 0)) {
            return 1;
        }
        // Example: a largest magnitude of 2,500,000 gives MILLIONS; 150,000 gives THOUSANDS; 0.05
        // gives THOUSANDTHS; values from 0.099 up to 99,000 give 1.
        if (maxValue > THOUSANDS * MILLIONS) {
            return BILLIONS;
        }
        if (maxValue > MILLIONS) {
            return MILLIONS;
        }
        if (maxValue > 99 * THOUSANDS) {
            return THOUSANDS;
        }
        if (maxValue < 9.99e-7) {
            return BILLIONTHS;
        }
        if (maxValue < 0.0009989999999999999) {
            return MILLIONTHS;
        }
        if (maxValue < 0.099) {
            return THOUSANDTHS;
        }
        return 1;
    }

    private static double getMaxAbsValue(double val1, double val2) {
        return Math.max(Math.abs(val1), Math.abs(val2));
    }

    /**
     * @param scaleUnit provided in
     *                  {@link #calculateScaleUnit}
     * @return string representation of scale unit
     */
    public static String getTextRepresentation(double scaleUnit) {
        // Exact equality works because scaleUnit returns these same constants; 1 or any other
        // value yields an empty string.
        if (scaleUnit == BILLIONS) {
            return BILLIONS_LABEL;
        }
        if (scaleUnit == DefaultYAxisCalculator.MILLIONS) {
            return MILLIONS_LABEL;
        }
        if (scaleUnit == DefaultYAxisCalculator.THOUSANDS) {
            return THOUSANDS_LABEL;
        }
        if (scaleUnit == DefaultYAxisCalculator.THOUSANDTHS) {
            return THOUSANDTHS_LABEL;
        }
        if (scaleUnit == DefaultYAxisCalculator.MILLIONTHS) {
            return MILLIONTHS_LABEL;
        }
        if (scaleUnit == DefaultYAxisCalculator.BILLIONTHS) {
            return BILLIONTHS_LABEL;
        }

        return "";
    }

    /**
     * Snaps upward to the next of 10, 20, 25, 50, 100, 200 or 250: 37 gives 50, anything at or
     * below 10 gives 10, and anything above 200 gives 250.
     */
    public static int getRoundedStep(double dirtyStep) {
        if (dirtyStep > 200) {
            return 250;
        }
        if (dirtyStep > 100) {
            return 200;
        }
        if (dirtyStep > 50) {
            return 100;
        }
        if (dirtyStep > 25) {
            return 50;
        }
        if (dirtyStep > 20) {
            return 25;
        }
        if (dirtyStep > 10) {
            return 20;
        }

        return 10;
    }

    /**
     * Overridable source of the font used to measure label height.
     */
    public Font getFont(YAxisLafOwner laf) {
        return laf.getFontLookAndFeel().getFont();
    }
}
