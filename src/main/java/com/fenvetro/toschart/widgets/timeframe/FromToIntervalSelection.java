/*
 * Joins a start and an end DateSelector into one interval editor. Each change is checked against
 * findError, and only a valid pair is copied into fromTime and toTime, after which the update
 * listeners run. The committed pair is what getTillTime and getChartRange report and what
 * rollbackSelectedInterval writes back. Errors appear as a balloon beside the start selector; they
 * are shown when focus leaves both selectors or validateInput is called, and hidden on any change,
 * on focus gain, or when the start selector is disabled.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

class FromToIntervalSelection implements IntervalSelection {

    private static final String NEGATIVE_TIME_PERIOD_MESSAGE = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.intervalselection.FromToIntervalSelection.NegativeTimePeriodMessage",
            "End date cannot be before the start date");
    private static final String MINIMUM_ALLOWED_YEAR_MESSAGE_TEMPLATE = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.intervalselection.FromToIntervalSelection.MinimumAllowedYearMessage",
            "Time period cannot start before %d");
    /**
     * Formatted once, when the class loads, so the year in the text is fixed for the whole run.
     */
    private static final String MINIMUM_ALLOWED_YEAR_MESSAGE = String.format(
            MINIMUM_ALLOWED_YEAR_MESSAGE_TEMPLATE, 1902);
    private static final String MAXIMUM_ALLOWED_TIME_MESSAGE = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.intervalselection.FromToIntervalSelection.MinimumAllowedTimeMessage",
            "Time period cannot start in the future");
    private static final String MAXIMUM_ALLOWED_RANGE_MESSAGE = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.intervalselection.FromToIntervalSelection.MaximumAllowedRangeMessage",
            "Time range cannot exceed %d years");

    /**
     * Name of the Swing property whose change to false hides the error balloon.
     */
    @NonNls
    static final String ENABLED_PROPERTY_NAME = "enabled";

    private final DateSelector from;
    private final DateSelector to;
    private final boolean yearly;
    private final List<Runnable> updateListenersHolder;

    private final JComponent[] components;
    private final ComponentFactoryOwner laf;

    /**
     * Last valid start and end in milliseconds. They are taken from the selectors in the
     * constructor, without validation, and after that only updateFromTo writes them.
     */
    private long fromTime;
    private long toTime;
    @Nullable
    private BalloonPopup errorBalloon;

    private final int maxTimeRangeInYears;

    public FromToIntervalSelection(DateSelector from, DateSelector to, boolean yearly,
                                   ComponentFactoryOwner laf, int maxTimeRangeInYears)
    {
        this.from = from;
        this.to = to;
        this.yearly = yearly;
        this.laf = laf;
        updateListenersHolder = new ArrayList<>();
        components = new JComponent[]{from.getView(), to.getView()};
        fromTime = from.getTimeInMillis();
        toTime = to.getTimeInMillis();
        this.maxTimeRangeInYears = maxTimeRangeInYears;

        preventNegativeIntervalSelection();
        initErrorShowing();
    }

    private void preventNegativeIntervalSelection() {
        from.addChangeListener(e -> updateFromTo());
        to.addChangeListener(e -> updateFromTo());
    }

    /**
     * An invalid pair leaves the committed values and the listeners untouched.
     */
    private void updateFromTo() {
        if (findError().isPresent()) {
            return;
        }
        fromTime = from.getTimeInMillis();
        toTime = to.getTimeInMillis();
        notifyUpdateListeners();
    }

    private void initErrorShowing() {
        ChangeListener changeListener = e -> hideError();
        from.addChangeListener(changeListener);
        to.addChangeListener(changeListener);

        FocusListener focusListener = new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                hideError();
            }

            @Override
            public void focusLost(FocusEvent e) {
                Component newFocusOwner = e.getOppositeComponent();
                // Validation is skipped when focus moves between the two selectors, so no error
                // appears while the user is still editing the pair.
                if (newFocusOwner != from.getFocusOwner() && newFocusOwner != to.getFocusOwner()) {
                    validateInput();
                }
            }

        };
        from.getFocusOwner().addFocusListener(focusListener);
        to.getFocusOwner().addFocusListener(focusListener);

        from.getView().addPropertyChangeListener(ENABLED_PROPERTY_NAME, e -> {
            if (Boolean.FALSE.equals(e.getNewValue())) {
                hideError();
            }
        });
    }

    @Override
    public void rollbackSelectedInterval() {
        // Writes the last valid pair back into the selectors, which drops any edit that was never
        // committed.
        setFromTo(fromTime, toTime);
    }

    /**
     * The start is derived from the range's begin date for tillTime, and tillTime becomes the end.
     */
    @Override
    public void setInterval(ChartRange range, long tillTime) {
        long fromMillis = range.getBeginDate(tillTime);
        setFromTo(fromMillis, tillTime);
    }

    private void setFromTo(long newFromTime, long newToTime) {
        from.setTimeInMillis(newFromTime);
        to.setTimeInMillis(newToTime);
    }

    @Override
    public long getTillTime() {
        return toTime;
    }

    @Override
    public ChartRange getChartRange() {
        // Uses committed values only: a start at 0 and an end at 86,400,000 give a one-day length.
        long length = getTillTime() - fromTime;
        return ChartRange.buildCustom(length, 14);
    }

    @Override
    public boolean validateInput() {
        Optional<String> error = findError();
        boolean hasError = error.isPresent();
        if (hasError) {
            showError(error.get());
        } else {
            hideError();
        }
        return !hasError;
    }

    /**
     * The local fromTime and toTime shadow the fields, so checks use live selector values, not
     * committed ones. The first failing check decides the message. Equal start and end count as an
     * error. With a limit of 5 years the cap is 1,825 days, so 1,826 days fails; multiplyExact
     * throws ArithmeticException on overflow instead of wrapping.
     */
    private Optional<String> findError() {
        long fromTime = from.getTimeInMillis();
        long toTime = to.getTimeInMillis();
        if (yearly && fromTime < TimeDef.MIN_QD_TIME) {
            return Optional.of(MINIMUM_ALLOWED_YEAR_MESSAGE);
        }
        if (fromTime > System.currentTimeMillis()) {
            return Optional.of(MAXIMUM_ALLOWED_TIME_MESSAGE);
        }
        if (fromTime >= toTime) {
            return Optional.of(NEGATIVE_TIME_PERIOD_MESSAGE);
        }
        if (toTime - fromTime > Math.multiplyExact(maxTimeRangeInYears, TimeUnit.DAYS.toMillis(365))) {
            return Optional.of(String.format(MAXIMUM_ALLOWED_RANGE_MESSAGE, maxTimeRangeInYears));
        }
        return Optional.empty();
    }

    private void hideError() {
        getErrorIndicatingSelector().setErrorState(false);
        if (errorBalloon != null) {
            errorBalloon.hide();
            errorBalloon = null;
        }
    }

    /**
     * getLocationOnScreen works only on a showing component, hence the early return. The balloon
     * points at the selector's left edge, halfway down, and any earlier balloon is hidden first so
     * only one is open.
     */
    private void showError(String text) {
        DateSelector selector = getErrorIndicatingSelector();
        if (!selector.getView().isShowing()) {
            return;
        }

        selector.setErrorState(true);
        JComponent owner = selector.getView();
        Point location = owner.getLocationOnScreen();
        Point showAt = new Point(location.x, location.y + owner.getHeight() / 2);
        if (errorBalloon != null) {
            errorBalloon.hide();
        }
        errorBalloon = laf.getComponentFactory().createBalloonPopupBuilder()
            .withOwner(owner).withContent(new JLabel(text))
            .withType(BalloonPopupBuilder.BalloonType.ERROR)
            .withPointToShow(showAt).build();
        errorBalloon.show(2);
    }

    private DateSelector getErrorIndicatingSelector() {
        // all errors are shown on the start date selector
        return from;
    }

    @Override
    public void addUpdateListener(Runnable updateListener) {
        updateListenersHolder.add(updateListener);
    }

    @Override
    public JComponent[] getComponents() {
        return components;
    }

    private void notifyUpdateListeners() {
        updateListenersHolder.forEach(Runnable::run);
    }

}
