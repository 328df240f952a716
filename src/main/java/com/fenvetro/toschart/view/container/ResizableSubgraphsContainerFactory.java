/*
 * Wraps subgraph components in a MultiPanel whose borders the user can drag. For each container it
 * first computes starting weights from the models, then asks the supplier for a new resizer and
 * passes both, with the components, to MultiPanel. MultiPanel keeps these weights and restores
 * them on a double-click on a divider.
 */
package com.fenvetro.toschart.view.container;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.view.multipanel.MultiPanel;
import com.fenvetro.toschart.view.multipanel.resizer.Resizer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;

public class ResizableSubgraphsContainerFactory implements SubgraphsContainerFactory {

    private final Supplier<Resizer> resizingLogicCreator;

    public ResizableSubgraphsContainerFactory(Supplier<Resizer> resizingLogicCreator) {
        this.resizingLogicCreator = resizingLogicCreator;
    }

    @Override
    public <I extends IndicatorModel> JComponent createContainer(List<SubgraphModel<I>> models,
                                                                 List<JComponent> components) {

        double[] weights = calculateInitialWeights(models, components);
        return new MultiPanel(resizingLogicCreator.get(), components, weights);
    }

    /**
     * Gives the first subgraph a larger initial weight than the other ones.
     */
    protected <I extends IndicatorModel> double[] calculateInitialWeights(List<SubgraphModel<I>> models,
                                                                          List<JComponent> components) {
        // The array holds one weight per model, and an empty model list yields an empty array.
        // Otherwise the first subgraph gets 2.5 and every other one gets 1. With three subgraphs
        // the free height is split 2.5 : 1 : 1, about 56%, 22% and 22%.
        double[] weights = new double[models.size()];
        if (!models.isEmpty()) {
            Arrays.fill(weights, 1);
            weights[0] = 2.5;
        }
        return weights;
    }
}
