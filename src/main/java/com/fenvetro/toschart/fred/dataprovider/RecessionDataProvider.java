/*
 * Holds a fixed list of recession peaks and troughs, built once by the private constructor of a
 * single eagerly created instance and returned by getRecessions. Each date string is parsed to
 * epoch milliseconds with a yyyy-MM-dd format and wrapped as a Recession. The whole list is then
 * sorted newest first and wrapped read-only, so every caller shares one list that can't be changed
 * after construction.
 */
package com.fenvetro.toschart.fred.dataprovider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class RecessionDataProvider {

    /**
     * Orders by descending time, so the latest point, the 2009-06-01 trough, comes first. This
     * must stay declared above INSTANCE: static fields initialize in text order, and the
     * constructor sorts with this comparator, so declaring it below would leave it null during
     * that sort.
     */
    private static final Comparator<Recession> RECESSION_COMPARATOR = Comparator.comparingLong(Recession::getTime).reversed();
    private static final RecessionDataProvider INSTANCE = new RecessionDataProvider();

    /**
     * Instance field initializers run before the constructor body, so this format is ready when
     * the constructor calls toDate, its only user.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final List<Recession> recessions;

    private RecessionDataProvider() {
        // Peaks and troughs are added in alternating chronological order, but the final sort makes
        // insertion order invisible to callers.
        List<Recession> recessions = new ArrayList<>();
        addPeak(recessions, toDate("1857-06-01"));
        addTrough(recessions, toDate(" 1858-12-01"));
        addPeak(recessions, toDate("1860-10-01"));
        addTrough(recessions, toDate(" 1861-06-01"));
        addPeak(recessions, toDate("1865-04-01"));
        addTrough(recessions, toDate(" 1867-12-01"));
        addPeak(recessions, toDate("1869-06-01"));
        addTrough(recessions, toDate(" 1870-12-01"));
        addPeak(recessions, toDate("1873-10-01"));
        addTrough(recessions, toDate(" 1879-03-01"));
        addPeak(recessions, toDate("1882-03-01"));
        addTrough(recessions, toDate(" 1885-05-01"));
        addPeak(recessions, toDate("1887-03-01"));
        addTrough(recessions, toDate(" 1888-04-01"));
        addPeak(recessions, toDate("1890-07-01"));
        addTrough(recessions, toDate(" 1891-05-01"));
        addPeak(recessions, toDate("1893-01-01"));
        addTrough(recessions, toDate(" 1894-06-01"));
        addPeak(recessions, toDate("1895-12-01"));
        addTrough(recessions, toDate(" 1897-06-01"));
        addPeak(recessions, toDate("1899-06-01"));
        addTrough(recessions, toDate(" 1900-12-01"));
        addPeak(recessions, toDate("1902-09-01"));
        addTrough(recessions, toDate(" 1904-08-01"));
        addPeak(recessions, toDate("1907-05-01"));
        addTrough(recessions, toDate(" 1908-06-01"));
        addPeak(recessions, toDate("1910-01-01"));
        addTrough(recessions, toDate(" 1912-01-01"));
        addPeak(recessions, toDate("1913-01-01"));
        addTrough(recessions, toDate(" 1914-12-01"));
        addPeak(recessions, toDate("1918-08-01"));
        addTrough(recessions, toDate(" 1919-03-01"));
        addPeak(recessions, toDate("1920-01-01"));
        addTrough(recessions, toDate(" 1921-07-01"));
        addPeak(recessions, toDate("1923-05-01"));
        addTrough(recessions, toDate(" 1924-07-01"));
        addPeak(recessions, toDate("1926-10-01"));
        addTrough(recessions, toDate(" 1927-11-01"));
        addPeak(recessions, toDate("1929-08-01"));
        addTrough(recessions, toDate(" 1933-03-01"));
        addPeak(recessions, toDate("1937-05-01"));
        addTrough(recessions, toDate(" 1938-06-01"));
        addPeak(recessions, toDate("1945-02-01"));
        addTrough(recessions, toDate(" 1945-10-01"));
        addPeak(recessions, toDate("1948-11-01"));
        addTrough(recessions, toDate(" 1949-10-01"));
        addPeak(recessions, toDate("1953-07-01"));
        addTrough(recessions, toDate(" 1954-05-01"));
        addPeak(recessions, toDate("1957-08-01"));
        addTrough(recessions, toDate(" 1958-04-01"));
        addPeak(recessions, toDate("1960-04-01"));
        addTrough(recessions, toDate(" 1961-02-01"));
        addPeak(recessions, toDate("1969-12-01"));
        addTrough(recessions, toDate(" 1970-11-01"));
        addPeak(recessions, toDate("1973-11-01"));
        addTrough(recessions, toDate(" 1975-03-01"));
        addPeak(recessions, toDate("1980-01-01"));
        addTrough(recessions, toDate(" 1980-07-01"));
        addPeak(recessions, toDate("1981-07-01"));
        addTrough(recessions, toDate(" 1982-11-01"));
        addPeak(recessions, toDate("1990-07-01"));
        addTrough(recessions, toDate(" 1991-03-01"));
        addPeak(recessions, toDate("2001-03-01"));
        addTrough(recessions, toDate(" 2001-11-01"));
        addPeak(recessions, toDate("2007-12-01"));
        addTrough(recessions, toDate(" 2009-06-01"));
        // Sorting before wrapping means the published list is already ordered. Through the
        // unmodifiable view, any add, set or sort call from a caller throws
        // UnsupportedOperationException.
        recessions.sort(RECESSION_COMPARATOR);
        this.recessions = Collections.unmodifiableList(recessions);
    }

    private static void addPeak(List<Recession> recessions, long date) {
        recessions.add(new Recession(Recession.RecessionType.PEAK, date));
    }

    private static void addTrough(List<Recession> recessions, long date) {
        recessions.add(new Recession(Recession.RecessionType.THROUGH, date));
    }

    /**
     * Every call returns the same shared list, sorted newest first.
     */
    public static List<Recession> getRecessions() {
        return INSTANCE.recessions;
    }

    /**
     * SimpleDateFormat parses in its default time zone, so each result is midnight of that day in
     * local time. A ParseException becomes an IllegalStateException, which would abort creation of
     * INSTANCE and so fail class initialization.
     */
    private long toDate(@NonNls String date) {
        try {
            return dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("Can't parse date for RecessionDataProvider", e);
        }
    }
}
