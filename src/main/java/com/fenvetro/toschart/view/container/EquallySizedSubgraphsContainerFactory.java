/*
 * Builds a plain panel that stacks the subgraph components in one column of equal-height rows
 * separated by a fixed vertical gap, with no dividers or dragging.
 */
package com.fenvetro.toschart.view.container;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Creates container where all subgraphs have the same height.
 */
public class EquallySizedSubgraphsContainerFactory implements SubgraphsContainerFactory {

    private static final int DEFAULT_GAP = 2;

    private final int verticalGap;

    public EquallySizedSubgraphsContainerFactory() {
        this(DEFAULT_GAP);
    }

    public EquallySizedSubgraphsContainerFactory(int verticalGap) {
        this.verticalGap = verticalGap;
    }

    @Override
    public <I extends IndicatorModel> JComponent createContainer(List<SubgraphModel<I>> models,
                                                                 List<JComponent> components) {
        // The row count comes from models rather than components, so the two lists are expected to
        // match in size. GridLayout splits the height evenly: three rows in a 302-pixel panel with
        // gap 2 get (302 - 4) / 3 = 99 pixels each.
        JPanel container = new JPanel(new GridLayout(models.size(), 1, 0, verticalGap));
        components.forEach(container::add);
        return container;
    }
}
