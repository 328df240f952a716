/*
 * Subgraph controller for the expanded monkey bars chart. On the price subgraph it builds a
 * separate SimpleSubgraphModel. In that model each SYMBOL indicator model is swapped for one with
 * empty calculate settings, no HLOCs and a fresh MonkeyBarsExpandedProfileModel, while other
 * indicators are kept as they are. Other subgraphs use the view model directly as their subgraph
 * model. When indicators are grouped by y-axis, getIndicatorModel swaps the live symbol
 * indicator's model for that replacement, so painting sees the stripped settings.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.SubgraphPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonkeyBarsExpandedSubgraphController extends SubgraphController<ThinkscriptIndicatorModel> {

    public MonkeyBarsExpandedSubgraphController(
        SubgraphViewModel model,
        SubgraphPainter painter,
        ChartBehaviour chartBehaviour,
        ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> mixins
    ) {
        super(model, createSubgraphModel(model), painter, chartBehaviour, mixins);
    }

    private static SubgraphModel<ThinkscriptIndicatorModel> createSubgraphModel(SubgraphViewModel model) {
        /*
         * Little hack for Monkey Bars Expanded chart.
         * On the price subgraph the symbol indicator is replaced with one having empty settings.
         */
        if (!model.isPriceSubgraph())
            return model;

        // The model is built at construction from a new list that copies the indicators present at
        // that moment.
        return new SimpleSubgraphModel<>(0, extractIndicators(model));
    }

    private static List<ThinkscriptIndicatorModel> extractIndicators(SubgraphViewModel model) {
        List<ThinkscriptIndicatorModel> result = new ArrayList<>();

        for (ThinkscriptIndicatorModel indicatorModel : model.getIndicators()) {
            // Non-symbol indicators keep their original model object, and list order is preserved.
            if (indicatorModel.getType() != IndicatorType.SYMBOL) {
                result.add(indicatorModel);
                continue;
            }

            // Replace indicator settings with empty settings
            ThinkscriptIndicatorModel symbolModel = new ThinkscriptIndicatorModel(
                IndicatorType.SYMBOL,
                new ThinkscriptCalculateSettings("Symbol", Collections.emptyMap()),
                new ThinkscriptIndicatorUiSettingsBuilder()
                    .withHlocs(Collections.emptyList())
                    .withMonkeyBarsExp(new MonkeyBarsExpandedProfileModel())
                    .build(),
                Indicator.DEFAULT_DATA_BOX_SETTINGS
            );
            // The empty-settings model takes the symbol indicator's position in the list.
            result.add(symbolModel);
        }

        return result;
    }

    @Override
    protected Map<YAxisModel, Set<ThinkscriptIndicatorModel>> groupIndicatorModelsByYAxis() {
        Map<YAxisModel, Set<ThinkscriptIndicatorModel>> yModels = new HashMap<>();
        // Grouping walks the live indicators from takeIndicators(), not the subgraph model's list.
        // Indicators sharing a YAxisModel land in one HashSet, so equal models are kept only once.
        for (Indicator indicator : getModel().takeIndicators()) {
            YAxisModel yModel = indicator.getYModel();

            Set<ThinkscriptIndicatorModel> indicators = yModels.get(yModel);
            // The first indicator seen for a y-model creates its set; because the assignment sits
            // inside the put call, the local variable points at the stored set.
            if (indicators == null)
                yModels.put(yModel, indicators = new HashSet<>());

            indicators.add(getIndicatorModel(indicator));
        }
        return yModels;
    }

    @Override
    protected ThinkscriptIndicatorModel getIndicatorModel(Indicator indicator) {
        ThinkscriptIndicatorModel baseModel = indicator.getIndicatorModel();

        if (baseModel.getType() == IndicatorType.SYMBOL) {
            // Returns the first SYMBOL model in the subgraph model; if that model holds none, the
            // indicator's own model is returned.
            for (ThinkscriptIndicatorModel updatedModel : getSubgraphModel().getIndicators()) {
                if (updatedModel.getType() == IndicatorType.SYMBOL)
                    return updatedModel;
            }
        }
        return baseModel;
    }
}
