/*
 * Converts between the text of the aggregation period editors and periods, in both directions.
 * Parsing picks parseTicks or parseTime by the aggregation type, and each returns null on any text
 * it cannot read, so callers treat null as invalid input. Formatting yields the editable hh:mm or
 * tick-count form, or the localized name. ChartAggregationValidator uses both directions to
 * measure periods.
 */
package com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text of an aggregation period editor into a period and back. Time periods are edited
 * as "hh:mm" and tick periods as a tick count; both also read their localized names back
 * ("5 min", "1 hour", "133 ticks", "Tick").
 */
final class ChartAggregationParser {
    /**
     * Hours take one or two digits and minutes exactly two. matches() needs the whole text to fit,
     * so "1:5" fails.
     */
    private static final Pattern HOURS_MINUTES = Pattern.compile("(\\d{1,2}):(\\d{2})");
    /**
     * Leading digits followed by any suffix, possibly empty; the callers decide which suffixes
     * they accept.
     */
    private static final Pattern NUMBER_AND_SUFFIX = Pattern.compile("(\\d+)(.*)");

    private ChartAggregationParser() {
    }

    /**
     * @return the period, or null when the text is no period of the given type
     */
    static ChartAggregationPeriod stringToValue(String text, ChartAggregationType type) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (type == ChartAggregationType.TICK) {
            return parseTicks(trimmed);
        }
        return parseTime(trimmed);
    }

    /**
     * The editable form ("00:05", "133") when editable is true, else the localized name; "" for no
     * period.
     */
    static String valueToString(ChartAggregationPeriod period, boolean editable) {
        if (period == null) {
            return "";
        }
        if (!editable) {
            return period.getLocalizedName();
        }
        if (period.isTick()) {
            return String.valueOf(period.getTicks());
        }
        // Only minute and hour periods get an hh:mm form. For example, 90 minutes gives "01:30",
        // and 2 hours gives 120 minutes, which is "02:00". Other candle types fall back to the
        // localized name, which has no colon.
        CandleType candleType = period.getPeriod().getType();
        int value = (int) period.getPeriod().getValue();
        int minutes;
        if (candleType == CandleType.MINUTE) {
            minutes = value;
        } else if (candleType == CandleType.HOUR) {
            minutes = value * 60;
        } else {
            return period.getLocalizedName();
        }
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static ChartAggregationPeriod parseTicks(String text) {
        // The single-tick period is matched first, by its localized name and ignoring case.
        if (text.equalsIgnoreCase(ChartAggregationPeriod.TICK.getLocalizedName())) {
            return ChartAggregationPeriod.TICK;
        }
        Matcher matcher = NUMBER_AND_SUFFIX.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        String suffix = matcher.group(2).trim();
        // A bare count or a count followed by the ticks suffix is accepted, so "133" alone gives
        // 133 ticks. Any other suffix rejects the text.
        if (!suffix.isEmpty() && !suffix.equalsIgnoreCase(ChartAggregationPeriod.TICKS_SUFFIX.trim())) {
            return null;
        }
        int ticks = parseInt(matcher.group(1));
        // Zero, and an overflow that parseInt reports as -1, both give null.
        return ticks <= 0 ? null : ChartAggregationPeriod.create(CandlePeriod.valueOf(ticks, CandleType.TICK));
    }

    private static ChartAggregationPeriod parseTime(String text) {
        int minutes;
        Matcher hoursMinutes = HOURS_MINUTES.matcher(text);
        Matcher numberAndSuffix = NUMBER_AND_SUFFIX.matcher(text);
        if (hoursMinutes.matches()) {
            // For example, "1:30" gives 1 * 60 + 30 = 90 minutes. Minutes above 59 are not
            // rejected, so "0:90" also gives 90.
            minutes = parseInt(hoursMinutes.group(1)) * 60 + parseInt(hoursMinutes.group(2));
        } else if (numberAndSuffix.matches()) {
            int number = parseInt(numberAndSuffix.group(1));
            String suffix = numberAndSuffix.group(2).trim();
            if (suffix.equalsIgnoreCase(ChartAggregationPeriod.MIN_SUFFIX.trim())) {
                minutes = number;
            } else if (suffix.equalsIgnoreCase(ChartAggregationPeriod.ONE_HOUR_SUFFIX.trim())
                    || suffix.equalsIgnoreCase(ChartAggregationPeriod.HOURS_SUFFIX.trim())) {
                minutes = number * 60;
            } else {
                return null;
            }
        } else {
            return null;
        }
        // Catches "0:00", a zero count, and an overflowed count returned as -1.
        if (minutes <= 0) {
            return null;
        }
        // Whole hours become hour periods and everything else becomes minute periods. So 90
        // minutes stays a 90-minute period, while 120 minutes becomes a 2-hour period, which
        // valueToString formats back as "02:00".
        CandlePeriod candlePeriod = minutes % 60 == 0
                ? CandlePeriod.valueOf(minutes / 60, CandleType.HOUR)
                : CandlePeriod.valueOf(minutes, CandleType.MINUTE);
        return ChartAggregationPeriod.create(candlePeriod);
    }

    /**
     * Digits only; a number too large for an int gives -1.
     */
    private static int parseInt(String digits) {
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
