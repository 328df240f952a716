package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.timeframe.TimeFrameSettingsControl;
import com.fenvetro.util.Pair;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Base group of components, which is used for creating different time aggregation dialogs groups.
 * Aggregation dialog consists of 2 parts: Top and Bottom.
 * But please note that all components (Top + Bottom) should be included into all components list
 */
public abstract class AggregationComponentsGroup<T> implements AggregationSettingsStorable {

    private static final String AGGREGATION_PERIOD_SLIDER_TOOLTIP = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.AggregationComponentsGroup.AggregationPeriodSliderTooltip",
            "Move the slider to adjust aggregation period");

    private final JLabel periodLabel = new JLabel(SettingInfo.CHART_TIME_PERIOD.getTitle());

    /**
     * Subclass constructors must assign these before initComponents, getAllComponents or
     * getTopComponents run, because those read the fields and the lists cache them on first use.
     */
    protected JComponent chartRangeCombo;
    protected JLabel aggregationPeriodLabel;
    protected JComponent aggregationPeriodCombo;
    protected JComponent aggregationPeriodSlider;
    protected TimeFrameSettingsControl<T> timeFrameSettingsControl;

    private List<Pair<JComponent, JComponent>> topComponents;
    private List<JComponent> allComponents;

    /**
     * Protected: only subclasses, which must fill the component fields, create groups.
     */
    protected AggregationComponentsGroup() {}

    // Initialization

    protected void initComponents() {
        // init tooltips
        aggregationPeriodCombo.setToolTipText(SettingInfo.CHART_AGGREGATION_PERIOD.getTooltip());
        // Both fields are dereferenced here, so a subclass that leaves them unassigned fails with
        // NullPointerException.
        aggregationPeriodSlider.setToolTipText(AGGREGATION_PERIOD_SLIDER_TOOLTIP);
    }

    // Listeners

    /**
     * Add an ActionListener to the all components
     * @param actionListener the ActionListener that will be notified when one of the components changes
     */
    public void addChangeListener(ActionListener actionListener) {
        // Only JComboBox and AbstractButton instances get the listener; other components, such as
        // labels, receive none.
        for (Component c : getAllComponents()) {
            if (c instanceof JComboBox) {
                ((JComboBox) c).addActionListener(actionListener);
            }
            if (c instanceof AbstractButton) {
                ((AbstractButton) c).addActionListener(actionListener);
            }
        }
    }

    // ------ aggregation settings restore methods

    /**
     * Restore group from the aggregation settings. Each subclass override this method and trim settings
     * on its own purpose
     * @param aggregationSettings settings, from which needs to be restored
     */
    @Override
    public void restoreFrom(ChartAggregationSettings aggregationSettings) {
        // noop
    }

    // ------ components visibility methods

    public void changeVisibility(boolean isVisible) {
        changeVisibility(getAllComponents(), isVisible);
    }

    // ------ private utility methods

    private static void changeVisibility(List<JComponent> comps, boolean visible) {
        for (Component component : comps) {
            component.setVisible(visible);
        }
    }

    protected List<JComponent> getAllComponents() {
        // Built once; a field reassigned after the first call is not in the list. Arrays.asList
        // gives a fixed-size list.
        if (allComponents == null) {
            allComponents = Arrays.asList(aggregationPeriodCombo, chartRangeCombo, aggregationPeriodSlider,
                    periodLabel, aggregationPeriodLabel);
        }
        return allComponents;
    }

    /* getters and setters */

    public JComponent getAggregationPeriodSlider() {
        return aggregationPeriodSlider;
    }

    /**
     * @return component pairs from the top part of the dialog
     */
    public List<Pair<JComponent, JComponent>> getTopComponents() {
        // Cached on first call as label-to-control pairs: chart range, then aggregation period.
        if (topComponents == null) {
            topComponents = new ArrayList<>(2);
            topComponents.add(new Pair<JComponent, JComponent>(periodLabel, chartRangeCombo));
            topComponents.add(new Pair<JComponent, JComponent>(aggregationPeriodLabel, aggregationPeriodCombo));
        }
        return Collections.unmodifiableList(topComponents);
    }

    /**
     * @return component pairs from the bottom part of the dialog
     */
    public List<Pair<JComponent, JComponent>> getBottomComponents() {
        // Base groups have no bottom part.
        return Collections.emptyList();
    }
}
