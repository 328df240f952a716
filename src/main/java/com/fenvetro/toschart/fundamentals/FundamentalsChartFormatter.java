/*
 * Formats y values by rounding them to the precision of the current symbol's tick size and then
 * applying that symbol's price format, and formats times as month and year. The symbol is fetched
 * from the supplier on every call, so the output follows subscription changes. Boolean formatting
 * and parsing are delegated to the plain formatter.
 */
package com.fenvetro.toschart.fundamentals;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.simplechart.Formatters;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.utils.UiUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.function.Supplier;

/**
 * Implementation of {@link ChartFormatter} for fundamentals chart.
 * Returns time in month and year format.
 * Returns y axis prices rounded to the tick size and formatted with the symbol's price format.
 */
public class FundamentalsChartFormatter implements ChartFormatter {

    /**
     * The pattern is looked up as a localized string, with "MMM yyyy" as the default.
     */
    private static final DateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat(
        LocalizerHook.getString_u("toschart.fundamentals.FundamentalsChartFormatter.MonthDateFormat",
            "MMM yyyy"));
    private static final ChartFormatter PLAIN_CHART_FORMATTER = Formatters.plain();

    private final TickSizeProvider tickSizeProvider;
    private final Supplier<String> baseSymbolProvider;

    public FundamentalsChartFormatter(TickSizeProvider tickSizeProvider, Supplier<String> baseSymbolProvider) {

        this.tickSizeProvider = tickSizeProvider;
        this.baseSymbolProvider = baseSymbolProvider;
    }

    @Override
    public Value formatValue(double value) {
        String baseSymbol = baseSymbolProvider.get();
        double tickSize = tickSizeProvider.getTickSize(baseSymbol);
        DoubleFormat priceFormat = tickSizeProvider.getPriceFormat(baseSymbol);
        // Rounding happens before the price format is applied, so the value has already been cut
        // to the tick's decimal precision when it is formatted.
        String formattedValue = priceFormat.format(UiUtils.round(value, TosMath.getPrecision(tickSize)));

        // The result carries only the formatted text, with no pips part.
        return Value.withoutPips(formattedValue);
    }

    @Override
    public String formatBoolean(double value) {
        return PLAIN_CHART_FORMATTER.formatBoolean(value);
    }

    @Override
    public double parseValue(String textValue) {
        return PLAIN_CHART_FORMATTER.parseValue(textValue);
    }

    @Override
    public String formatTime(long time) {
        // The long is boxed to a Long, which DateFormat treats as epoch milliseconds in its time
        // zone.
        return MONTH_YEAR_FORMAT.format(time);
    }

}
