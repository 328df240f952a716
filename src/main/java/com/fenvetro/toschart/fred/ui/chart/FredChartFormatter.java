/*
 * Formats values and times for the FRED chart. Values are rounded to the precision reported by
 * FredValuePrecisionCalculator and then formatted with a localized decimal pattern. The date
 * format follows the current subscription: a listener picks a new format whenever the subscription
 * key changes. Boolean formatting and parsing are not supported.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.model.AggregationFrequency;
import com.fenvetro.toschart.fred.ui.chart.model.FredTimeUtils;
import com.fenvetro.toschart.model.Value;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;

class FredChartFormatter implements ChartFormatter {
    /**
     * Localized pattern with a fallback; under the fallback, 1234.5 formats as "1,234.5", with
     * thousands grouping and at most five fraction digits.
     */
    private static final String VALUE_FORMAT_PATTERN = LocalizerHook.getString_u("toschart.fred.ui.chart.FredChartFormatter.ValueFormatPattern", "###,###.#####");

    private final NumberFormat valueFormat = new DecimalFormat(VALUE_FORMAT_PATTERN);
    private final FredValuePrecisionCalculator fredValuePrecisionCalculator;
    /**
     * Replaced on each subscription change, so formatTime always uses the format for the current
     * frequency.
     */
    private DateFormat dateFormatter;

    public FredChartFormatter(FredSubscriptionProvider subscriptionMutableModel,
                              FredValuePrecisionCalculator fredValuePrecisionCalculator) {
        this.fredValuePrecisionCalculator = fredValuePrecisionCalculator;
        // Sets the initial format before registering the listener, so formatTime works even before
        // any subscription change arrives.
        updateDateFormat(subscriptionMutableModel.getSubscriptionKey());
        subscriptionMutableModel.addSubscriptionListener(this::updateDateFormat);
    }

    private void updateDateFormat(FredSubscriptionKey subscriptionKey) {
        AggregationFrequency aggregationFrequency = subscriptionKey.getTransformationParameters().getFrequency();
        // DEFAULT aggregation means no resampling, so the instrument's own frequency decides the
        // date format; otherwise the aggregation's frequency does.
        FrequencyType frequencyType = aggregationFrequency == AggregationFrequency.DEFAULT ? subscriptionKey.getInstrument().getFrequencyType() : aggregationFrequency.getFrequencyType();
        dateFormatter = FredTimeUtils.chooseDateFormat(frequencyType);
    }

    @Override
    public Value formatValue(double price) {
        // NaN gets the shared placeholder string; other values are rounded to the computed
        // precision and then passed through the decimal pattern.
        String stringValue = Double.isNaN(price) ?
            StringConstants.NAN_STRING :
            valueFormat.format(TosMath.round(price, fredValuePrecisionCalculator.getPrecision()));
        return Value.withoutPips(stringValue);
    }

    @Override
    public String formatBoolean(double price) {
        throw new UnsupportedOperationException("should not be called");
    }

    @Override
    public double parseValue(String value) {
        throw new UnsupportedOperationException("should not be called");
    }

    @Override
    public String formatTime(long time) {
        // The millisecond timestamp is boxed to a Long, which DateFormat.format accepts as epoch
        // milliseconds.
        return dateFormatter.format(time);
    }
}
