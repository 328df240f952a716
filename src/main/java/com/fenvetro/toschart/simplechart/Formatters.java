/*
 * Chart formatter for simple charts that only formats numeric values. plain() and percentage()
 * choose the DecimalFormat pattern, and percentage() also puts a localized prefix, defaulting to
 * "+", before positive numbers.
 */
package com.fenvetro.toschart.simplechart;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.ChartFormats;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.utils.UiUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Formatters implements ChartFormatter {
    public static final String POSITIVE_PRICE_PREFIX = LocalizerHook.getString_u("toschart.simplechart.Formatters.PositivePricePrefix", "+");

    private final NumberFormat priceFormat;


    private Formatters(final DecimalFormat priceFormat) {
        this.priceFormat = priceFormat;
    }

    public static Formatters plain() {
        return new Formatters(new DecimalFormat(ChartFormats.PLAIN_PRICE_FORMAT));
    }

    public static Formatters percentage() {
        DecimalFormat priceFormat = new DecimalFormat(ChartFormats.PERCENT_FORMAT);
        priceFormat.setPositivePrefix(POSITIVE_PRICE_PREFIX);
        return new Formatters(priceFormat);
    }

    @Override
    public Value formatValue(final double value) {
        // The value is passed through UiUtils.round with 8 before formatting, and the text is
        // wrapped as a Value without pips.
        return Value.withoutPips(priceFormat.format(UiUtils.round(value, 8)));
    }

    @Override
    public String formatBoolean(final double absPrice) {
        // Boolean formatting and value parsing are unsupported and throw
        // UnsupportedOperationException if reached.
        throw new UnsupportedOperationException("should not be called");
    }

    @Override
    public double parseValue(final String value) {
        throw new UnsupportedOperationException("should not be called");
    }

    @Override
    public String formatTime(final long time) {
        // Every time value produces the same fixed text; time is never formatted here.
        return "___";
    }
}
