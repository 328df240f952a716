/*
 * Builds and compares fundamentals periods made of a year and an interval, where 0 means annual
 * and 1 to 4 mean quarters. One public factory derives the period from an epoch timestamp and a
 * period type; the other uses a year, a quarter and a one-letter reporting-period code. Both send
 * quarterly cases through a private factory that rejects unknown quarter numbers. uniqueID joins
 * the year and the interval digit, and the history map uses it as a numeric sort key. Instances
 * are immutable and compare equal by year and interval.
 */
package com.fenvetro.toschart.stockfundamentals.model;

import com.fenvetro.tos.data.fundamental.HistoryPeriodType;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Holds period of fundamental data (data reporting period or reporting interval)
 */
public final class StockFundamentalsPeriod {
    /**
     * Reporting-period codes. In create, the three codes A, B and 0 mean annual periods;
     * ALL_REPORTS collects all five codes for validation.
     */
    private enum Report {
        ANNUAL("A"),
        ANNUAL_RESTATED("B"),
        CURRENT_ANNUAL("0"),
        QTR("Q"),
        QTR_RESTATED("C");

        private final String value;

        Report(String s) {
            value = s;
        }

        public String toString() {
            return value;
        }
    }

    /**
     * Built once from the enum's toString values, so isValidReportingPeriod accepts exactly these
     * five codes, and the match is case-sensitive.
     */
    private static final Set<String> ALL_REPORTS = Arrays.stream(Report.values())
            .map(Report::toString)
            .collect(Collectors.toSet());

    // interval value is a part of period uniqueId
    private enum Interval {
        ANNUAL(0),
        Q1(1),
        Q2(2),
        Q3(3),
        Q4(4);

        private final int value;

        /**
         * Lookup from numeric value to constant; fromInt returns null for any value outside 0 to
         * 4.
         */
        private static final Map<Integer, Interval> INTERVAL_MAP =
                Arrays.stream(Interval.values())
                        .collect(Collectors.toMap(Interval::toInt, Function.identity()));

        private Interval(int value) {
            this.value = value;
        }

        public static Interval fromInt(int value) {
            return INTERVAL_MAP.get(value);
        }

        public int toInt() {
            return value;
        }
    }

    public static StockFundamentalsPeriod create(long timestamp, HistoryPeriodType periodType) {
        // The timestamp is read in the JVM's default time zone, so a timestamp near midnight on a
        // year or quarter boundary can fall into a different period on machines set to other
        // zones.
        LocalDate date = Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).toLocalDate();

        int year = date.getYear();
        boolean annual = periodType == HistoryPeriodType.ANNUAL;

        if (annual) {
            return new StockFundamentalsPeriod(year);
        }

        // The ISO quarter of year is always 1 to 4, so this path never reaches the exception in
        // the private factory.
        int qtr = date.get(IsoFields.QUARTER_OF_YEAR);
        return create(year, qtr);
    }

    public static StockFundamentalsPeriod create(int year, int qtr, String reportingPeriod) {
        // Every code other than A, B and 0 takes the quarterly path, unknown codes included; a
        // null code throws NullPointerException from equals.
        boolean annual = reportingPeriod.equals(Report.ANNUAL.toString())
                || reportingPeriod.equals(Report.ANNUAL_RESTATED.toString())
                || reportingPeriod.equals(Report.CURRENT_ANNUAL.toString());

        if (annual) {
            return new StockFundamentalsPeriod(year);
        }
        return create(year, qtr);
    }

    /**
     * A qtr of 0 resolves to the ANNUAL interval and so yields an annual period; values outside 0
     * to 4 throw IllegalArgumentException naming the accepted intervals.
     */
    private static StockFundamentalsPeriod create(int year, int qtr) throws IllegalArgumentException {
        Interval i = Interval.fromInt(qtr);
        if (i != null) {
            return new StockFundamentalsPeriod(year, i);
        } else {
            throw new IllegalArgumentException(
                    String.format("invalid quarter in <StockFundamentalsPeriod> constructor, expected one of %s, got %d",
                            Arrays.toString(Interval.values()), qtr));
        }
    }

    private final Interval interval;
    private final int year;

    private StockFundamentalsPeriod(int year) {
        this(year, Interval.ANNUAL);
    }

    private StockFundamentalsPeriod(int year, Interval interval) {
        this.year = year;
        this.interval = interval;
    }

    /**
     * @return unique identifier as the string concatenation of the year and the quarter,
     * Example format: 20181 in this case it means 2018-1Q.
     */
    public String uniqueID() {
        // Example: year 2018 with Q1 gives "20181", annual 2018 gives "20180", and the annual
        // period of year 0 gives "00".
        return String.valueOf(year) + String.valueOf(interval.toInt());
    }

    public boolean isAnnual() {
        return interval.toInt() == Interval.ANNUAL.toInt();
    }

    public int getYear() {
        return year;
    }

    public int getRawInterval() {
        return interval.toInt();
    }

    public static boolean isValidReportingPeriod(String reportingPeriod) {
        return ALL_REPORTS.contains(reportingPeriod);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StockFundamentalsPeriod)) return false;
        StockFundamentalsPeriod that = (StockFundamentalsPeriod) o;
        return year == that.year &&
                interval == that.interval;
    }

    @Override
    public int hashCode() {
        return Objects.hash(year, interval);
    }

    @Override
    public String toString() {
        return "StockFundamentalsPeriod{" +
                "year=" + year +
                ", interval=" + interval +
                '}';
    }
}
