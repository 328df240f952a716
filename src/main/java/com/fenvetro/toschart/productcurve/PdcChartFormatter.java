/*
 * The time formatter passed in handles times. For prices, the base symbol is looked up from the
 * settings' curves on every call. The price is rounded to the precision of that symbol's tick
 * size, then formatted with the symbol's price format and returned with no pips. Formatting
 * booleans and parsing text both throw UnsupportedOperationException.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.utils.UiUtils;

/**
 * Formats times and prices of the product curve chart, using the tick size of the curves' base symbol.
 */
public class PdcChartFormatter implements ChartFormatter {
    private final TimeFormatter timeFormatter;
    private final TickSizeProvider tickSizeProvider;
    private final ProductCurveSettings settings;

    public PdcChartFormatter(ProductCurveSettings settings, TickSizeProvider tickSizeProvider,
            PdcTimeFormatter timeFormatter)
    {
        this.tickSizeProvider = tickSizeProvider;
        this.settings = settings;
        this.timeFormatter = timeFormatter;
    }

    @Override
    public String formatTime(long time) {
        return timeFormatter.formatTime(time);
    }

    @Override
    public Value formatValue(double price) {
        // The base symbol is worked out from the current curves on each call, so later changes in
        // the settings' curves are picked up here.
        String baseSymbol = ProductCurveSettings.getBaseSymbol(settings.getProductCurves());
        double tickSize = tickSizeProvider.getTickSize(baseSymbol);
        DoubleFormat priceFormat = tickSizeProvider.getPriceFormat(baseSymbol);
        // The price is rounded to the precision TosMath derives from the tick size before the
        // symbol's format is applied.
        String text = priceFormat.format(UiUtils.round(price, TosMath.getPrecision(tickSize)));
        return Value.withoutPips(text);

    }

    @Override
    public String formatBoolean(double price) {
        throw new UnsupportedOperationException("not implemented for PdcChartFormatter");
    }

    @Override
    public double parseValue(String value) {
        throw new UnsupportedOperationException("not implemented for PdcChartFormatter");
    }

}
