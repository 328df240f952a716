/*
 * Formats Y-axis values as percentages for percent mode, and passes time formatting to the given
 * time formatter. Boolean formatting and parsing are not supported and throw.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.utils.UiUtils;

import java.text.DecimalFormat;

public class PdcPercentFormatter implements ChartFormatter {
    private static final DecimalFormat PERCENT_FORMAT = UiUtils.createFormatter("#0.##");
    private final TimeFormatter timeFormatter;

    public PdcPercentFormatter(TimeFormatter timeFormatter) {
        this.timeFormatter = timeFormatter;
    }

    @Override
    public String formatTime(long time) {
        return timeFormatter.formatTime(time);
    }

    @Override
    public Value formatValue(double price) {
        // The value is rounded, then printed with at least one integer digit and at most two
        // decimals, so 0.5 gives "0.5%", not ".5%".
        return Value.withoutPips(PERCENT_FORMAT.format(UiUtils.round(price, 5)) + "%");
    }

    @Override
    public String formatBoolean(double price) {
        throw new UnsupportedOperationException("not implemented for PdcPercentFormatter");
    }

    @Override
    public double parseValue(String value) {
        throw new UnsupportedOperationException("not implemented for PdcPercentFormatter");
    }
}
