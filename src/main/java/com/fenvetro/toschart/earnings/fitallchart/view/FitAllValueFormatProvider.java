/*
 * Chooses how Y-axis values are printed for each fit-all indicator type. Stock prices use the
 * symbol's tick-size-based price format, volatility and straddle use a percentage, estimates use
 * the plain price format, and any other type uses Double.toString. The symbol is read from the
 * supplier each time a stock price value is formatted, not when the formatter is created.
 */
package com.fenvetro.toschart.earnings.fitallchart.view;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicatorType;
import com.fenvetro.toschart.facade.ChartFormats;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.utils.UiUtils;

import java.text.DecimalFormat;
import java.util.function.DoubleFunction;
import java.util.function.Supplier;

public class FitAllValueFormatProvider {
    private static final DecimalFormat PERCENTAGE_FORMATTER = UiUtils.createFormatter(ChartFormats.PERCENT_FORMAT);
    /**
     * A single static plain-price formatter, returned as-is for every ESTIMATE request.
     */
    private static final DoubleFunction<String> DEFAULT_FORMAT = UiUtils.createFormatter(ChartFormats.PLAIN_PRICE_FORMAT)::format;

    private final TickSizeProvider tickSizeProvider;
    private final Supplier<String> symbolProvider;

    public FitAllValueFormatProvider(TickSizeProvider tickSizeProvider, Supplier<String> symbolProvider) {
        this.tickSizeProvider = tickSizeProvider;
        this.symbolProvider = symbolProvider;
    }

    public DoubleFunction<String> getFormatter(FitAllChartIndicatorType type) {
        switch (type) {
            case STOCK_PRICE:
                // The symbol, its price format and its tick size are all looked up on each call,
                // so the returned function follows whatever symbol the supplier currently gives.
                return value -> {
                    String symbol = symbolProvider.get();
                    DoubleFormat priceFormat = tickSizeProvider.getPriceFormat(symbol);

                    // The value is first rounded to the symbol's tick size and then formatted with
                    // that symbol's price format.
                    return priceFormat.format(UiUtils.roundByTickSize(value, tickSizeProvider.getTickSize(symbol)));
                };
            case VOLATILITY:
            case STRADDLE:
                // Values arrive as fractions and are scaled to percent before formatting, e.g.
                // 0.253 is formatted as 25.3 using PERCENT_FORMAT.
                return value -> PERCENTAGE_FORMATTER.format(value * 100);

            case ESTIMATE:
                return DEFAULT_FORMAT;

            default:
                // Any other type falls back to Java's default double-to-string conversion.
                return Double::toString;
        }
    }
}
