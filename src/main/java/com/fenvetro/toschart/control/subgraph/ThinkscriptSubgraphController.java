/*
 * Controls a subgraph whose indicators carry thinkscript indicator models, passing one view model
 * and the subgraph model taken from it up to the generic controller. Its grouping step walks the
 * indicators the view model hands out and reads the Y axis each one reports. It collects each
 * indicator's model into a hash set for that axis, so a model seen twice on the same axis is kept
 * once.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.SubgraphPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ThinkscriptSubgraphController
        extends SubgraphController<ThinkscriptIndicatorModel>
{
    public ThinkscriptSubgraphController(SubgraphViewModel model,
                                         SubgraphPainter painter,
                                         ChartBehaviour chartBehaviour,
                                         ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> mixins) {


        // The subgraph model is pulled from the same view model, so the pair given to the
        // superclass always belongs together.
        super(model, model.getSubgraphModel(), painter, chartBehaviour, mixins);
    }


    /**
     * Groups the indicator models of this subgraph by the Y axis their indicators use.
     */
    @Override
    protected Map<YAxisModel, Set<ThinkscriptIndicatorModel>> groupIndicatorModelsByYAxis() {
        Map<YAxisModel, Set<ThinkscriptIndicatorModel>> yModels = new HashMap<YAxisModel, Set<ThinkscriptIndicatorModel>>();

        // A set is created the first time an axis is seen; HashMap accepts a null key, so
        // indicators whose getYModel returns null are grouped together under null.
        for (Indicator indicator : getModel().takeIndicators()) {
            YAxisModel yModel = indicator.getYModel();
            Set<ThinkscriptIndicatorModel> indicators = yModels.get(yModel);

            if (indicators == null) {
                yModels.put(yModel, indicators = new HashSet<ThinkscriptIndicatorModel>());
            }

            indicators.add(getIndicatorModel(indicator));
        }
        return yModels;
    }

    @Override
    protected ThinkscriptIndicatorModel getIndicatorModel(Indicator indicator) {
        // The grouping above fills its sets through this method, so its result decides what each
        // axis group contains.
        return indicator.getIndicatorModel();
    }
}
