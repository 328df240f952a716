/*
 * Creates the Swing container for the fit-all chart: a JPanel laid out by FitAllLayout, holding
 * the given subgraph components.
 */
package com.fenvetro.toschart.earnings.fitallchart.view;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.view.container.SubgraphsContainerFactory;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

class FitAllContainerFactory implements SubgraphsContainerFactory {
    private final FontSizeConverter fontSizeConverter;

    FitAllContainerFactory(FontSizeConverter fontSizeConverter) {
        this.fontSizeConverter = fontSizeConverter;
    }

    @Override
    public <I extends IndicatorModel> JComponent createContainer(List<SubgraphModel<I>> subgraphs, List<JComponent> components) {
        // Each container gets its own FitAllLayout, built with the shared converter and no bottom
        // gap.
        JPanel panel = new JPanel(new FitAllLayout(fontSizeConverter));
        // Components are added in list order. FitAllLayout gives every component except the last a
        // fixed share of the height, so the last component in this list becomes the large one.
        components.forEach(panel::add);

        return panel;
    }
}
