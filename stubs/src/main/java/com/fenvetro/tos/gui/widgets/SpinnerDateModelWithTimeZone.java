// Stand-in for the trading platform's date spinner model for a chosen time zone.
package com.fenvetro.tos.gui.widgets;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.SpinnerDateModel;

/**
 * Date spinner model that steps the calendar field in the given time zone (not the JVM's), so a
 * day step crosses midnight of that zone.
 */
public class SpinnerDateModelWithTimeZone extends SpinnerDateModel {

    private final TimeZone timeZone;
    private final int step;

    /**
     * @param calendarField the {@link Calendar} field the arrows change
     * @param step          how much one arrow press adds
     */
    public SpinnerDateModelWithTimeZone(TimeZone timeZone, int calendarField, int step) {
        super(new Date(), null, null, calendarField);
        this.timeZone = timeZone;
        this.step = step;
    }

    @Override
    public Object getNextValue() {
        return stepped(step);
    }

    @Override
    public Object getPreviousValue() {
        return stepped(-step);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object stepped(int amount) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(getDate());
        calendar.add(getCalendarField(), amount);
        Date date = calendar.getTime();
        Comparable start = getStart();
        Comparable end = getEnd();
        if ((start != null && start.compareTo(date) > 0) || (end != null && end.compareTo(date) < 0))
            return null;
        return date;
    }
}
