/*
 * Shows the name of one stored Fibonacci pattern model in the fixed data box, only while the
 * crosshair in the current subgraph is over at least one pattern of that model. The name label
 * gets its text once, at construction. Each update call asks the shared runtime data which
 * patterns of this model lie under the mouse point, using the converters given at construction,
 * and toggles the label's visibility from the answer. The value component is a left-aligned panel
 * with no gaps that this class never fills.
 */
package com.fenvetro.toschart.patterns.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.mixins.FibonacciPatternsRuntimeData;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;

import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FibonacciPatternFixedDataBoxItem<L extends PatternsLafOwner>
        implements FixedDataBoxItem<L> {
    private final FibonacciPatternsRuntimeData runtimeData;
    private final FibonacciPatternStorableModel model;
    private final ConvertersAndFormatters converters;

    private final JLabel name = new JLabel();
    private final JPanel value = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

    public FibonacciPatternFixedDataBoxItem(FibonacciPatternsRuntimeData runtimeData,
            FibonacciPatternStorableModel model, ConvertersAndFormatters converters) {
        this.runtimeData = runtimeData;
        this.model = model;
        this.converters = converters;

        final JLabel label = new JLabel("..");
        label.setForeground(null);

        // In Swing a null background makes the panel use its parent's background.
        value.setBackground(null);

        // The text is set only here; update changes visibility, never the text.
        name.setText(model.getName().getName());
    }


    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // Outside the current subgraph the hit test is skipped and the list is empty.
        List<FibonacciPattern> patternsUnderMouse = mousePoint.getLocation() ==
                CrosshairPoint.Location.IN_CURRENT_SUBGRAPH ?
                runtimeData.getPatternUnderMouse(model, mousePoint.toPoint(), converters) :
                Collections.emptyList();

        // An empty hit list hides the name, so the row shows only while hovering a pattern.
        name.setVisible(!patternsUnderMouse.isEmpty());
    }

    @Override
    public JComponent getNameComponent() {
        return name;
    }

    @Override
    public JComponent getValueComponent() {
        return value;
    }
}
