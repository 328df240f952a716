/*
 * A panel that pairs a day-stepping date spinner with a calendar button that opens a popup picker.
 * The spinner shows dates as MM/dd/yyyy in the given time zone. Every edit to the spinner's text
 * is parsed. When the text parses to a new date, that date is committed to the model without
 * rewriting the text, and the registered change listeners are told. Dates from setTimeInMillis or
 * from the popup go to the model, and the editor then rewrites the text, which runs the same
 * document listener. Typed dates are bounded below by TimeDef.MIN_QD_TIME and, unless future dates
 * are enabled, above by the moment the selector was built.
 */
package com.fenvetro.toschart.widgets.calendar;

import com.fenvetro.toschart.widgets.DateSelectorPopup;
import com.fenvetro.tos.gui.widgets.SpinnerDateModelWithTimeZone;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class DefaultDateSelector extends JPanel implements DateSelector {
    /**
     * Normal and rollover icons for the calendar button, shared by every instance.
     */
    @NonNls
    private static final IconInfo CALENDAR = createIconInfo("calendar.png", "calendarIcon");
    @NonNls
    private static final IconInfo CALENDAR_OVER = createIconInfo("calendar_over.png", "calendarIcon_over");

    private final JSpinner dateSpinner;
    /**
     * Read by createDateSpinner and by the popup. It must be assigned before the spinner is built,
     * which the constructor does.
     */
    private final boolean enableFutureDates;
    /**
     * A set, so adding the same listener twice keeps one copy. Copy-on-write lets a listener add
     * another listener while notifyListeners is iterating.
     */
    private final CopyOnWriteArraySet<ChangeListener> listenersHolder =
            new CopyOnWriteArraySet<>();

    public DefaultDateSelector(long time, TimeZone timeZone, boolean enableFutureDates) {
        super(new BorderLayout());
        this.enableFutureDates = enableFutureDates;

        dateSpinner = createDateSpinner(time, chooseDateFormat(timeZone), timeZone);
        JButton calendarButton = createCalendarButton(timeZone);

        add(dateSpinner, BorderLayout.CENTER);
        add(calendarButton, BorderLayout.EAST);

        // Runs last because the document listener seeds its last date from the editor's text,
        // which exists only once the spinner is built.
        setupListeners();
    }

    /**
     * A null zone leaves the format in the JVM default zone.
     */
    private static DateFormat chooseDateFormat(TimeZone timeZone) {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        if (timeZone != null)
            dateFormat.setTimeZone(timeZone);
        return dateFormat;
    }

    private JSpinner createDateSpinner(long time, DateFormat dateFormat, TimeZone timeZone) {
        // Each arrow click moves the date by one day.
        SpinnerDateModel dateSpinnerModel = new SpinnerDateModelWithTimeZone(timeZone, Calendar.DAY_OF_MONTH, 1);
        dateSpinnerModel.setValue(new Date(time));
        DateFormatter formatter = new DateFormatter(dateFormat);
        formatter.setMinimum(new Date(TimeDef.MIN_QD_TIME));
        if (!enableFutureDates)
            formatter.setMaximum(new Date());
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(formatter);
        JSpinner dateField = new JSpinner(dateSpinnerModel);
        // The arrows stop at the formatter's maximum. Set after the editor is built, which would
        // otherwise widen its field to fit that end date.
        dateSpinnerModel.setEnd((Date) formatter.getMaximum());
        // The field's formatter factory is replaced so that typed text goes through the bounded
        // formatter rather than the spinner's own.
        final JFormattedTextField textField = ((JSpinner.DefaultEditor)dateField.getEditor()).getTextField();
        textField.setFormatterFactory(formatterFactory);
        return dateField;
    }

    private JButton createCalendarButton(TimeZone timeZone) {
        JButton button = new JButton(CALENDAR.getSizeDependentIcon());
        button.setRolloverIcon(CALENDAR_OVER.getSizeDependentIcon());
        button.addActionListener(new CalendarButtonListener(timeZone));
        button.setHorizontalTextPosition(SwingConstants.LEFT);
        // The button takes no focus when clicked, so focus stays where it was.
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setBorder(null);
        return button;
    }

    @Override
    public long getTimeInMillis() {
        // Unparsable or out-of-range text falls back to the model value, the last date typed or
        // set.
        Long inputDate = getDateFromInputField();
        return inputDate == null
                ? ((SpinnerDateModel) dateSpinner.getModel()).getDate().getTime()
                : inputDate;
    }

    @Override
    public void setTimeInMillis(long timeInMillis) {
        // Goes through the model, so the editor's text and, through the document listener, the
        // change listeners follow.
        setDate(new Date(timeInMillis));
    }

    private void setDate(Date date) {
        dateSpinner.getModel().setValue(date);
    }

    @Override
    public void addChangeListener(ChangeListener dateChangeListener) {
        listenersHolder.add(dateChangeListener);
    }

    @Override
    public JComponent getFocusOwner() {
        return dateSpinner.getEditor();
    }

    @Override
    public JComponent getView() {
        return this;
    }

    /**
     * No error state is kept: text that fails to parse simply fires nothing.
     */
    @Override
    public boolean isErrorState() {
        return false;
    }

    @Override
    public void setErrorState(boolean errorOccurred) {
        // Empty
    }
    /**
     * The event's source is the spinner, not this panel. Listeners run on the caller's thread, in
     * the order they were added.
     */
    private void notifyListeners() {
        ChangeEvent changeEvent = new ChangeEvent(dateSpinner);
        listenersHolder.forEach(l -> l.stateChanged(changeEvent));
    }

    @Nullable
    private Long getDateFromInputField()  {
        JFormattedTextField textField = ((JSpinner.DefaultEditor)dateSpinner.getEditor()).getTextField();
        String text = textField.getText();
        Date date;
        try {
            date = (Date) textField.getFormatter().stringToValue(text);
            return  date.getTime();
        } catch (ParseException ignored) {
            return null;
        }
    }

    /**
     * Makes the typed date the field's value and the model's, leaving the text as it is typed:
     * the editor, which rewrites the text from the model, doesn't hear this change.
     */
    private void commitTypedDate() {
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) dateSpinner.getEditor();
        // With the editor unhooked, the model change that commitEdit causes does not reformat the
        // text. Swing documents also refuse changes made while they are notifying their listeners,
        // and this runs inside the document listener.
        dateSpinner.removeChangeListener(editor);
        try {
            editor.getTextField().commitEdit();
        } catch (ParseException ignored) {
            // only text that parses is committed
        } finally {
            // Re-added on every outcome; without it, later model changes would no longer reach the
            // text.
            dateSpinner.addChangeListener(editor);
        }
    }

    private void setupListeners() {
        JFormattedTextField textField = ((JSpinner.DefaultEditor) dateSpinner.getEditor()).getTextField();
        textField.getDocument().addDocumentListener(new DocumentListener() {
            // Seeded with the date the initial text parses to, else the initial model value, so
            // retyping the starting date fires nothing.
            private long lastDate = getDateFromInputField() != null
                    ? getDateFromInputField()
                    : ((SpinnerDateModel) dateSpinner.getModel()).getDate().getTime();

            @Override
            public void insertUpdate(DocumentEvent e) {
                onUpdate();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onUpdate();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onUpdate();
            }

            private void onUpdate() {
                Long date = getDateFromInputField();
                // Partial text that does not parse fires nothing, and a focus change reverts it to
                // the last date typed. Replacing the text with the same date, as a remove followed
                // by an insert, does not fire twice.
                if (date != null && lastDate != date) {
                    lastDate = date;
                    // The commit happens before notifying, so a listener that reads the model or
                    // getTimeInMillis sees the new date.
                    commitTypedDate();
                    notifyListeners();
                }
            }
        });
    }

    private class CalendarButtonListener implements ActionListener {
        private final TimeZone timeZone;

        public CalendarButtonListener(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The popup opens on the typed date if it parses, else on the model's date.
            DateSelectorPopup panel = new DateSelectorPopup(getTimeInMillis(), timeZone, enableFutureDates);
            JPopupMenu popup = new JPopupMenu();
            // Any selection closes the popup; a null selection only closes it.
            panel.setDateSelectionListener(date -> {
                popup.setVisible(false);
                if (date != null)
                    setDate(date);
            });
            Component source = (Component) e.getSource();
            popup.add(panel);
            // Centers the popup under the button. For a 20 px button and a 180 px popup, x is (20
            // - 180) / 2 = -80, and y is the button's height. The panel is added before this line
            // so the preferred size includes it.
            popup.show(source, (source.getWidth() - (int) popup.getPreferredSize().getWidth()) / 2, source.getHeight());
        }
    }

    private static IconInfo createIconInfo(String fileName, String key) {
        return new IconInfo(fileName, false, key, null, DefaultDateSelector.class);
    }
}
