/*
 * Subgraph controller for the regular monkey bars chart that ignores the view model's own
 * indicators. At construction it builds a subgraph model holding one new MonkeyBarsIndicatorModel
 * if the view model is a symbol subgraph, and no models otherwise. Grouping by y-axis and
 * indicator lookup both return that single model, so every indicator on the subgraph maps to it.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.control.subgraph.SymbolSubgraphViewModel;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.SubgraphPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonkeyBarsSubgraphController
    extends SubgraphController<MonkeyBarsIndicatorModel<? extends MonkeyBarsValue, ? extends SimpleChartProfileValue>> {

    protected MonkeyBarsSubgraphController(
        SubgraphViewModel model,
        SubgraphPainter painter,
        ChartBehaviour chartBehaviour,
        ChartMixins<MonkeyBarsIndicatorModel<? extends MonkeyBarsValue, ? extends SimpleChartProfileValue>, ? extends OldApiDataProvider, ChartLookAndFeel> mixins
    ) {
        super(model, new SimpleSubgraphModel<>(0, extractMonkeyBarsModel(model)), painter, chartBehaviour, mixins);
    }

    private static List<MonkeyBarsIndicatorModel<? extends MonkeyBarsValue, ? extends SimpleChartProfileValue>> extractMonkeyBarsModel(SubgraphViewModel model) {
        List<MonkeyBarsIndicatorModel<? extends MonkeyBarsValue, ? extends SimpleChartProfileValue>> result = new ArrayList<>();
        // Only a symbol subgraph gets a model; for any other subgraph the list stays empty.
        if (model instanceof SymbolSubgraphViewModel) {
            result.add(new MonkeyBarsIndicatorModel<>(
                new ProfileModel<>(false, new ItemObjectKey<>(MonkeyBarsValue.class)),
                new ProfileModel<>(false, new ItemObjectKey<>(SimpleChartProfileValue.class)),
                new ItemObjectKey<>(MonkeyBarsValue.class)
            ));
        }
        return result;
    }

    @Override
    protected Map<YAxisModel, Set<MonkeyBarsIndicatorModel<? extends MonkeyBarsValue, ? extends SimpleChartProfileValue>>> groupIndicatorModelsByYAxis() {
        // An empty model list, as on a non-symbol subgraph, yields an empty map.
        if (getSubgraphModel().getIndicators().isEmpty())
            return Collections.emptyMap();

        Map<YAxisModel, Set<MonkeyBarsIndicatorModel<? extends MonkeyBarsValue, ? extends SimpleChartProfileValue>>> yModels = new HashMap<>();
        // The one model is filed under this controller's own y-model, whatever y-models the live
        // indicators use.
        yModels.put(getYModel(), Collections.singleton(getSubgraphModel().getIndicators().get(0)));
        return yModels;
    }

    @Override
    protected MonkeyBarsIndicatorModel<? extends MonkeyBarsValue, ? extends SimpleChartProfileValue> getIndicatorModel(Indicator indicator) {
        // Needs a symbol subgraph: with an empty model list, get(0) throws
        // IndexOutOfBoundsException.
        return getSubgraphModel().getIndicators().get(0);
    }
}
