/*
 * Validates a typed period against optional bounds. parse reads the text through
 * ChartAggregationParser for the fixed type. isInValidRange compares sizes by measure and, on
 * failure, stores a too-small or too-large message naming the violated bound. A bound left null is
 * not checked.
 */
package com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.widgets.validation.ValueValidator;

/**
 * Checks a typed time or tick period: it must parse and lie between the minimum and maximum set.
 */
public class ChartAggregationValidator extends ValueValidator<ChartAggregationPeriod> {
    private final ChartAggregationType type;
    private ChartAggregationPeriod min;
    private ChartAggregationPeriod max;

    public ChartAggregationValidator(ChartAggregationType type) {
        this.type = type;
    }

    public void setMin(ChartAggregationPeriod min) {
        this.min = min;
    }

    public void setMax(ChartAggregationPeriod max) {
        this.max = max;
    }

    @Override
    protected ChartAggregationPeriod parse(String text) {
        return ChartAggregationParser.stringToValue(text, type);
    }

    @Override
    protected boolean isInValidRange(ChartAggregationPeriod value) {
        // Sizes are compared, not identities, so a custom period is judged against predefined
        // bounds.
        if (min != null && measure(value) < measure(min)) {
            currentErrorMessage = tooSmall(min.getLocalizedName());
            return false;
        }
        if (max != null && measure(value) > measure(max)) {
            currentErrorMessage = tooLarge(max.getLocalizedName());
            return false;
        }
        return true;
    }

    /**
     * Ticks for tick periods, minutes for time periods.
     */
    private long measure(ChartAggregationPeriod period) {
        if (type == ChartAggregationType.TICK) {
            return period.getTicks();
        }
        // Time periods are measured by formatting them as hh:mm and reading the text back. For
        // example, "01:30" gives 1 * 60 + 30 = 90 minutes.
        String hoursMinutes = ChartAggregationParser.valueToString(period, true);
        int colon = hoursMinutes.indexOf(':');
        if (colon < 0) {
            // Daily and longer periods lie above every intraday one.
            return Long.MAX_VALUE;
        }
        return Long.parseLong(hoursMinutes.substring(0, colon)) * 60 + Long.parseLong(hoursMinutes.substring(colon + 1));
    }
}
