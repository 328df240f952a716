/*
 * Checks the begin dates ChartRange computes from a given moment. The test works in Chicago time,
 * so the expected midnights do not depend on the machine's zone.
 */
package com.fenvetro.tos.chartdata;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;

public class ChartRangeTest {
    private static final ZoneId CST = ZoneId.of("America/Chicago");

    /**
     * Epoch milliseconds of a whole hour on a Chicago calendar date.
     */
    private static long cst(int year, int month, int day, int hour) {
        return LocalDateTime.of(year, month, day, hour, 0).atZone(CST).toInstant().toEpochMilli();
    }

    @Test
    public void dayRangesCountTradingDaysBackToMidnight() {
        // Wednesday 2024-03-13 noon: five trading days back is Wednesday 2024-03-06, skipping the weekend.
        assertEquals(cst(2024, 3, 6, 0), ChartRange.DAY5.getBeginDate(cst(2024, 3, 13, 12)));
        // Monday: one trading day back is the Friday before.
        assertEquals(cst(2024, 3, 8, 0), ChartRange.DAY1.getBeginDate(cst(2024, 3, 11, 12)));
    }

    @Test
    public void calendarRangesStartAtMidnight() {
        // MONTH3 goes back three calendar months to the same day of the month at midnight. YTD
        // starts at the first day of the year, and TODAY at midnight of the same day.
        assertEquals(cst(2023, 12, 13, 0), ChartRange.MONTH3.getBeginDate(cst(2024, 3, 13, 12)));
        assertEquals(cst(2024, 1, 1, 0), ChartRange.YTD.getBeginDate(cst(2024, 3, 13, 12)));
        assertEquals(cst(2024, 3, 13, 0), ChartRange.TODAY.getBeginDate(cst(2024, 3, 13, 12)));
        assertEquals(ChartRange.DAY5, ChartRange.getChartRangeByShortName("5d"));
    }
}
