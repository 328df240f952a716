/*
 * Subgraph controller for the seasonality chart. Its one indicator model is not stored but rebuilt
 * from the seasonality palette in the chart context whenever it is needed. extractSubgraphModel
 * builds the initial subgraph model, and both the Y-axis grouping and the indicator lookup rebuild
 * the same model, so palette changes appear on the next call.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.control.subgraph.SymbolSubgraphViewModel;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.core.seasonality.SeasonalityPallete;
import com.fenvetro.toschart.core.seasonality.SeasonalityStyle;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.SubgraphPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafBuilder;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotPaintingSettings;
import com.fenvetro.toschart.seasonality.provider.SeasonalityDataProvider;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SeasonalitySubgraphController extends SubgraphController<SeasonalityIndicatorModel> {

    public SeasonalitySubgraphController(SubgraphViewModel viewModel,
                                         SubgraphPainter subgraphPainter,
                                         ChartBehaviour behaviour,
                                         ChartMixins<SeasonalityIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> mixins) {

        // The subgraph model comes from a static method because it is computed inside the super
        // call, before this instance exists.
        super(viewModel, extractSubgraphModel(viewModel), subgraphPainter, behaviour, mixins);
    }

    public static SimpleSubgraphModel<SeasonalityIndicatorModel> extractSubgraphModel(SubgraphViewModel viewModel) {
        List<SeasonalityIndicatorModel> indicatorModels = new ArrayList<>();

        // Only a symbol subgraph gets the seasonality indicator; any other view model yields a
        // subgraph with no indicators.
        if (viewModel instanceof SymbolSubgraphViewModel) {
            ChartContext context = viewModel.getContext();
            SeasonalityIndicatorModel symbolModel = extractSeasonalityIndicatorModel(context);
            indicatorModels.add(symbolModel);
        }

        return new SimpleSubgraphModel<>(0, indicatorModels);
    }

    private static SeasonalityIndicatorModel extractSeasonalityIndicatorModel(ChartContext context) {
        SeasonalityPallete palette = context.getCommonStyleSettings().getColorSettings().getSeasonalityPallete();

        RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> averagePlot = null;
        SeasonalityStyle style = palette.getStyle();
        // The style decides which plots exist. REGULAR has the current year and past years but no
        // average. AVERAGE has the average and the current year only. Any other style has all
        // three kinds.
        if (style != SeasonalityStyle.REGULAR) {
            ChartColor averageColor = ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getAverageColor());
            averagePlot = new RegularPlotModel<>(SeasonalityDataProvider.AVERAGE_KEY, null, new SeasonalityPlotPaintingSettings(SeasonalityPlotPaintingSettings.AVERAGE_STROKE, averageColor));
        }

        List<SeasonalityPlotModel> plots = new ArrayList<>(SeasonalityDataProvider.YEAR_KEYS.size());

        ChartColor currentColor = ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getCurrentYearColor());
        // The first year key is the current year, plotted with offset 0; YEAR_KEYS must not be
        // empty, or get(0) throws.
        plots.add(new SeasonalityPlotModel(SeasonalityDataProvider.YEAR_KEYS.get(0),
                new SeasonalityPlotPaintingSettings(SeasonalityPlotPaintingSettings.CURR_YEAR_STROKE, currentColor), 0));

        if (style != SeasonalityStyle.AVERAGE) {
            for (int i = 1; i < SeasonalityDataProvider.YEAR_KEYS.size(); i++) {
                int length = PaletteLafBuilder.SIMPLE_PALETTE.length;
                // Past year i gets offset -i and palette color (i + 1) % length, so colors repeat
                // when there are more years than colors. With a palette of four colors, years 1 to
                // 5 take indexes 2, 3, 0, 1, 2.
                plots.add(new SeasonalityPlotModel(SeasonalityDataProvider.YEAR_KEYS.get(i),
                        new SeasonalityPlotPaintingSettings(PaletteLafBuilder.SIMPLE_PALETTE[(i + 1) % length]), -i));
            }
        }
        return new SeasonalityIndicatorModel(averagePlot, plots);
    }

    @Override
    protected Map<YAxisModel, Set<SeasonalityIndicatorModel>> groupIndicatorModelsByYAxis() {
        Map<YAxisModel, Set<SeasonalityIndicatorModel>> yModels = new HashMap<>();
        // A single entry maps the Y axis from getYModel to a freshly built model.
        yModels.put(getYModel(), Collections.singleton(extractSeasonalityIndicatorModel(getModel().getContext())));
        return yModels;
    }

    @Override
    protected SeasonalityIndicatorModel getIndicatorModel(Indicator indicator) {
        // The indicator argument is not used; every lookup returns a newly built seasonality
        // model.
        return extractSeasonalityIndicatorModel(getModel().getContext());
    }
}
