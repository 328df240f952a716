/*
 * Extends the price-range components group with a phantom-bar highlight checkbox (plus its
 * shortcut) and a range type combo. The constructor builds this class's own top and all-components
 * lists by copying the base group's lists and appending the new controls. The overridden getters
 * return these lists, so inherited listener and visibility code also reaches the extras. Instances
 * come from createExtendedRangeComponentsGroup, which calls initComponents after construction.
 * storeTo and restoreFrom first delegate to the range group for chart range and price range, then
 * handle the range type and the highlight flag.
 */
package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.toschart.control.settingsdialog.timeframe.widgets.price.RangeTypeCombo;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Range time aggregation components completed with range type choose
 * and phantom range bars highlighting checkbox.
 */
class ExtendedRangeAggregationComponentsGroup extends RangeAggregationComponentsGroup {

    private final JCheckBox highlightPhantomCheck;
    private final RangeTypeCombo rangeTypeCombo;

    private final List<Pair<JComponent, JComponent>> topComponents = new ArrayList<>(2);
    private final List<JComponent> allComponents = new ArrayList<>();

    static ExtendedRangeAggregationComponentsGroup createExtendedRangeComponentsGroup(
            JCheckBox highlightPhantomCheck, ShortcutCheckbox highlightPhantomShortcut,
            ComponentFactoryOwner factoryOwner) {
        ExtendedRangeAggregationComponentsGroup group =
                new ExtendedRangeAggregationComponentsGroup(highlightPhantomCheck, highlightPhantomShortcut, factoryOwner);
        // initComponents runs here, not in a constructor, so the override can use
        // highlightPhantomCheck and the base step can set tooltips on combos that are already
        // assigned.
        group.initComponents();
        return group;
    }

    private ExtendedRangeAggregationComponentsGroup(
            JCheckBox highlightPhantomCheck, ShortcutCheckbox highlightPhantomShortcut, ComponentFactoryOwner factoryOwner) {
        super(factoryOwner);

        this.highlightPhantomCheck = highlightPhantomCheck;
        JLabel rangeTypeLabel = new JLabel(SettingInfo.RANGE_TYPE.getTitle());
        rangeTypeCombo = new RangeTypeCombo();

        // init top components
        List<Pair<JComponent, JComponent>> defaultTopComponents = super.getTopComponents();
        // The base pairs are chart range and price range. The final order is those two, then the
        // highlight checkbox with its shortcut, then the range type label with its combo.
        topComponents.addAll(defaultTopComponents);
        topComponents.add(new Pair<JComponent, JComponent>(this.highlightPhantomCheck, highlightPhantomShortcut));
        topComponents.add(new Pair<JComponent, JComponent>(rangeTypeLabel, rangeTypeCombo));

        // init all components
        List<JComponent> baseComponents = super.getAllComponents();
        // The base list holds five components, which are copied here, and four more are appended,
        // nine in all. From now on the override returns only this list, so addChangeListener and
        // changeVisibility see all nine.
        allComponents.addAll(baseComponents);
        allComponents.addAll(Arrays.asList(this.highlightPhantomCheck, highlightPhantomShortcut,
                rangeTypeLabel, rangeTypeCombo));
    }

    // Initialization

    @Override
    protected void initComponents() {
        super.initComponents();

        // Gives the checkbox an empty border in place of its default one.
        highlightPhantomCheck.setBorder(BorderFactory.createEmptyBorder());
    }

    // ---------------- component getters methods

    @Override
    public List<Pair<JComponent, JComponent>> getTopComponents() {
        return Collections.unmodifiableList(topComponents);
    }

    @Override
    protected List<JComponent> getAllComponents() {
        return allComponents;
    }

    // ------ aggregation settings store and restore methods

    @Override
    public void storeTo(ChartAggregationSettings aggregationSettings) {
        super.storeTo(aggregationSettings); // stores base range aggregation settings

        // store extended range settings
        rangeTypeCombo.storeTo(aggregationSettings);
        // Runs after super.storeTo has written the chart range and price range into the settings.
        aggregationSettings.setHighlightPhantomRangeBars(highlightPhantomCheck.isSelected());
    }

    @Override
    public void restoreFrom(ChartAggregationSettings aggregationSettings) {
        super.restoreFrom(aggregationSettings); // restores base range aggregation settings

        // restore extended range settings
        rangeTypeCombo.restoreFrom(aggregationSettings);
        // Runs after the range group has restored the chart range and price range into its
        // control.
        highlightPhantomCheck.setSelected(aggregationSettings.isHighlightPhantomRangeBars());
    }
}
