/*
 * Shows the name of a Fibonacci pattern in a floating data box row while such a pattern lies under
 * the crosshair; the row has no value part. The name is trimmed to 22 characters at construction,
 * and update only toggles its visibility.
 */
package com.fenvetro.toschart.patterns.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.mixins.FibonacciPatternsRuntimeData;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.utils.UiUtils;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class FibonacciPatternDataBoxRow<L extends PatternsLafOwner> implements FloatingDataBoxRow<L> {
    private final JLabel name = new JLabel();

    private final FibonacciPatternsRuntimeData runtimeData;
    private final FibonacciPatternStorableModel model;
    private final ConvertersAndFormatters converters;

    public FibonacciPatternDataBoxRow(
            FibonacciPatternsRuntimeData runtimeData,
            FibonacciPatternStorableModel model,
            ConvertersAndFormatters converters
    ) {
        this.runtimeData = runtimeData;
        this.model = model;
        this.converters = converters;
        String text = UiUtils.trimToLength(model.getName().getName(), 22);
        name.setText(text);
    }
    @Override
    public JComponent getNameComponent() {
        return name;
    }

    @Override
    public JComponent getValueComponent() {
        // No value component is supplied; the row consists of the name label only.
        return null;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // Patterns are looked up only when the crosshair is in the current subgraph; the name
        // shows when any pattern is found and is never recoloured.
        List<FibonacciPattern> patternsUnderMouse = mousePoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH ? runtimeData.getPatternUnderMouse(model, mousePoint.toPoint(), converters) : Collections.emptyList();
        name.setVisible(!patternsUnderMouse.isEmpty());
    }
}
