/*
 * Acts as the chart's x-axis converter by forwarding every conversion to an inner converter that
 * can be swapped at run time. It starts with a SimpleXAxisConverter over the visible data, and
 * switchConverter replaces it with an equivolume converter, which also needs the full chart data,
 * or with a new simple one. The pixel amount is stored here as well, so it survives each switch
 * and is handed to whichever converter is current.
 */
package com.fenvetro.toschart.core.xaxis;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.converters.EquiVolumeXAxisConverter;

public class CompositeXAxisConverter implements MutableXAxisConverter {
    private final ChartData chartData;
    private final VisibleChartData visibleChartData;
    /**
     * The width given by the last setPixelAmount call (0 before any call); getPixelAmount returns
     * this value rather than asking the inner converter.
     */
    private int pixelAmount;
    private MutableXAxisConverter currentConverter;

    public CompositeXAxisConverter(ChartData chartData, VisibleChartData visibleChartData) {
        this.chartData = chartData;
        this.visibleChartData = visibleChartData;
        this.currentConverter = new SimpleXAxisConverter(visibleChartData);
    }

    @Override
    public void setPixelAmount(int pixel) {
        this.pixelAmount = pixel;
        this.currentConverter.setPixelAmount(pixel);
    }

    @Override
    public double convertCoordinateToVisibleIndex(double pixel) {
        return currentConverter.convertCoordinateToVisibleIndex(pixel);
    }

    @Override
    public double convertVisibleIndexToCoordinate(double index) {
        return currentConverter.convertVisibleIndexToCoordinate(index);
    }

    @Override
    public double calculateVisibleIndexWidth(int index) {
        return currentConverter.calculateVisibleIndexWidth(index);
    }

    @Override
    public double convertIndexToVisibleIndex(double index) {
        return currentConverter.convertIndexToVisibleIndex(index);
    }

    @Override
    public int getPixelAmount() {
        return pixelAmount;
    }

    public void switchConverter(boolean useEquiVolume) {
        // The outgoing converter is closed if it implements Closeable, before it is replaced.
        if (this.currentConverter instanceof Closeable) {
            Closeable closeable = (Closeable) this.currentConverter;
            closeable.close();
        }

        // A new converter is built on every call, even when the requested kind is the one already
        // in use.
        this.currentConverter = useEquiVolume ?
                new EquiVolumeXAxisConverter(chartData, visibleChartData) :
                new SimpleXAxisConverter(visibleChartData);
        // Without this the new converter would not be given the width already set here, and its
        // conversions would not use that width until the next setPixelAmount.
        this.currentConverter.setPixelAmount(pixelAmount);
    }
}
