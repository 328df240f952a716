/*
 * Formats prices and times for the chart as a ChartFormatter, with two factory variants: plain,
 * tied to a model, and percentage, which has no model. Only value and time formatting are
 * supported.
 */
package com.fenvetro.toschart.tvchart;

import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.fenvetro.toschart.utils.UiUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.TimeZone;

public class TvChartFormatters implements ChartFormatter {
    public static final String POSITIVE_PRICE_PREFIX = "+";
    public static final String TWO_DECIMAL_PERCENT_FORMAT = "#0.00'%'";
    /**
     * Gives grouped thousands and exactly two decimals, e.g. 1234.5 formats as "1,234.50".
     */
    public static final String TWO_DECIMAL_PLAIN_PRICE_FORMAT = "###,###.00";

    private final NumberFormat priceFormat;
    private TvChartModel model;

    private TvChartFormatters(DecimalFormat priceFormat) {
        this.priceFormat = priceFormat;
    }

    private TvChartFormatters(DecimalFormat priceFormat, TvChartModel model) {
        this.priceFormat = priceFormat;
        this.model = model;
    }

    /**
     * The model lets formatTime pick an intraday or daily pattern from the subscribed period.
     */
    public static TvChartFormatters plain(TvChartModel model) {
        DecimalFormat format = new DecimalFormat(TWO_DECIMAL_PLAIN_PRICE_FORMAT);
        return new TvChartFormatters(format, model);
    }

    /**
     * The quoted '%' is a literal suffix, so values are not multiplied by 100, and positives gain
     * a "+": 1.5 formats as "+1.50%" and -2 as "-2.00%".
     */
    public static TvChartFormatters percentage() {
        DecimalFormat format = new DecimalFormat(TWO_DECIMAL_PERCENT_FORMAT);
        format.setPositivePrefix(POSITIVE_PRICE_PREFIX);
        return new TvChartFormatters(format);
    }

    @Override
    public Value formatValue(double value) {
        // The value is passed through UiUtils.round with 8 before formatting, and the result
        // carries no pips part.
        String price = priceFormat.format(UiUtils.round(value, 8));
        return Value.withoutPips(price);
    }

    @Override
    public String formatBoolean(double value) {
        throw new UnsupportedOperationException("should not be called");
    }

    @Override
    public double parseValue(String string) {
        throw new UnsupportedOperationException("should not be called");
    }

    @Override
    public String formatTime(long time) {
        // Intraday periods show month, day, hour and minute; longer periods and the model-less
        // percentage formatter show only the date, both in the JVM default time zone.
        if (model != null && model.getSubscriptionKey().getPeriod().isIntraday()) {
            return ChartDataUtils.getMonthDayHourMinuteFormatter(TimeZone.getDefault()).format(new Date(time));
        } else {
            return ChartDataUtils.getDateFormatter(TimeZone.getDefault()).format(new Date(time));
        }
    }
}
