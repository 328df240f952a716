/*
 * Builds the time-aggregation controls of the settings dialog, which join a simple
 * range/aggregation selector to a custom time-frame panel for choosing an explicit period. A
 * sentinel custom range is appended to the simple selector's ranges. Whenever the sentinel is
 * selected, the custom panel's rows are shown, the simple aggregation controls are hidden, and
 * storeTo reads the time frame from the custom panel. The chart mode fixed in the constructor
 * decides which slot of ChartAggregationSettings is read and written: regular time, seasonality or
 * expanded monkey bars. The static factory constructs the group and then calls initComponents.
 */
package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.timeframe.CustomTimeSettingsControl;
import com.fenvetro.toschart.widgets.timeframe.TimeFrameSettingsControl;
import com.fenvetro.util.Pair;
import com.dxfeed.event.candle.CandlePeriod;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Is responsible for switching visibility,
 * storing and updating state of fields responsible for time aggregation settings.
 */
class TimeAggregationComponentsGroup extends AggregationComponentsGroup<ChartAggregationPeriod> {
    /**
     * Text of the label beside the custom range panel, so that row has a label cell with no
     * caption.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Sentinel appended as the last entry of the simple range list. It is detected only with
     * equals, never by isCustom, to decide when the custom panel is active.
     */
    private static final ChartRange CUSTOM_RANGE_SELECTED = ChartRange.buildCustom(365L, 6);

    /**
     * Set once in the constructor to REGULAR, SEASONALITY or MONKEY_BARS_EXPANDED, and used to
     * pick the settings slot in storeTo and restoreFrom.
     */
    private final ChartModeName chartModeName;

    private final CustomTimeFrameSelector customTimeFrameSelector;

    /**
     * Rows for the bottom of the dialog, each a label/component pair whose second element may be
     * null.
     */
    private final List<Pair<JComponent, JComponent>> customRangeSelectorComponents;

    /**
     * Base components plus every non-null custom row component, computed once so visibility
     * changes cover both sets.
     */
    private final List<JComponent> allComponents;


    /**
     * Creates and initializes an instance of {@link TimeAggregationComponentsGroup}.
     *
     * @param chartMode {@link ChartMode} definition of which describes chart settings capabilities
     * @param laf       {@link ChartLookAndFeel}
     * @param timeZone  {@link TimeZone}
     * @return new instance of {@link TimeAggregationComponentsGroup}.
     */
    static TimeAggregationComponentsGroup createTimeComponentsGroup(
        ChartMode chartMode,
        ChartLookAndFeel laf, TimeZone timeZone
    ) {
        TimeAggregationComponentsGroup componentsGroup = new TimeAggregationComponentsGroup(chartMode, laf, timeZone);
        componentsGroup.initComponents();
        return componentsGroup;
    }

    private TimeAggregationComponentsGroup(ChartMode chartMode, ChartLookAndFeel laf, TimeZone timeZone) {
        boolean isMonkey = chartMode.getConfiguration().isMonkey();
        boolean isSeasonality = chartMode.getConfiguration().isSeasonality();
        // Monkey mode takes precedence: a configuration reporting both monkey and seasonality
        // yields MONKEY_BARS_EXPANDED.
        this.chartModeName = isMonkey ? ChartModeName.MONKEY_BARS_EXPANDED :
            isSeasonality ? ChartModeName.SEASONALITY :
                ChartModeName.REGULAR;

        // The mode's ranges keep their order and the sentinel is added last. For example, ranges A
        // and B give the list A, B, sentinel.
        List<ChartRange> rangesOfSimpleSelector = Stream.concat(
            Stream.of(chartMode.getConfiguration().getChartRanges()),
            Stream.of(CUSTOM_RANGE_SELECTED)
        ).collect(Collectors.toList());

        timeFrameSettingsControl = TimeFrameSettingsControl.createTimeControl(rangesOfSimpleSelector,
            laf,
            true,
            chartMode.getConfiguration().getModeLimitedAggregations(),
            true);
        // Each change in the simple control re-evaluates which selector set is visible, so picking
        // the sentinel shows the custom panel at once.
        timeFrameSettingsControl.addSettingsChangeListener(this::showSuitableChartRangeSelectors);
        chartRangeCombo = timeFrameSettingsControl.getRangeCombo();
        aggregationPeriodCombo = timeFrameSettingsControl.getAggregationPeriodCombo();
        aggregationPeriodSlider = timeFrameSettingsControl.getAggregationPeriodSlider();
        String aggregationPeriodLabel = SettingInfo.CHART_AGGREGATION_PERIOD.getTitle();
        this.aggregationPeriodLabel = new JLabel(aggregationPeriodLabel);

        // The custom panel gets the mode's ranges without the sentinel, the mode's range-length
        // limit and its limited aggregations. Seasonality sets its yearly flag.
        customTimeFrameSelector = new CustomTimeFrameSelector(
            laf,
            timeZone,
            isSeasonality,
            Arrays.asList(chartMode.getConfiguration().getChartRanges()),
            chartMode.getConfiguration().getTimeFrameLengthLimit(),
            chartMode.getConfiguration().getModeLimitedAggregations()
        );
        // Three rows: the custom range panel under an empty label, the custom aggregation combo
        // under the same caption as the simple one, and the custom slider alone.
        customRangeSelectorComponents = Arrays.asList(
            new Pair<>(new JLabel(EMPTY_STRING), customTimeFrameSelector.getRangeComponent()),
            new Pair<>(new JLabel(aggregationPeriodLabel), customTimeFrameSelector.getAggregationPeriodComponent()),
            new Pair<>(customTimeFrameSelector.getAggregationPeriodSliderComponent(), null)
        );

        List<JComponent> allComponents = new ArrayList<>();
        // The base list is requested only after the inherited component fields were assigned
        // above.
        allComponents.addAll(super.getAllComponents());
        // The pairs flatten to six entries, and the null second element of the slider row is
        // dropped, leaving five components.
        allComponents.addAll(customRangeSelectorComponents.stream().
            flatMap(pair -> Stream.of(pair.getFirst(), pair.getSecond())).
            filter(Objects::nonNull). // filters nulls of pairs
            collect(Collectors.toList()));
        this.allComponents = allComponents;
    }

    boolean validateInput() {
        // Only the custom panel can hold invalid input. Any other selected range passes.
        if (!CUSTOM_RANGE_SELECTED.equals(getSelectedRange())) {
            return true;
        }

        return customTimeFrameSelector.validateInput();
    }

    /**
     * Stores state of time aggregation components to the {@code aggregationSettings}.
     */
    @Override
    public void storeTo(ChartAggregationSettings aggregationSettings) {
        Pair<ChartRange, ChartAggregationPeriod> timeFrame = timeFrameSettingsControl.getTimeFrame();

        TimeFrameAggregationSettings newTimeSettings;
        // With the sentinel selected, the range and aggregation both come from the custom panel's
        // TimeFrame, and the simple control's aggregation is ignored.
        if (CUSTOM_RANGE_SELECTED.equals(timeFrame.getFirst())) {
            newTimeSettings = TimeFrameAggregationSettings.createFromTimeFrame(customTimeFrameSelector.getTimeFrame());
        } else {
            newTimeSettings = TimeFrameAggregationSettings.createTickOrTimeAggregation(timeFrame.getFirst(),
                timeFrame.getSecond());
        }
        // Only the slot for this group's chart mode is overwritten.
        setTimeAggregationSettings(aggregationSettings, newTimeSettings);
    }

    private void setTimeAggregationSettings(ChartAggregationSettings aggregationSettings,
        TimeFrameAggregationSettings newTimeSettings) {
        // Mirrors getTimeAggregationSettings so that store and restore use the same slot for each
        // mode.
        switch (chartModeName) {
            case REGULAR:
                aggregationSettings.setTimeAggregationSettings(newTimeSettings);
                break;
            case SEASONALITY:
                aggregationSettings.setSeasonalitySettings(newTimeSettings);
                break;
            case MONKEY_BARS_EXPANDED:
                aggregationSettings.setMonkeyChartsAggSettings(newTimeSettings);
                break;
            // Unreachable, because the constructor assigns only the three handled values.
            default:
                throw new IllegalStateException("Unexpected chart mode: " + chartModeName);
        }
    }

    @Override
    public void changeVisibility(boolean isVisible) {
        super.changeVisibility(isVisible);
        // Reapplies the per-range split after the group is shown, so only one of the simple or
        // custom selector sets stays visible.
        if (isVisible) {
            // make sure correct components of each component group is visible
            showSuitableChartRangeSelectors();
        }
    }

    @Override
    protected List<JComponent> getAllComponents() {
        // Includes the custom rows, so the base visibility handling covers them too.
        return allComponents;
    }

    @Override
    public List<Pair<JComponent, JComponent>> getBottomComponents() {
        return customRangeSelectorComponents;
    }

    /**
     * Restores the state of time aggregation components from the {@code aggregationSettings}.
     *
     * @param aggregationSettings aggregation state from which time aggregation components state is restored
     */
    @Override
    public void restoreFrom(final ChartAggregationSettings aggregationSettings) {
        super.restoreFrom(aggregationSettings);
        // The slot read here matches the one storeTo writes for this chart mode.
        TimeFrameAggregationSettings timeSettings = getTimeAggregationSettings(aggregationSettings);

        ChartRange selectedRange = timeSettings.getTimePeriod();
        ChartAggregationPeriod selectedAggregation = timeSettings.getAggregationPeriod();
        // A stored custom range cannot appear in the simple list, so the simple control shows the
        // sentinel and the real range, aggregation and till time go to the custom panel.
        if (selectedRange.isCustom()) {
            timeFrameSettingsControl.setTimeFrame(CUSTOM_RANGE_SELECTED, selectedAggregation);
            customTimeFrameSelector.setTimeFrame(selectedRange, selectedAggregation, timeSettings.getTillTime());
        } else {
            // A preset range is selected directly. The custom panel is not given the stored values
            // and keeps its own frame.
            timeFrameSettingsControl.setTimeFrame(selectedRange, selectedAggregation);
            // remember the current custom time frame
            TimeFrame defaultCustomTimeFrame = customTimeFrameSelector.getTimeFrame();
            // set an up-to-now range with daily aggregation
            boolean seasonality = chartModeName == ChartModeName.SEASONALITY;
            // Seasonality uses a five-year range, and the other modes use one year.
            ChartRange defaultCustomUpToNowRange = seasonality ? ChartRange.YEAR5 : ChartRange.YEAR1;
            customTimeFrameSelector.setTimeFrame(TimeFrame.valueOf(defaultCustomUpToNowRange, CandlePeriod.DAY));
            // then put the remembered custom time frame back
            customTimeFrameSelector.setTimeFrame(defaultCustomTimeFrame);
        }
        // Restoring may change the selected range, so visibility is recomputed even if no change
        // event fires.
        showSuitableChartRangeSelectors();
    }

    private TimeFrameAggregationSettings getTimeAggregationSettings(final ChartAggregationSettings aggregationSettings) {
        TimeFrameAggregationSettings settings;
        switch (chartModeName) {
            case REGULAR:
                settings = aggregationSettings.getTimeAggregationSettings();
                break;
            case SEASONALITY:
                settings = aggregationSettings.getSeasonalitySettings();
                break;
            case MONKEY_BARS_EXPANDED:
                settings = aggregationSettings.getMonkeyChartsAggSettings();
                break;
            default:
                throw new IllegalStateException("Unexpected chart mode: " + chartModeName);
        }
        return settings;
    }

    private void showSuitableChartRangeSelectors() {
        // Equality with the sentinel is the only test for custom mode.
        boolean showCustomSelectors = CUSTOM_RANGE_SELECTED.equals(getSelectedRange());

        customRangeSelectorComponents.stream()
            .flatMap(pair -> Stream.of(pair.getFirst(), pair.getSecond()))
            .filter(Objects::nonNull)
            .forEach(component -> component.setVisible(showCustomSelectors));

        // The simple aggregation combo and label are the reverse of the custom rows: exactly one
        // set is visible.
        aggregationPeriodCombo.setVisible(!showCustomSelectors);
        aggregationPeriodLabel.setVisible(!showCustomSelectors);
        // The simple slider needs both a non-custom range and one that can be intraday. A range
        // that cannot be intraday hides it even when the simple controls are shown.
        aggregationPeriodSlider.setVisible(!showCustomSelectors && getSelectedRange().canBeIntraday());
        if (showCustomSelectors) {
            // Refreshed only when the custom panel becomes visible.
            customTimeFrameSelector.updateAggregationPeriodControls();
        }
    }

    private ChartRange getSelectedRange() {
        // Reads the live selection from the simple control, not a cached value.
        return timeFrameSettingsControl.getTimeFrame().getFirst();
    }

    /**
     * Custom time-frame panel whose layout is built by createView. It exposes its view,
     * aggregation combo and slider as separate components so they can be placed in the bottom
     * rows.
     */
    private static class CustomTimeFrameSelector extends CustomTimeSettingsControl {
        /**
         * Gaps and widths are in font-size units and become pixels through convert, so the layout
         * scales with the font size.
         */
        private static final float GAP_GROUP = 1.3f;
        private static final float GAP_RADIO_BUTTON = 0.4f;
        private static final float GAP_HORIZONTAL = 1.0f;
        private static final float WIDTH_COLUMN = 6.0f;

        protected <L extends ComponentFactoryOwner & FontSizeConverterOwner> CustomTimeFrameSelector(@NotNull L laf,
            @NotNull TimeZone timeZone, boolean yearly, @NotNull List<ChartRange> availableRanges,
            int maxRangeLengthInYears,
            @NotNull Collection<ChartAggregationPeriod> limitedAggregations) {
            super(laf, timeZone, yearly, availableRanges, maxRangeLengthInYears, limitedAggregations);
        }

        @Override
        protected JPanel createView() {
            // The from/to option, start selector, "to" label, end selector and from-now option
            // each take a full two-column row. The from-now interval parts then share one row
            // below them.
            JPanel view = new JPanel(new EnhancedGridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            // The first row has no top gap. Later rows alternate between the group gap and the
            // smaller radio-button gap.
            gbc.insets.top = 0;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
            view.add(getFromToOptionButton(), gbc);

            gbc.insets.top = convert(GAP_RADIO_BUTTON);
            gbc.gridy++;
            view.add(getStartFromToSelector(), gbc);

            gbc.insets.top = convert(GAP_GROUP);
            gbc.gridy++;
            view.add(new JLabel(TO_LABEL), gbc);

            gbc.insets.top = convert(GAP_RADIO_BUTTON);
            gbc.gridy++;
            view.add(getEndFromToSelector(), gbc);

            gbc.insets.top = convert(GAP_GROUP);
            gbc.gridy++;
            view.add(getFromNowOptionButton(), gbc);

            gbc.insets.top = convert(GAP_RADIO_BUTTON);
            gbc.gridy++;
            // The last row places one component per cell, advancing gridx from 0.
            gbc.gridwidth = 1;
            // Every cell but the last gets a right gap, and the last is reset to 0 so the row ends
            // flush.
            gbc.insets.right = convert(GAP_HORIZONTAL);
            Component[] fromNowComponents = getFromNowIntervalSelection().getComponents();
            for (int i = 0; i < fromNowComponents.length; i++) {
                if (i == fromNowComponents.length - 1) {
                    gbc.insets.right = 0;
                }
                Component component = fromNowComponents[i];
                // Each from-now part gets the same fixed column width in pixels and keeps its own
                // height.
                component.setPreferredSize(new Dimension(convert(WIDTH_COLUMN), component.getPreferredSize().height));
                component.setMinimumSize(new Dimension(convert(WIDTH_COLUMN), component.getMinimumSize().height));
                view.add(component, gbc);
                gbc.gridx++;
            }

            return view;
        }

        /**
         * Converts through the look-and-feel's font-size converter, so each gap in pixels follows
         * the current font size.
         */
        private int convert(float fontSizeValue) {
            return getFontSizeConverterOwner().getFontSizeConverter().convertFontSizeToPixels(fontSizeValue);
        }

        /**
         * Supplies the panel's view as the range cell of the first bottom row.
         */
        public JComponent getRangeComponent() {
            return getView();
        }

        public JComponent getAggregationPeriodComponent() {
            return getAggregationPeriodCombo();
        }

        public JComponent getAggregationPeriodSliderComponent() {
            return getAggregationPeriodSlider();
        }
    }
}
