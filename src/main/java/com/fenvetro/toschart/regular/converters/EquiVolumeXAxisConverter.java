/*
 * Maps between pixel x-coordinates and visible bar indices, with each bar's width proportional to
 * its volume. recalculate fills the parallel coords and widths arrays, holding the start and width
 * of each visible item. It reruns on every chart data event, on zoom change and whenever the pixel
 * amount changes, and the conversion methods read those arrays. Outside the visible range,
 * positions fall back to an even step of pixelAmount divided by the visible count. close detaches
 * both listeners registered in the constructor.
 */
package com.fenvetro.toschart.regular.converters;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

public class EquiVolumeXAxisConverter
    implements MutableXAxisConverter, Closeable, ModelListener<VisibleChartData.Event> {
    private static final int MIN_BAR_WIDTH = 1;

    private final VisibleChartData visibleChartData;
    private final Closeable chartDataListenerCloseable;
    private int pixelAmount;
    private double[] coords;
    private double[] widths;

    public EquiVolumeXAxisConverter(ChartData chartData, VisibleChartData visibleChartData) {
        this.visibleChartData = visibleChartData;
        visibleChartData.addListener(this);
        this.chartDataListenerCloseable = chartData.addListener(event -> recalculate());
    }

    /**
     * Starts from the even-step guess and walks right or left to the bar containing xcoord, then
     * adds the fraction of that bar's width. With pixelAmount 40 and bars at 0 (width 30) and 30
     * (width 10), xcoord 35 guesses 1.75 and returns 1 + 5/10 = 1.5.
     */
    public double convertCoordinateToVisibleIndex(double xcoord) {
        double index = xcoord / getStep();
        // Coordinates outside the evenly stepped span are converted with the plain step, without
        // consulting the arrays.
        if (xcoord < 0 || xcoord > getStep() * visibleChartData.size())
            return index;

        int realIndex;

        int intIndex = Math.max(0, Math.min((int) index, visibleChartData.size() - 1));

        if (coords[intIndex] < xcoord)
            for (realIndex = intIndex; realIndex < visibleChartData.size() - 1; realIndex++) {
                if (coords[realIndex + 1] > xcoord)
                    break;
            }
        else
            for (realIndex = intIndex; realIndex > 0; realIndex--) {
                if (coords[realIndex] < xcoord)
                    break;
            }

        return realIndex + (xcoord - coords[realIndex]) / widths[realIndex];
    }

    public double convertVisibleIndexToCoordinate(double index) {
        int visibleItemsCount = visibleChartData.size();
        assert visibleItemsCount > 0;

        // Negative indices extend leftward from zero at the even step.
        if (index < 0)
            return index * getStep();

        if (index >= visibleItemsCount) {
            // if index beyond visible area
            int lastIndex = visibleItemsCount - 1;
            double lastItemEndCoordinate = coords[lastIndex] + widths[lastIndex];
            return lastItemEndCoordinate + (index - visibleItemsCount) * getStep();
        }

        int intIndex = (int) index;

        // Inside the range, the fractional part of the index is scaled by that bar's own width.
        return coords[intIndex] + widths[intIndex] * (index - intIndex);
    }

    /**
     * Bars in range report their volume-based width, and indices outside report the even step.
     */
    public double calculateVisibleIndexWidth(int index) {
        if (index >= 0 && index < visibleChartData.size())
            return widths[index];

        return getStep();
    }

    @Override
    public double convertIndexToVisibleIndex(double index) {
        return visibleChartData.convertToVisibleIndex(index);
    }

    public void setPixelAmount(int pixel) {
        // Skips the recalculation when the width is unchanged.
        if (pixelAmount == pixel)
            return;

        pixelAmount = pixel;
        recalculate();
    }

    public int getPixelAmount() {
        return pixelAmount;
    }

    @Override
    public void close() {
        visibleChartData.removeListener(this);
        chartDataListenerCloseable.close();
    }

    private void recalculate() {
        int visibleItemsCount = visibleChartData.size();

        coords = new double[visibleItemsCount];
        widths = new double[visibleItemsCount];

        // With no visible items both arrays are left empty and nothing else is computed.
        if (visibleItemsCount == 0)
            return;

        double sum = 0;
        double max = Double.NEGATIVE_INFINITY;

        ReadOnlyList<ChartItem> visibleItems = this.visibleChartData.getVisibleItems();

        double[] volumes = new double[visibleItemsCount];

        for (int i = 0; i < visibleItemsCount; i++) {
            ChartItem item = visibleItems.get(i);
            double value = item.getValue(SymbolUtil.VOLUME);
            // A missing volume takes the running average of the earlier volumes, at least 1, and
            // the first item takes 1. For example, 4 then NaN gives 4/1 = 4.
            if (Double.isNaN(value))
                value = i > 0 ? Math.max(sum / i, 1) : 1;

            // Flooring every volume at 1 keeps every bar's weight above zero.
            value = Math.max(value, 1);

            volumes[i] = value;
            sum += value;

            if (max < value)
                max = value;
        }

        boolean recalculateWidth = true;

        // totalWidth equals pixelAmount up to rounding, and the cap keeps it from exceeding it.
        double totalWidth = getStep() * visibleItemsCount;
        if (totalWidth > getPixelAmount())
            totalWidth = getPixelAmount();

        boolean[] skipped = new boolean[visibleItemsCount];

        // Each pass gives each bar volume/sum times totalWidth. A bar under one pixel is pinned to
        // 1, marked skipped, and its volume and pixel are removed from sum and totalWidth, then
        // another pass redistributes the rest. For example, width 100 with volumes 1 and 199 first
        // gives 0.5 and 99.5; the first is pinned to 1 and the second becomes 99.
        while (recalculateWidth) {
            recalculateWidth = false;

            double maxStep = max / sum * totalWidth;

            for (int i = 0; i < visibleItemsCount; i++) {
                // Start positions are rebuilt every pass from the previous bar, including skipped
                // bars, whose width stays 1.
                if (i > 0)
                    coords[i] = coords[i - 1] + widths[i - 1];

                if (!skipped[i]) {
                    double expectedWidth = volumes[i] / max * maxStep;

                    if (expectedWidth < 1) {
                        expectedWidth = 1;
                        skipped[i] = true;
                        sum -= volumes[i];
                        recalculateWidth = true;
                        totalWidth -= 1;
                    }
                    widths[i] = expectedWidth;
                }
            }
        }
    }

    private double getStep() {
        return visibleChartData.size() > 0 ? (double) pixelAmount / visibleChartData.size() : 0;
    }

    @Override
    public void onModelChange(VisibleChartData.Event event) {
        if (event == VisibleChartData.Event.ZOOM_CHANGED)
            recalculate();
    }
}
