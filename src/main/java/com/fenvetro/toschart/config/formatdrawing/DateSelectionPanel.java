/*
 * Lets the user pick an instant as a date from a DateSelector plus a time of day from a spinner,
 * both in the given time zone. Both widgets share one listener that only marks the cached result
 * stale. getTime recomputes lazily, taking the selected calendar day and overwriting hour, minute
 * and second with the spinner's values. createDateFormat is a static helper that does not touch
 * any panel state.
 */
package com.fenvetro.toschart.config.formatdrawing;

import com.fenvetro.tos.gui.widgets.SpinnerDateModelWithTimeZone;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.widgets.DateSelector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

import org.jetbrains.annotations.NonNls;

/**
 * The panel for date and time selection.
 */
class DateSelectionPanel extends JPanel {


    /**
     * A template formatter shared by every panel; createFormatterFactory copies it and sets the
     * time zone on the copy, so each spinner keeps its own zone.
     */
    @NonNls
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    private static final String DATE_LABEL_TEXT =
            LocalizerHook.getString_u("toschart.config.formatdrawing.DateSelectionPanel.DateLabel", "Date: ");

    private static final boolean ENABLE_FUTURE_DATES = true;

    private final DateSelector dateSelector;
    private final JSpinner timeSpinner;

    private final TimeZone timeZone;

    /**
     * Starts true so the first getTime computes a result. TimeChangeListener sets it back to true
     * whenever either widget changes.
     */
    private boolean recalculateTime = true;

    /**
     * Valid only while recalculateTime is false.
     */
    private long cachedTime;

    public DateSelectionPanel(long time, TimeZone timeZone, ComponentFactory componentFactory) {
        this.timeZone = timeZone;
        this.timeSpinner = createTimeSpinner(time, timeZone);
        this.dateSelector = componentFactory.createDateSelector(time, timeZone, ENABLE_FUTURE_DATES);

        DateSelectionPanel.TimeChangeListener timeChangeListener = new DateSelectionPanel.TimeChangeListener();
        timeSpinner.addChangeListener(timeChangeListener);
        dateSelector.addChangeListener(timeChangeListener);

        add(new JLabel(DATE_LABEL_TEXT));
        add(dateSelector.getView());
        add(timeSpinner);
    }

    public long getTime() {
        if (recalculateTime) {
            cachedTime = calculateTime();
            recalculateTime = false;
        }
        return cachedTime;
    }

    private long calculateTime() {
        // Both calendars use the panel's zone, so the fields are read and set as wall-clock time
        // there. A chosen day with the spinner at 09:30:15 yields that day at 09:30:15 in the
        // zone. Milliseconds are not set, so they carry over from the date selector's value.
        Calendar dateCalendar = Calendar.getInstance(timeZone);
        dateCalendar.setTimeInMillis(dateSelector.getTimeInMillis());

        Calendar timeCalendar = Calendar.getInstance(timeZone);
        timeCalendar.setTime(((SpinnerDateModel) timeSpinner.getModel()).getDate());

        dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        dateCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));

        return dateCalendar.getTimeInMillis();
    }

    private static JSpinner createTimeSpinner(long time, TimeZone timeZone) {
        // The model's step field is the minute with a step of 1.
        SpinnerDateModel timeSpinnerModel = new SpinnerDateModelWithTimeZone(timeZone, Calendar.MINUTE, 1);
        JSpinner timeField = new JSpinner(timeSpinnerModel);
        timeSpinnerModel.setValue(new Date(time));

        JSpinner.DateEditor editor = new JSpinner.DateEditor(timeField);
        // Replacing the formatter factory makes the field show HH:mm:ss in the panel's zone
        // instead of the editor's default pattern and zone.
        editor.getTextField().setFormatterFactory(createFormatterFactory(timeZone));
        timeField.setEditor(editor);

        return timeField;
    }

    private static JFormattedTextField.AbstractFormatterFactory createFormatterFactory(TimeZone timeZone) {
        // SimpleDateFormat is mutable and shared; setting the zone on the static instance itself
        // would change it for every panel.
        SimpleDateFormat timeFormat = (SimpleDateFormat) TIME_FORMAT.clone();
        timeFormat.setTimeZone(timeZone);
        DateFormatter defaultFormat = new DateFormatter(timeFormat);
        return new DefaultFormatterFactory(defaultFormat);
    }

    /**
     * A daily format shows only the short date, otherwise short date and time. A null zone leaves
     * the format's default zone in place.
     */
    public static DateFormat createDateFormat(boolean isDaily, TimeZone time_zone) {
        DateFormat result = isDaily ? DateFormat.getDateInstance(DateFormat.SHORT) :
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        if (time_zone != null) {
            result.setTimeZone(time_zone);
        }
        return result;
    }

    private class TimeChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Only flags the cache as stale; the work is deferred to the next getTime call.
            recalculateTime = true;
        }
    }



}
