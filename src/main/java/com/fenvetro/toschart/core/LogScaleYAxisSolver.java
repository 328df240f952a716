package com.fenvetro.toschart.core;

import com.fenvetro.toschart.yaxis.MinMax;
import com.fenvetro.toschart.yaxis.YData;

import java.util.Collection;
import java.util.DoubleSummaryStatistics;
import java.util.HashSet;
import java.util.stream.Collectors;

/**
 * Solver of y axis bounds for {@link YAxisModel#yDatas yLabels}
 * and expansions to fill last chart bubble if it's tied to few yDatas
 */
class LogScaleYAxisSolver {

    /**
     * Bubble offsets plus expansions, in percent of height, may not exceed this.
     */
    private static final double MAX_BUBBLE_PERCENT_SIZE = 90;
    private static final double DEFAULT_MIN = 0.001;
    private static final double DEFAULT_MAX = 1.0;
    /**
     * Fixed margin in percent added at both the top and the bottom.
     */
    private static final double DEFAULT_OFFSET = 4;

    private final Collection<YData> yDatas;
    private final int height;
    private double upperExpand;
    private double downExpand;

    private double minResult;
    private double maxResult;
    private boolean studiesCanBeFitted = true;

    private LogScaleYAxisSolver(Collection<YData> yDatas, int height, double upperExpand, double downExpand) {
        // Copies into a set, so equal YData entries count once.
        this.yDatas = new HashSet<>(yDatas);
        this.height = height;
        this.upperExpand = upperExpand;
        this.downExpand = downExpand;
    }

    public static MinMax solve(Collection<YData> yDatas, int height, double upperExpand, double downExpand) {
        // Zero height or no data yields the fixed default range.
        if (height <= 0 || yDatas.isEmpty()) {
            return new MinMax(DEFAULT_MIN, DEFAULT_MAX);
        }

        return new LogScaleYAxisSolver(yDatas, height, upperExpand, downExpand).calculateMinMaxValues();
    }

    /**
     * Adds 4% offsets to top and bottom of absolute extremums and checks
     * if min stays positive after min and max expanding.
     *
     * @param yDatas - plots points
     * @return whether values can be drawn in log scale or not
     */
    public static boolean canLogScaleBeCalculated(Collection<YData> yDatas) {
        DoubleSummaryStatistics statistics =
                yDatas.stream().collect(Collectors.summarizingDouble(YData::getData));

        MinMax minMax = addExpansions(statistics.getMin(), statistics.getMax(), DEFAULT_OFFSET, DEFAULT_OFFSET);

        // Min must stay clearly above zero for a log scale. Empty input gives NaN bounds and so
        // false.
        return minMax.getMin() > 0.0001;
    }

    // Iteratively fits min/max of the log scale so that bubbles fit into the height:
    //    1) minResult/maxResult start as chart extremums
    //    2) in a loop, findMinMaxWithOffsets finds the data points that are farthest away once bubble offsets are counted,
    //       and fitCurrentMinMaxWithOffsets expands min/max to make room for them (dropping expansions or bubbles
    //       if they cannot be fitted)
    //    3) the loop repeats while bubbles are still out of bounds

    private MinMax calculateMinMaxValues() {
        // Stops when no bubble is out of bounds or fitting has been given up.
        initMinMaxWithExtremePrices();
        do {
            MinMaxYData minMaxYData = findMinMaxWithOffsets();
            MinMax result = fitCurrentMinMaxWithOffsets(minMaxYData);
            minResult = result.getMin();
            maxResult = result.getMax();
        } while (areBubblesOutOfBounds() && studiesCanBeFitted);
        return new MinMax(minResult, maxResult);
    }

    private void initMinMaxWithExtremePrices() {
        DoubleSummaryStatistics stats = yDatas.stream().collect(Collectors.summarizingDouble(YData::getData));
        minResult = stats.getMin();
        maxResult = stats.getMax();
    }

    private MinMaxYData findMinMaxWithOffsets() {
        // Starts as YData(0) pairs; these stay if no point beats the infinities, for example on
        // NaN values.
        MinMaxYData minMaxYData = new MinMaxYData();
        //Most far points after converting both data and bubble offset into prices on a scale in relative direction to minResult, maxResult
        double minWithOffset = Double.POSITIVE_INFINITY;
        double maxWithOffset = Double.NEGATIVE_INFINITY;

        for (YData yData : yDatas) {

            //Находим наиболее удаленный от исходной цены маркер по верхней границе
            double newMax = convertOffsetToPrice(yData.getData(), -yData.getTopOffset());

            if (newMax > maxWithOffset) {
                maxWithOffset = newMax;
                minMaxYData.setMaxYData(yData);
            }

            //Находим наиболее удаленный от исходной цены маркер по нижней границе
            double newMin = convertOffsetToPrice(yData.getData(), yData.getBottomOffset());
            if (newMin < minWithOffset) {
                minWithOffset = newMin;
                minMaxYData.setMinYData(yData);
            }
        }

        return minMaxYData;
    }

    private MinMax fitCurrentMinMaxWithOffsets(MinMaxYData minMaxYData) {
        //Необходимость подгонять графики с учетом расширений
        if (areBubblesWithExpansionsCanBeFitted(minMaxYData)) {

            // Widen by the bubble share plus the requested expansion, both in percent of height.
            MinMax res =
                    addExpansions(minMaxYData.getMinPrice(), minMaxYData.getMaxPrice(),
                            minMaxYData.getUpperOffset() + upperExpand, minMaxYData.getDownOffset() + downExpand);

            //Here we check that after addExpands min will not be mirrored by 0
            if (res.getMin() > 0.0001) return res;
        }

        // Retry once without expansions. The recursive call restarts from the extremes and its
        // result becomes this step's result. It cannot recurse again, because expansions are now
        // off.
        if (areExpandsEnabled() && areBubblesCanBeFitted(minMaxYData)) {
            //Отключаем расширения и перезапускаем итерацию
            disableExpands();
            return calculateMinMaxValues();
        } else {
            // Give up on bubbles: extremes plus the default margins, and the loop stops.
            initMinMaxWithExtremePrices();
            studiesCanBeFitted = false;

            return addExpansions(minResult, maxResult, DEFAULT_OFFSET, DEFAULT_OFFSET);
        }
    }

    private boolean areBubblesOutOfBounds() {

        // Pixel bands the bubbles must stay out of: the top (upperExpand + 4)% and the bottom
        // (downExpand + 4)% of height.
        double upperBound = height * ((upperExpand + DEFAULT_OFFSET) / 100);
        double downBound = height - height * ((downExpand + DEFAULT_OFFSET) / 100);

        boolean isTopsOutOfBounds =
                yDatas.stream().filter(y -> y.getTopOffset() != 0)
                        .mapToDouble(y -> convertOffsetToPrice(y.getData(), -y.getTopOffset()))
                        .map(y -> ScaleHelper.LOG_SCALE_HELPER.calculateCoord(y, minResult, maxResult, height))
                        .anyMatch(coord -> coord + 0.0001 < upperBound);

        boolean isBottomsOutOfBounds =
                yDatas.stream().filter(y -> y.getBottomOffset() != 0)
                        .mapToDouble(y -> convertOffsetToPrice(y.getData(), y.getBottomOffset()))
                        .map(y -> ScaleHelper.LOG_SCALE_HELPER.calculateCoord(y, minResult, maxResult, height))
                        .anyMatch(coord -> coord - 0.0001 > downBound);

        return isBottomsOutOfBounds || isTopsOutOfBounds;
    }


    /**
     * Adds expansions to min and max labels
     *
     * @param min          minimal value
     * @param max          maximal value
     * @param upperExpand  expansion of max in %
     * @param downExpand   expansion of min in %
     * @return {@link MinMax minMax} with resolved min and max labels
     */
    private static MinMax addExpansions(double min, double max, double upperExpand, double downExpand) {
        // Grows the log span so the original range fills (100 - up - down)% of the axis, so up +
        // down must stay below 100. Example: 10..100 with 10% each way gives about 7.50..133.4.
        double ratio =
                Math.log(max / min);

        double newMaxRatio =
                ratio * (1 + upperExpand / (100 - upperExpand - downExpand));

        double newMinRatio =
                ratio * (1 + downExpand / (100 - upperExpand - downExpand));

        double newMin =
                max / Math.exp(newMinRatio);

        double newMax =
                min * Math.exp(newMaxRatio);

        return new MinMax(newMin, newMax);
    }

    private double convertOffsetToPrice(double price, int offset) {
        // Shifts in pixels on the current min/max scale, so the result changes as the range is
        // refitted.
        double priceCoord = ScaleHelper.LOG_SCALE_HELPER.calculateCoord(price, minResult, maxResult, height);
        double coordWithOffset = priceCoord + offset;
        return ScaleHelper.LOG_SCALE_HELPER.calculateValue(coordWithOffset, minResult, maxResult, height);
    }

    private boolean areBubblesWithExpansionsCanBeFitted(MinMaxYData minMaxYData) {
        return (minMaxYData.getUpperOffset() + upperExpand + minMaxYData.getDownOffset() + downExpand)
                <= MAX_BUBBLE_PERCENT_SIZE;
    }

    private boolean areBubblesCanBeFitted(MinMaxYData minMaxYData) {
        return (minMaxYData.getUpperOffset() + minMaxYData.getDownOffset()) <= MAX_BUBBLE_PERCENT_SIZE;
    }

    private boolean areExpandsEnabled() {
        return upperExpand > 0 || downExpand > 0;
    }

    private void disableExpands() {
        upperExpand = 0;
        downExpand = 0;
    }

    private class MinMaxYData {
        private YData minYData;
        private YData maxYData;

        MinMaxYData() {
            this(new YData(0), new YData(0));
        }

        MinMaxYData(YData minYData, YData maxYData) {
            this.minYData = minYData;
            this.maxYData = maxYData;
        }

        double getMinPrice() {
            // The lowest-bubble and highest-bubble points may be out of price order, so both
            // prices are compared.
            return Math.min(minYData.getData(), maxYData.getData());
        }

        double getMaxPrice() {
            return Math.max(minYData.getData(), maxYData.getData());
        }

        double getUpperOffset() {
            // Pixel offset as percent of height, plus the default margin.
            return 100.0 * maxYData.getTopOffset() / height + DEFAULT_OFFSET;
        }

        double getDownOffset() {
            return 100.0 * minYData.getBottomOffset() / height + DEFAULT_OFFSET;
        }

        void setMinYData(YData minYData) {
            this.minYData = minYData;
        }

        void setMaxYData(YData maxYData) {
            this.maxYData = maxYData;
        }

        @Override
        public String toString() {
            return "MinMaxYData{" +
                    "minYData=" + minYData +
                    ", maxYData=" + maxYData +
                    '}';
        }
    }
}
