package com.fenvetro.toschart.view.container;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;

import java.util.List;

import javax.swing.JComponent;

/**
 * Allows to represent subgraphs in different ways.
 */
public interface SubgraphsContainerFactory {

    /**
     * Order of subgraphs components in 'components' equals to the order specified in the corresponding
     * IndicatorModel implementations
     * @param models - the same models as used in generating list of subgraph components
     * @param components - JComponent elements that represent the corresponding IndicatorSubgraphs
     * @return JComponent that binds all the subgraphs together in some way.
     */
    <I extends IndicatorModel> JComponent createContainer(List<SubgraphModel<I>> models,
                                                          List<JComponent> components);
}
