package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.toschart.control.settingsdialog.timeframe.widgets.AggregationTypeCombo;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.widgets.SettingInfo;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Time frame choose panel. <br/>
 * This class is responsible for uiState consistency, including arrangement and all things related. <br/>
 * Any uiState management should be done only here.
 */
public class TimeFrameChooser implements AggregationSettingsStorable {
    /**
     * These are the allowed types for the chart mode. aggregationGroups holds a group for exactly
     * these.
     */
    private final Set<ChartAggregationType> aggregationTypes;

    private final JLabel aggregationTypeLabel;

    private final AggregationTypeCombo aggregationTypeCombo;

    private final Map<ChartAggregationType, AggregationComponentsGroup<?>> aggregationGroups;

    /**
     * Creates an instance of {@link TimeFrameChooser}.
     *
     * @param settings       {@link ChartAggregationSettings}
     * @param chartMode      {@link ChartMode}
     * @param factoryOwner   {@link ChartLookAndFeel}
     * @param chartTimeZone  {@link TimeZone}
     */
    public TimeFrameChooser(
        ChartAggregationSettings settings,
        ChartMode chartMode,
        ChartLookAndFeel factoryOwner,
        TimeZone chartTimeZone
    ) {
        ChartModeName chartModeName = chartMode.getConfiguration().getName();
        this.aggregationTypes = collectAllowedAggregationTypes(chartModeName);
        aggregationTypeLabel = new JLabel(SettingInfo.CHART_AGGREGATIION_TYPE.getTitle());
        aggregationTypeCombo = new AggregationTypeCombo(chartModeName, aggregationTypes);
        // Changing the type re-runs visibility, so only the selected type's group is shown.
        aggregationTypeCombo.addActionListener(e -> changeVisibility(true));

        // EnumMap iterates in enum declaration order, which fixes the order of store, restore and
        // getGroups.
        aggregationGroups = new EnumMap<>(ChartAggregationType.class);
        for (ChartAggregationType type : aggregationTypes) {
            aggregationGroups.put(type, createAggregationGroup(type, chartMode, factoryOwner, chartTimeZone));
        }

        // This runs last, after every group exists, so each group is filled from the settings.
        restoreFrom(settings);
    }

    /**
     * Validates time frame inputs.
     *
     * @return {@code true} if input is valid.
     */
    public boolean validateInput() {
        ChartAggregationType selectedType = aggregationTypeCombo.getSelectedType();
        if (selectedType != ChartAggregationType.TIME) {
            return true;
        }
        // TIME is allowed in every mode and its group comes from createTimeComponentsGroup. The
        // cast holds unless an override of createAggregationGroup returns another class.
        TimeAggregationComponentsGroup timeAggregation =
            (TimeAggregationComponentsGroup) aggregationGroups.get(ChartAggregationType.TIME);

        return timeAggregation.validateInput();
    }

    /**
     * Creates {@link AggregationComponentsGroup} for given {@code type}.
     *
     * @param type         {@link ChartAggregationType}
     * @param chartMode    {@link ChartMode}
     * @param laf          {@link ChartLookAndFeel}
     * @param timeZone     {@link TimeZone}
     * @return new instance of {@link AggregationComponentsGroup}
     */
    protected AggregationComponentsGroup<?> createAggregationGroup(
        ChartAggregationType type, ChartMode chartMode,
        ChartLookAndFeel laf, TimeZone timeZone
    ) {
        // Only types returned by collectAllowedAggregationTypes reach here. An override must still
        // return a TimeAggregationComponentsGroup for TIME, or validateInput fails on the cast.
        switch (type) {
            case TIME:
                return TimeAggregationComponentsGroup.createTimeComponentsGroup(chartMode, laf, timeZone);
            case TICK:
                return TickAggregationComponentsGroup.createTickComponentsGroup(laf);
            case PRICE_RANGE:
                return RangeAggregationComponentsGroup.createRangeComponentsGroup(laf);
            default:
                throw new UnsupportedOperationException("Creating components group for aggregation type " +
                        type + " is not supported");
        }
    }

    /**
     * Attaches the given {@code actionListener} to each components group and the aggregation type combo.
     *
     * @param actionListener the action listener to be added
     */
    public void addChangeListener(ActionListener actionListener) {
        for (AggregationComponentsGroup<?> group : aggregationGroups.values()) {
            group.addChangeListener(actionListener);
        }
        aggregationTypeCombo.addActionListener(actionListener);
    }

    private static Set<ChartAggregationType> collectAllowedAggregationTypes(ChartModeName chartMode) {
        Set<ChartAggregationType> options;
        // Seasonality and both monkey modes allow only TIME. An unknown mode fails here, inside
        // the constructor.
        switch (chartMode) {
            case REGULAR:
                options = EnumSet.allOf(ChartAggregationType.class);
                break;
            case SEASONALITY:
            case MONKEY_BARS:
            case MONKEY_BARS_EXPANDED:
                options = EnumSet.of(ChartAggregationType.TIME);
                break;
            default:
                throw new UnsupportedOperationException("Collecting aggregation types for chart mode " +
                        chartMode + " is not supported");
        }
        return options;
    }

    /**
     * @param isVisible is flag shows is component visible or not
     *
     * @see JComponent#setVisible(boolean)
     */
    public void changeVisibility(boolean isVisible) {
        ChartAggregationType selectedType = aggregationTypeCombo.getSelectedType();
        for (ChartAggregationType type : aggregationTypes) {
            // At most one group is visible: the selected one, and only while the chooser is shown.
            aggregationGroups.get(type).changeVisibility(isVisible && type == selectedType);
        }
        aggregationTypeLabel.setVisible(isVisible);
        aggregationTypeCombo.setVisible(isVisible);
    }

    @Override
    public void storeTo(ChartAggregationSettings aggregationSettings) {
        // Every group writes its own slot, not only the selected one. The combo stores the chosen
        // type last.
        for (AggregationComponentsGroup<?> group : aggregationGroups.values()) {
            group.storeTo(aggregationSettings);
        }
        aggregationTypeCombo.storeTo(aggregationSettings);
    }

    @Override
    public void restoreFrom(ChartAggregationSettings aggregationSettings) {
        // All groups restore before the combo selects the stored type.
        for (AggregationComponentsGroup<?> group : aggregationGroups.values()) {
            group.restoreFrom(aggregationSettings);
        }
        aggregationTypeCombo.restoreFrom(aggregationSettings);
    }

    public JComponent getTypeLabel() {
        return aggregationTypeLabel;
    }

    public JComponent getTypeCombo() {
        return aggregationTypeCombo;
    }

    public List<AggregationComponentsGroup<?>> getGroups() {
        // This returns a copy, so changing the list does not touch the map.
        return new ArrayList<>(aggregationGroups.values());
    }
}
