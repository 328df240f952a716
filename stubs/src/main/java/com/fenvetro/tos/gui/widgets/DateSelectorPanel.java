// Stand-in for the trading platform's month calendar for picking a date.
package com.fenvetro.tos.gui.widgets;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Month calendar in a time zone. Clicking a day reports that day, at the time of day of the
 * initial time, to the listener. Days after today can be disabled.
 */
public class DateSelectorPanel extends JPanel {

    /** Receives the picked date. */
    public interface DateSelectionListener {
        void dateSelected(Date date);
    }

    private final Calendar shown;
    private final boolean allowFuture;
    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    private final JPanel days = new JPanel(new GridLayout(0, 7));
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
    private DateSelectionListener listener;

    public DateSelectorPanel(long time, TimeZone timeZone, boolean allowFuture) {
        super(new BorderLayout());
        this.allowFuture = allowFuture;
        shown = Calendar.getInstance(timeZone);
        shown.setTimeInMillis(time);
        monthFormat.setTimeZone(timeZone);

        JPanel header = new JPanel(new BorderLayout());
        JButton previous = new JButton("<");
        previous.addActionListener(e -> moveMonth(-1));
        JButton next = new JButton(">");
        next.addActionListener(e -> moveMonth(1));
        header.add(previous, BorderLayout.WEST);
        header.add(monthLabel, BorderLayout.CENTER);
        header.add(next, BorderLayout.EAST);
        add(header, BorderLayout.NORTH);
        add(days, BorderLayout.CENTER);
        fill();
    }

    public void setDateSelectionListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    private void moveMonth(int amount) {
        shown.add(Calendar.MONTH, amount);
        fill();
    }

    private void fill() {
        days.removeAll();
        monthLabel.setText(monthFormat.format(shown.getTime()));
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int d = 0; d < 7; d++) {
            int weekday = (shown.getFirstDayOfWeek() - 1 + d) % 7 + 1;
            days.add(new JLabel(weekdays[weekday], SwingConstants.CENTER));
        }
        Calendar day = (Calendar) shown.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int blanks = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++)
            days.add(new JLabel());
        int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        long now = System.currentTimeMillis();
        for (int d = 1; d <= length; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            Date date = day.getTime();
            JButton button = new JButton(String.valueOf(d));
            button.setMargin(new java.awt.Insets(1, 1, 1, 1));
            Calendar startOfDay = (Calendar) day.clone();
            startOfDay.set(Calendar.HOUR_OF_DAY, 0);
            startOfDay.set(Calendar.MINUTE, 0);
            startOfDay.set(Calendar.SECOND, 0);
            startOfDay.set(Calendar.MILLISECOND, 0);
            button.setEnabled(allowFuture || startOfDay.getTimeInMillis() <= now);
            button.addActionListener(e -> {
                if (listener != null)
                    listener.dateSelected(date);
            });
            days.add(button);
        }
        revalidate();
        repaint();
    }
}
