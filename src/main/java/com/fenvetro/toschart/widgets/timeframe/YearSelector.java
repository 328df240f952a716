package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.widgets.DateSelector;

import java.awt.Color;
import java.awt.Dimension;
import java.time.LocalTime;
import java.time.Year;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

/**
 * Picks a year with a spinner. The time handed out is the first or the last moment of that year
 * in the default time zone, as the mode says.
 */
public class YearSelector implements DateSelector {

    /**
     * Which moment of the selected year the selector stands for.
     */
    public enum Mode {
        YEAR_START,
        YEAR_END
    }

    private static final int FIRST_YEAR = 1900;
    private static final int LAST_YEAR = 2100;
    /**
     * Spinner width in points, enough for four digits and the arrows.
     */
    private static final float WIDTH_PT = 60;

    private final Mode mode;
    private final ZoneId zoneId = ZoneId.systemDefault();
    private final JSpinner spinner;
    private final Border normalBorder;
    private boolean errorState;

    public YearSelector(Year year, Mode mode, FontSizeConverterOwner laf) {
        this.mode = mode;
        spinner = new JSpinner(new SpinnerNumberModel(year.getValue(), FIRST_YEAR, LAST_YEAR, 1));
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
        int width = laf.getFontSizeConverter().convertFontSizeToPixels(WIDTH_PT);
        spinner.setPreferredSize(new Dimension(width, spinner.getPreferredSize().height));
        normalBorder = spinner.getBorder();
    }

    @Override
    public long getTimeInMillis() {
        Year year = Year.of((Integer) spinner.getValue());
        ZonedDateTime time = mode == Mode.YEAR_START
                ? year.atDay(1).atStartOfDay(zoneId)
                : year.atMonth(12).atEndOfMonth().atTime(LocalTime.MAX).atZone(zoneId);
        return time.toInstant().toEpochMilli();
    }

    /**
     * Selects the year that holds the given time.
     */
    @Override
    public void setTimeInMillis(long timeInMillis) {
        int year = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(timeInMillis), zoneId).getYear();
        spinner.setValue(Math.max(FIRST_YEAR, Math.min(LAST_YEAR, year)));
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        spinner.addChangeListener(listener);
    }

    @Override
    public JComponent getFocusOwner() {
        return ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    }

    @Override
    public JComponent getView() {
        return spinner;
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }

    @Override
    public void setErrorState(boolean errorState) {
        this.errorState = errorState;
        spinner.setBorder(errorState ? BorderFactory.createLineBorder(Color.RED) : normalBorder);
    }
}
