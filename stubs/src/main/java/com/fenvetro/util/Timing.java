// Stand-in for the trading-calendar utility of the maker's library: days of a time zone by id, time and yyyymmdd.
package com.fenvetro.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calendar days in one time zone. A day id counts days from 1970-01-01 of that zone.
 * Weekends are not trading days; no exchange holidays are known here.
 */
public class Timing {
    public static final Timing CST = new Timing(TimeZone.getTimeZone("America/Chicago"));
    public static final Timing EST = new Timing(TimeZone.getTimeZone("America/New_York"));
    public static final Timing LOCAL = new Timing(TimeZone.getDefault());

    private final TimeZone timeZone;
    private final ZoneId zoneId;
    private final ConcurrentHashMap<Integer, Day> days = new ConcurrentHashMap<>();

    public Timing(TimeZone timeZone) {
        this.timeZone = timeZone;
        this.zoneId = timeZone.toZoneId();
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public ZoneId getZoneId() {
        return zoneId;
    }

    public Calendar getCalendar() {
        return Calendar.getInstance(timeZone);
    }

    public Day getById(int dayId) {
        return days.computeIfAbsent(dayId, id -> new Day(LocalDate.ofEpochDay(id)));
    }

    public Day getByTime(long time) {
        return getById((int) java.time.Instant.ofEpochMilli(time).atZone(zoneId).toLocalDate().toEpochDay());
    }

    /**
     * Returns the day of a year*10000 + month*100 + day number.
     */
    public Day getByYmd(int yearMonthDayNumber) {
        return getById((int) LocalDate.of(yearMonthDayNumber / 10000, yearMonthDayNumber / 100 % 100,
            yearMonthDayNumber % 100).toEpochDay());
    }

    public Day today() {
        return getByTime(System.currentTimeMillis());
    }

    /**
     * One calendar day of this timing.
     */
    public class Day {
        public final int day_id;
        public final int year_month_day_number;
        /** Start of the day, in milliseconds. */
        public final long day_start;
        /** Last millisecond of the day. */
        public final long day_end;
        /** Start of the year of this day, in milliseconds. */
        public final long year_start;
        private final LocalDate date;

        Day(LocalDate date) {
            this.date = date;
            day_id = (int) date.toEpochDay();
            year_month_day_number = date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
            day_start = date.atStartOfDay(zoneId).toInstant().toEpochMilli();
            day_end = date.plusDays(1).atStartOfDay(zoneId).toInstant().toEpochMilli() - 1;
            year_start = date.withDayOfYear(1).atStartOfDay(zoneId).toInstant().toEpochMilli();
        }

        /**
         * Returns 1 for Monday, ... 5 for Friday, 6 for Saturday, 7 for Sunday.
         */
        public int dayOfWeekNumber() {
            return date.getDayOfWeek().getValue();
        }

        public int yearNumber() {
            return date.getYear();
        }

        /**
         * Returns the month, 1 for January.
         */
        public int monthNumber() {
            return date.getMonthValue();
        }

        public boolean isWeekend() {
            DayOfWeek dow = date.getDayOfWeek();
            return dow == DayOfWeek.SATURDAY || dow == DayOfWeek.SUNDAY;
        }

        public boolean isHoliday() {
            return false;
        }

        public boolean isTrading() {
            return !isWeekend() && !isHoliday();
        }

        @Override
        public String toString() {
            return "Day{" + year_month_day_number + ", id=" + day_id + "}";
        }
    }
}
