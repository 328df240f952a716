/*
 * Value object for a year and quarter. Ordering and stepping back both go through one linear
 * ordinal, year times four plus the zero-based quarter. Rolling back into the previous year
 * therefore falls out of integer division and remainder, with no special case.
 */
package com.fenvetro.toschart.earnings.common.model;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;

public class EarningsQuarter implements Comparable<EarningsQuarter>{

    private final int year;
    private final int quarter;

    public EarningsQuarter(int year, int quarter) {
        this.year = year;
        this.quarter = quarter;
    }

    public int getYear() {
        return year;
    }

    public int getQuarter() {
        return quarter;
    }

    /**
     * Example: 2020 Q1 has ordinal 8080. Minus one gives 8079, which maps back to year 2019,
     * quarter 4.
     */
    public EarningsQuarter previous() {
        return fromOrdinal(toOrdinal() - 1);
    }

    @Override
    public int compareTo(EarningsQuarter o) {
        return Integer.compare(toOrdinal(), o.toOrdinal());
    }

    /**
     * The mapping is one-to-one only when quarter is between 1 and 4. The constructor does not
     * check this.
     */
    private int toOrdinal() {
        return year * 4 + (quarter - 1);
    }

    private static EarningsQuarter fromOrdinal(int ordinal) {
        return new EarningsQuarter(ordinal / 4, (ordinal % 4) + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EarningsQuarter that = (EarningsQuarter) o;
        // Compares the same two fields that make up the ordinal, so for quarters 1 to 4 this
        // agrees with compareTo.
        return year == that.year && quarter == that.quarter;
    }

    @Override
    public int hashCode() {
        return Objects.hash(year, quarter);
    }

    @NonNls
    @Override
    public String toString() {
        return "EarningsQuarter{"
                + "year=" + year
                + ", quarter=" + quarter
                + '}';
    }
}
