/*
 * Wraps another date selector and forwards every call unchanged except reading the time, where the
 * delegate's instant is moved to the configured time of day in the configured zone. Setting a time
 * passes it through as is, so a value read back can differ from the one just set.
 */
package com.fenvetro.toschart.widgets;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * The {@code AdjustedDateSelector} class is a composite component for controlling date selection.
 */
public class AdjustedDateSelector implements DateSelector {

    private final DateSelector delegate;
    private final LocalTime time;
    private final ZoneId zoneId;

    /**
     * Creates new {@code AdjustedDateSelector} instance.
     *
     * @param dateSelector delegated dateSelector
     * @param time time to apply to date
     * @param zoneId time zone for date
     */
    public AdjustedDateSelector(DateSelector dateSelector, LocalTime time, ZoneId zoneId) {
        this.delegate = dateSelector;
        this.time = time;
        this.zoneId = zoneId;
    }

    @Override
    public long getTimeInMillis() {
        return adjustTime(delegate.getTimeInMillis());
    }

    /**
     * Converts the instant to a local date-time in zoneId, replaces only the time-of-day fields,
     * then converts back; toEpochSecond drops milliseconds, so the result is a whole second. E.g.
     * zone UTC and time 00:00: delegate value 90,061,500 ms (one day, one hour, one minute, 1.5 s)
     * becomes 86,400,000. A local time in a daylight-saving gap or overlap is resolved by
     * ZonedDateTime's rules.
     */
    private long adjustTime(long timeMillis) {
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeMillis), zoneId);
        LocalDateTime adjustedDateTime = dateTime.with(time);
        return adjustedDateTime.atZone(zoneId).toEpochSecond() * 1000;
    }

    @Override
    public boolean isErrorState() {
        return delegate.isErrorState();
    }

    @Override
    public void setErrorState(boolean errorOccurred) {
        delegate.setErrorState(errorOccurred);
    }

    @Override
    public JComponent getView() {
        return delegate.getView();
    }

    @Override
    public void setTimeInMillis(long timeInMillisUTC) {
        delegate.setTimeInMillis(timeInMillisUTC);
    }

    @Override
    public void addChangeListener(ChangeListener dateChangeListener) {
        delegate.addChangeListener(dateChangeListener);
    }

    @Override
    public JComponent getFocusOwner() {
        return delegate.getFocusOwner();
    }
}
