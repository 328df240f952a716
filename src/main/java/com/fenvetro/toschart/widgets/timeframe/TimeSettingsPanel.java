/*
 * Lets the user choose a chart range mode (daily, intraday or custom) with a segmented toggle
 * group, and shows that mode's editor in a card layout. It builds an intraday control only when
 * the chart mode allows intraday-capable ranges, a daily control limited to the mode's allowed
 * aggregations, and a custom time-frame panel. The constructor fills every editor with defaults,
 * then writes the saved settings into the editor of the starting mode, and only after that
 * attaches the change listener. getSettings and validateInput read only the editor for the current
 * rangeMode, which SelectionAction switches before it notifies the listener.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Time settings panel.
 */
class TimeSettingsPanel extends JPanel {
    private final CustomTimeSettingsControl customTimeSettings;
    private final CardLayout cardLayout;
    private final JPanel cardPanel;
    /**
     * Null when no allowed range can be intraday; every use below checks for null or asserts
     * against it.
     */
    private final TimeFrameSettingsControl<ChartAggregationPeriod> intradayTimeSettings;
    private final TimeFrameSettingsControl<ChartAggregationPeriod> dailyTimeSettings;
    private final Runnable settingsChangedListener;
    /**
     * Replaced in the constructor by the mode resolved from the saved range.
     */
    private ChartRangeMode rangeMode = ChartRangeMode.DAILY;

    /**
     * Placing the editor at NORTH of a BorderLayout keeps it at its preferred height at the top of
     * the card instead of stretching it; the card key is the mode's name, which both show calls
     * use.
     */
    private static void addWithTopAlignment(JPanel dest, JComponent component, ChartRangeMode rangeMode) {
        JPanel container = new JPanel(new BorderLayout());
        container.add(component, BorderLayout.NORTH);
        dest.add(container, rangeMode.getName());
    }

    public TimeSettingsPanel(ChartAggregationSettings initialState, ChartLookAndFeel laf, ChartMode chartMode, TimeZone timeZone,
                             Runnable settingsChangedListener) {
        // The vertical gap between the mode chooser and the cards is one font unit in pixels.
        super(new BorderLayout(0, laf.getFontSizeConverter().convertFontSizeToPixels(1.0f)));

        this.settingsChangedListener = settingsChangedListener;
        // Selects the monkey, seasonality or regular settings that match the chart mode.
        TimeFrameAggregationSettings currentAggregationSettings = getModeTimeSettings(initialState, chartMode);
        rangeMode = resolveRangeMode(currentAggregationSettings.getTimePeriod());
        ChartRange[] allowedRanges = chartMode.getConfiguration().getChartRanges();

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);

        final List<ChartRange> intradayRanges = Arrays.stream(allowedRanges).filter(ChartRange::canBeIntraday).collect(Collectors.toList());
        if (intradayRanges.isEmpty()) {
            intradayTimeSettings = null;
        } else {
            intradayTimeSettings = TimeFrameSettingsControl.createTimeControl(intradayRanges, laf);
            JPanel intradayPanel = createTimeFrameSelectorContainer(laf, intradayTimeSettings);
            addWithTopAlignment(cardPanel, intradayPanel, ChartRangeMode.INTRADAY);
        }
        List<ChartRange> dailyRanges = Arrays.stream(allowedRanges).filter(ChartRange::canBeDaily).collect(Collectors.toList());

        // Unlike the intraday control, the daily control restricts its periods to the mode's
        // limited aggregations.
        dailyTimeSettings = TimeFrameSettingsControl.createTimeControl(dailyRanges, laf,
                false, chartMode.getConfiguration().getModeLimitedAggregations(), true);
        JPanel dailyPanel = createTimeFrameSelectorContainer(laf, dailyTimeSettings);
        addWithTopAlignment(cardPanel, dailyPanel, ChartRangeMode.DAILY);

        // The custom panel receives every range of the chart mode, not just the daily or intraday
        // ones.
        customTimeSettings = new CustomTimeFrameSettingsPanel(laf, timeZone,
                chartMode.getConfiguration().isSeasonality(),
                Arrays.asList(chartMode.getConfiguration().getChartRanges()),
                chartMode.getConfiguration().getTimeFrameLengthLimit(),
                chartMode.getConfiguration().getModeLimitedAggregations());
        addWithTopAlignment(cardPanel, customTimeSettings.getView(), ChartRangeMode.CUSTOM);

        add(createModeChooser(chartMode, laf.getComponentFactory()), BorderLayout.NORTH);

        add(cardPanel, BorderLayout.CENTER);
        // Values are set before any listener is attached, so filling in defaults and saved
        // settings does not notify settingsChangedListener.
        setInitialValues(currentAggregationSettings, chartMode);

        // add change listeners after initializing values
        if (intradayTimeSettings != null) {
            intradayTimeSettings.addSettingsChangeListener(settingsChangedListener);
        }
        dailyTimeSettings.addSettingsChangeListener(settingsChangedListener);
        customTimeSettings.addSettingsChangeListener(settingsChangedListener);
        // Shows the card for the mode resolved from the saved range.
        cardLayout.show(cardPanel, rangeMode.getName());
    }

    private static TimeFrameAggregationSettings getModeTimeSettings(ChartAggregationSettings settings, ChartMode mode) {
        // Monkey is checked before seasonality, so a configuration that is both uses the monkey
        // settings.
        if (mode.getConfiguration().isMonkey()) {
            return settings.getMonkeyChartsAggSettings();
        } else if (mode.getConfiguration().isSeasonality()) {
            return settings.getSeasonalitySettings();
        } else {
            return settings.getTimeAggregationSettings();
        }
    }

    private JPanel createModeChooser(ChartMode chartMode, ComponentFactory componentFactory) {
        JPanel modeChooserPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        EnumSet<ChartRangeMode> availableModes = resolveAvailableMode(chartMode);
        List<Action> actions = new ArrayList<>(ChartRangeMode.values().length);
        int selectedIndex = 0;
        for (int i = 0; i < ChartRangeMode.values().length; i++) {
            ChartRangeMode mode = ChartRangeMode.values()[i];
            SelectionAction action = new SelectionAction(mode);
            // A mode is enabled only if the chart mode allows it; intraday also needs an intraday
            // control.
            action.setEnabled(availableModes.contains(mode)
                    && (mode != ChartRangeMode.INTRADAY || intradayTimeSettings != null));
            // The toggle group's initial selection is the index in values() of the mode resolved
            // at construction.
            if (mode == rangeMode) {
                selectedIndex = i;
            }
            actions.add(action);
        }
        modeChooserPanel.add(componentFactory.createSegmentedToggleGroup(actions, selectedIndex));
        return modeChooserPanel;
    }

    private static EnumSet<ChartRangeMode> resolveAvailableMode(ChartMode chartMode) {
        // Seasonality charts offer no intraday mode.
        if (chartMode.getConfiguration().isSeasonality()) {
            return EnumSet.of(ChartRangeMode.DAILY, ChartRangeMode.CUSTOM);
        } else {
            return EnumSet.allOf(ChartRangeMode.class);
        }
    }

    private static JPanel createTimeFrameSelectorContainer(ChartLookAndFeel laf, TimeFrameSettingsControl<?> settings) {
        TimeFrameTwoColumnsLayoutBuilder panel = new TimeFrameTwoColumnsLayoutBuilder(laf);
        panel.addRow(StringConstants.TIME_INTERVAL_LABEL, settings.getRangeCombo());
        panel.addRow(StringConstants.AGGREGATION_PERIOD_LABEL, settings.getAggregationPeriodCombo());
        // Only a control that has a slider gets the full-width slider row.
        if (settings.getAggregationPeriodSlider() != null) {
            panel.addRow(settings.getAggregationPeriodSlider());
        }
        return panel.build();
    }

    /**
     * Only the custom editor needs validation; the daily and intraday controls always pass.
     */
    public boolean validateInput() {
        switch (rangeMode) {
        case DAILY:
        case INTRADAY:
            return true;
        case CUSTOM:
            return customTimeSettings.validateInput();
        default:
            return true;
        }
    }

    public TimeFrameAggregationSettings getSettings() {
        switch (rangeMode) {
        case DAILY:
            return getSettings(dailyTimeSettings);
        case INTRADAY:
            return getSettings(intradayTimeSettings);
        case CUSTOM:
            return TimeFrameAggregationSettings.createFromTimeFrame(customTimeSettings.getTimeFrame());
        default:
            throw new IllegalStateException("Chart range mode " + rangeMode + " not supported");
        }
    }

    /**
     * Turns the control's range/period pair into tick or time aggregation settings.
     */
    private static TimeFrameAggregationSettings getSettings(TimeFrameSettingsControl<ChartAggregationPeriod> control) {
        Pair<ChartRange, ChartAggregationPeriod> timeFrame = control.getTimeFrame();
        return TimeFrameAggregationSettings.createTickOrTimeAggregation(timeFrame.getFirst(), timeFrame.getSecond());
    }

    private void setInitialValues(TimeFrameAggregationSettings current, ChartMode mode) {
        if (intradayTimeSettings != null) {
            // intraday config is always overwritten by default when the window opens
            intradayTimeSettings.setTimeFrame(ChartRange.DAY1, ChartAggregationPeriod.MIN1);
        }
        // The daily default range is five years for seasonality charts and one year otherwise,
        // always with daily aggregation.
        ChartRange defaultDailyRange = mode.getConfiguration().isSeasonality() ? ChartRange.YEAR5 : ChartRange.YEAR1;
        dailyTimeSettings.setTimeFrame(defaultDailyRange, ChartAggregationPeriod.DAY);
        // The custom panel's current frame is captured, the daily default with a till time of
        // Long.MAX_VALUE is applied, and then the captured frame is put back.
        TimeFrame defaultCustomTimeFrame = customTimeSettings.getTimeFrame();
        customTimeSettings.setTimeFrame(defaultDailyRange, ChartAggregationPeriod.DAY, Long.MAX_VALUE);
        customTimeSettings.setTimeFrame(defaultCustomTimeFrame);
        ChartRange range = current.getTimePeriod();
        ChartAggregationPeriod period = current.getAggregationPeriod();
        // Only the editor for the starting mode gets the saved range and period; the other editors
        // keep their defaults.
        switch (rangeMode) {
        case DAILY:
            dailyTimeSettings.setTimeFrame(range, period);
            break;
        case INTRADAY:
            assert intradayTimeSettings != null : "selected mode is intraday but appropriate selector is null";
            intradayTimeSettings.setTimeFrame(range, period);
            break;
        case CUSTOM:
            customTimeSettings.setTimeFrame(range, period, current.getTillTime());
            break;
        }
    }

    /**
     * Custom ranges take priority; any other range opens as DAILY when it can be daily, so a range
     * that can be both daily and intraday opens as DAILY.
     */
    private static ChartRangeMode resolveRangeMode(ChartRange range) {
        if (range.isCustom()) {
            return ChartRangeMode.CUSTOM;
        } else {
            return range.canBeDaily() ? ChartRangeMode.DAILY : ChartRangeMode.INTRADAY;
        }
    }

    private class SelectionAction extends AbstractAction {
        private static final long serialVersionUID = -3213151927971936542L;
        private final ChartRangeMode mode;

        public SelectionAction(ChartRangeMode mode) {
            super(mode.getName());
            this.mode = mode;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Choosing the mode that is already active does nothing and sends no notification.
            if (rangeMode == mode) {
                return;
            }
            // rangeMode changes before the listener runs, so a listener that calls getSettings
            // reads the newly shown editor.
            rangeMode = mode;
            cardLayout.show(cardPanel, mode.getName());
            settingsChangedListener.run();
        }
    }
}
