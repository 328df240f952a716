/*
 * Status string entry that shows the name of one stored Fibonacci pattern model, visible only
 * while the mouse in the current subgraph is over one of that model's patterns. The label text is
 * fixed at construction. Each update first runs the base class update and then sets visibility
 * from a hit test against the shared runtime data.
 */
package com.fenvetro.toschart.patterns.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.mixins.FibonacciPatternsRuntimeData;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;

import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

public class FibonacciPatternNameStatusStringItem<L extends PatternsLafOwner> extends StatusStringItem<JLabel, L> {

    private final FibonacciPatternsRuntimeData runtimeData;
    private final FibonacciPatternStorableModel model;
    private final ConvertersAndFormatters converters;

    public FibonacciPatternNameStatusStringItem(FibonacciPatternsRuntimeData runtimeData,
            FibonacciPatternStorableModel model,
            ConvertersAndFormatters converters) {
        super(new JLabel());
        this.runtimeData = runtimeData;
        this.model = model;
        this.converters = converters;

        // getOriginal is the label passed to super above, so the name is written into that JLabel.
        getOriginal().setText(model.getName().getName());
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);

        // The hit test runs only for points in the current subgraph; elsewhere the list is empty
        // and the entry is hidden.
        List<FibonacciPattern> patternsUnderMouse = mousePoint.getLocation() ==
                CrosshairPoint.Location.IN_CURRENT_SUBGRAPH ?
                runtimeData.getPatternUnderMouse(model, mousePoint.toPoint(), converters) :
                Collections.emptyList();

        getComponent().setVisible(!patternsUnderMouse.isEmpty());
    }
}
