/*
 * Immutable holder of the four ChartMixins bundles, one per chart mode: seasonality, regular,
 * monkey bars and monkey bars expanded. The type parameters M and P only shape the monkey bars
 * bundle's indicator model. Each bundle fixes its indicator model and look-and-feel types but
 * leaves the data provider as a wildcard subtype of OldApiDataProvider, so callers can read
 * providers from it as that base type only.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

public final class ChartModesMixins<M extends MonkeyBarsValue, P extends SimpleChartProfileValue> {

    private final ChartMixins<SeasonalityIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> seasonalityMixins;
    private final ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> regularMixins;
    /**
     * The only field whose type depends on M and P.
     */
    private final ChartMixins<MonkeyBarsIndicatorModel<M, P>, ? extends OldApiDataProvider, ChartLookAndFeel> monkeyBarsMixins;
    private final ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> monkeyBarsExpandedMixins;

    /**
     * Regular and expanded bundles share the same generic type, so the compiler cannot catch them
     * being swapped; the argument order alone decides which getter returns which.
     */
    public ChartModesMixins(ChartMixins<SeasonalityIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> seasonalityMixins,
                            ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> regularMixins,
                            ChartMixins<MonkeyBarsIndicatorModel<M, P>, ? extends OldApiDataProvider, ChartLookAndFeel> monkeyBarsMixins,
                            ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> monkeyBarsExpandedMixins) {
        this.seasonalityMixins = seasonalityMixins;
        this.regularMixins = regularMixins;
        this.monkeyBarsMixins = monkeyBarsMixins;
        this.monkeyBarsExpandedMixins = monkeyBarsExpandedMixins;
    }

    public ChartMixins<SeasonalityIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> getSeasonalityMixins() {
        return seasonalityMixins;
    }

    public ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> getRegularMixins() {
        return regularMixins;
    }

    public ChartMixins<MonkeyBarsIndicatorModel<M, P>, ? extends OldApiDataProvider, ChartLookAndFeel> getMonkeyBarsMixins() {
        return monkeyBarsMixins;
    }

    public ChartMixins<ThinkscriptIndicatorModel, ? extends OldApiDataProvider, ChartLookAndFeel> getMonkeyBarsExpandedMixins() {
        return monkeyBarsExpandedMixins;
    }
}
