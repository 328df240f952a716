package com.fenvetro.toschart.simplechart;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.simplechart.laf.SparklineLaf;
import com.fenvetro.toschart.simplechart.provider.PlainSimpleDataProvider;

/**
 * Sparkline over values that the caller sets directly instead of a subscription.
 */
public class PlainSparklineChart extends BaseSparkline {
    /**
     * Field initializers run before the constructor body, so the provider exists when initChart
     * reads it.
     */
    private final PlainSimpleDataProvider provider = new PlainSimpleDataProvider(this, new DoubleKey());

    public PlainSparklineChart(final SparklineLaf laf) {
        initChart(laf, provider);
    }

    /**
     * Replace all the data of the chart with a new one.
     * @param newData new values
     */
    public void setData(final double... newData) {
        provider.setData(newData);
    }
}
