/*
 * Extends the tick components group with two labelled combos, one for the tick counter type and
 * one for the counter location. Both go into the bottom part of the dialog through
 * getBottomComponents. The constructor copies the base group's component list and appends the four
 * new components, so the inherited change-listener and visibility methods reach them. Top
 * components are inherited unchanged. Instances come from createExtendedTickComponentsGroup, which
 * calls initComponents after construction. restoreFrom and storeTo run the tick group's logic
 * first, then each combo's.
 */
package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.settingsdialog.timeframe.widgets.tick.TickCounterLocationCombo;
import com.fenvetro.toschart.control.settingsdialog.timeframe.widgets.tick.TickCouterTypeCombo;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Tick time aggregation components completed with tick counter type and counter location choose.
 */
class ExtendedTickAggregationComponentsGroup extends TickAggregationComponentsGroup {

    private static final String COUNTER_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.ExtendedTickAggregationComponentsGroup.CounterLabel",
            "Counter:");

    private static final String COUNTER_LOCATION_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.ExtendedTickAggregationComponentsGroup.CounterLocationLabel",
            "Counter location:");

    private final TickCouterTypeCombo tickCouterTypeCombo;
    private final TickCounterLocationCombo tickCounterLocationCombo;

    /**
     * Label and combo pairs for the tick counter type and counter location, shown in the bottom part.
     */
    private final List<Pair<JComponent, JComponent>> extraComponents = new ArrayList<>(2);
    /**
     * Base components followed by the two labels and two combos. getAllComponents returns only
     * this list.
     */
    private final List<JComponent> allComponents = new ArrayList<JComponent>();

    static ExtendedTickAggregationComponentsGroup createExtendedTickComponentsGroup(ComponentFactoryOwner parent) {
        ExtendedTickAggregationComponentsGroup group = new ExtendedTickAggregationComponentsGroup(parent);
        // Called after construction so every field, including those set by the tick group's
        // constructor, exists before initialization touches them.
        group.initComponents();
        return group;
    }

    private ExtendedTickAggregationComponentsGroup(ComponentFactoryOwner parent) {
        super(parent);

        // init extended tick components
        JLabel tickCouterTypeLabel = new JLabel(COUNTER_LABEL);
        tickCouterTypeCombo = new TickCouterTypeCombo();

        JLabel tickCounterLocationLabel = new JLabel(COUNTER_LOCATION_LABEL);
        tickCounterLocationCombo = new TickCounterLocationCombo();

        // init extra components
        extraComponents.add(new Pair<JComponent, JComponent>(tickCouterTypeLabel, tickCouterTypeCombo));
        extraComponents.add(new Pair<JComponent, JComponent>(tickCounterLocationLabel, tickCounterLocationCombo));

        // init all components
        List<JComponent> baseComponents = super.getAllComponents();
        // Read once, after super(parent) has filled the base fields. Later changes to the base
        // list are not reflected here.
        allComponents.addAll(baseComponents);
        allComponents.addAll(Arrays.asList(
                tickCouterTypeLabel, tickCouterTypeCombo, tickCounterLocationLabel, tickCounterLocationCombo));
    }

    @Override
    protected List<JComponent> getAllComponents() {
        return allComponents;
    }

    @Override
    public List<Pair<JComponent, JComponent>> getBottomComponents() {
        // The base group returns an empty list, so only this override puts rows in the bottom
        // part: counter type, then counter location.
        return Collections.unmodifiableList(extraComponents);
    }

    // ------ aggregation settings store and restore methods

    @Override
    public void restoreFrom(ChartAggregationSettings aggregationSettings) {
        // Base tick settings are restored first, then the two combos read their own values from
        // the same settings object.
        super.restoreFrom(aggregationSettings);
        // restore extended tick settings
        tickCouterTypeCombo.restoreFrom(aggregationSettings);
        tickCounterLocationCombo.restoreFrom(aggregationSettings);
    }

    @Override
    public void storeTo(ChartAggregationSettings aggregationSettings) {
        // Same order as restoreFrom: base tick values first, then counter type and counter
        // location.
        super.storeTo(aggregationSettings);
        // store extended tick settings
        tickCouterTypeCombo.storeTo(aggregationSettings);
        tickCounterLocationCombo.storeTo(aggregationSettings);
    }
}
