/*
 * Time-zone and date-format helpers for FRED charts, all fixed to GMT. chooseDateFormat maps a
 * series frequency to a day, month or year format. createDateSelector builds a date picker in GMT
 * that does not allow future dates. The formats are shared static DateFormat instances, and
 * java.text.DateFormat objects are not synchronized.
 */
package com.fenvetro.toschart.fred.ui.chart.model;

import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.widgets.DateSelector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;

public class FredTimeUtils {
    @NonNls
    public static final ZoneId FRED_TIME_ZONE_ID = ZoneId.of("GMT");

    /**
     * The static fields initialise in textual order. FRED_TIME_ZONE must stay above the formats
     * below, because they read it while being created.
     */
    public static final TimeZone FRED_TIME_ZONE = TimeZone.getTimeZone(FRED_TIME_ZONE_ID);
    public static final DateFormat ACCURATE_TO_DAY_FORMAT = getDailyFormat();

    private static final String ACCURATE_TO_MONTH_DATE_FORMAT = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.model.FredTimeUtils.AccurateToMonthDateFormat",
        "MMM yyyy");
    private static final DateFormat ACCURATE_TO_MONTH_FORMAT = createDateFormat(ACCURATE_TO_MONTH_DATE_FORMAT);

    private static final String ACCURATE_TO_YEAR_DATE_FORMAT = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.model.FredTimeUtils.AccurateToYearDateFormat",
        "yyyy");
    private static final DateFormat ACCURATE_TO_YEAR_FORMAT = createDateFormat(ACCURATE_TO_YEAR_DATE_FORMAT);

    private static final boolean CAN_SELECT_FUTURE_DATES = false;

    private FredTimeUtils() { }

    private static DateFormat getDailyFormat() {
        // Cloning gives this class its own formatter, so changes to it do not touch the instance
        // that ChartDataUtils returns.
        return (DateFormat) ChartDataUtils.getDateFormatter(FRED_TIME_ZONE).clone();
    }

    public static DateFormat chooseDateFormat(FrequencyType frequencyType) {
        // A null frequency makes the switch throw NullPointerException. For example, QUARTERLY
        // gets the month format, with the default pattern "MMM yyyy".
        switch (frequencyType) {
            case DAILY:
            case WEEKLY:
            case BIWEEKLY:
                return ACCURATE_TO_DAY_FORMAT;

            case MONTHLY:
            case QUARTERLY:
            case SEMIANNUAL:
                return ACCURATE_TO_MONTH_FORMAT;

            case ANNUAL:
            case FIVEYEAR:
                return ACCURATE_TO_YEAR_FORMAT;
        }

        // Reached for any FrequencyType constant that is not listed above.
        throw new IllegalArgumentException("Unsupported aggregation frequency: " + frequencyType);
    }

    private static SimpleDateFormat createDateFormat(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // Dates are rendered in GMT whatever the default zone of the running machine.
        dateFormat.setTimeZone(FRED_TIME_ZONE);
        return dateFormat;
    }

    public static DateSelector createDateSelector(ComponentFactory componentFactory, long time) {
        // Passes the fixed false flag, so the selector in the GMT zone never allows future dates.
        return componentFactory.createDateSelector(time, FRED_TIME_ZONE, CAN_SELECT_FUTURE_DATES);
    }
}
