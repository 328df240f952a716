/*
 * Builds the chart bundles for the Seasonality, Monkey Bars and Monkey Bars Expanded modes from
 * shared context, configuration, market central, agents, executor, crosshair behaviour and repaint
 * trigger. Each method creates a new data provider, so every call yields independent providers.
 * Each returns a ChartMixins holding subgraph mixins, an empty second list, that data provider and
 * the additional data providers that feed it. Every mode includes a CrosshairMixin over the same
 * crosshair behaviour.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.CorporateActionsSettings;
import com.fenvetro.toschart.core.settings.SeasonalityMixinSettings;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixin;
import com.fenvetro.toschart.corporateactions.dataprovider.QdCorporateActionsDataProvider;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.crosshair.RegularCrosshairBehaviour;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.monkeybars.MonkeyBarsSubgraphMixin;
import com.fenvetro.toschart.monkeybars.dataprovider.MonkeyBarsDataProvider;
import com.fenvetro.toschart.monkeybars.dataprovider.SingleThreadMonkeyBarsCalculation;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.monkeybarsexp.MonkeyBarsExpandedSubgraphMixin;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.MonkeyBarsExpandedDataProvider;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.MonkeyBarsExpandedItemsColorDataProvider;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.SingleThreadMonkeyBarsExpandedCalculation;
import com.fenvetro.toschart.seasonality.SeasonalitySubgraphMixin;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.provider.SeasonalityDataProvider;
import com.fenvetro.toschart.seasonality.provider.SeasonalityMonthBackgroundProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

/**
 * The Seasonality, Monkey Bars and Monkey Bars Expanded modes of the example's chart, each with its data provider
 * over the central and the mixins that paint it.
 */
public class ExampleModeMixins {
    private final ChartContext context;
    private final ConfigurationProvider provider;
    private final ChartMarketCentral central;
    private final QdAgentProvider agents;
    /**
     * Given to the single-thread calculations of both Monkey Bars modes.
     */
    private final ExecutorService executor;
    private final RegularCrosshairBehaviour crosshair;
    /**
     * Handed to the seasonality and corporate actions providers.
     */
    private final BufferTrigger repaint;

    public ExampleModeMixins(ChartContext context, ConfigurationProvider provider, ChartMarketCentral central,
            QdAgentProvider agents, ExecutorService executor, RegularCrosshairBehaviour crosshair,
            BufferTrigger repaint) {
        this.context = context;
        this.provider = provider;
        this.central = central;
        this.agents = agents;
        this.executor = executor;
        this.crosshair = crosshair;
        this.repaint = repaint;
    }

    /**
     * The seasonal lines by year, month backgrounds and the corporate actions read from the QD history.
     */
    public ChartMixins<SeasonalityIndicatorModel, SeasonalityDataProvider, ChartLookAndFeel> seasonality() {
        // A single provider whose chart data is read both by the seasonality mixin and by the
        // corporate actions provider, so both see the same series.
        SeasonalityDataProvider dataProvider = new SeasonalityDataProvider(agents, repaint);
        // One settings object shared by the corporate actions mixin and its data provider, so
        // painting and loading use the same settings.
        CorporateActionsSettings corporateActions = new CorporateActionsSettings(context);
        // Subgraph mixins for the seasonal lines, crosshair and corporate actions, plus extra
        // providers for month backgrounds and corporate actions read through the agents.
        return new ChartMixins<>(
                Arrays.asList(new SeasonalitySubgraphMixin<>(new SeasonalityMixinSettings(context),
                                dataProvider.getChartData(), context),
                        new CrosshairMixin<>(crosshair),
                        new CorporateActionsMixin<>(corporateActions, context.getAnchorKeyProvider())),
                Collections.emptyList(), dataProvider,
                Arrays.<AdditionalDataProvider<SeasonalityIndicatorModel>>asList(
                        new SeasonalityMonthBackgroundProvider(),
                        new QdCorporateActionsDataProvider<>(agents, corporateActions, repaint,
                                dataProvider.getChartData(), context, context)));
    }

    public ChartMixins<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, MonkeyBarsDataProvider, ChartLookAndFeel> monkeyBars() {
        // The calculation reads the context's Monkey Bars settings and script storage, the market
        // configuration service and the central, and runs on the shared executor.
        MonkeyBarsDataProvider dataProvider = new MonkeyBarsDataProvider(new SingleThreadMonkeyBarsCalculation(
                context.getMonkeyBarsSettings(), executor, context.getConfigurationProvider().getAllScriptsReadonlyStorage(),
                provider.getMarketConfigurationService(), central), context);
        // The data provider also appears in the additional data providers list, in its own
        // singleton list.
        return new ChartMixins<>(
                Arrays.asList(new MonkeyBarsSubgraphMixin<>(context.getMonkeyBarsSettings()),
                        new CrosshairMixin<>(crosshair)),
                Collections.emptyList(), dataProvider,
                Collections.<AdditionalDataProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>>>singletonList(
                        dataProvider));
    }

    /**
     * @param thinkscript the standard mode's thinkScript mixin, which paints the studies here too
     */
    public ChartMixins<ThinkscriptIndicatorModel, MonkeyBarsExpandedDataProvider, ChartLookAndFeel> monkeyBarsExpanded(
            SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> thinkscript) {
        // The auto-expand flag is passed as a supplier, so the provider sees the current style
        // setting each time it reads it instead of the value at construction.
        MonkeyBarsExpandedDataProvider dataProvider = new MonkeyBarsExpandedDataProvider(
                new SingleThreadMonkeyBarsExpandedCalculation(context.getMonkeyBarsExpandedSettings(), executor,
                        context.getConfigurationProvider().getAllScriptsReadonlyStorage(),
                        provider.getMarketConfigurationService(), central,
                        provider.getMarketConfigurationService().getSubscriptionCentral(),
                        context.getCorrectionsModel(), context, provider.getExternalUiService()),
                context.getConfigurationProvider().getDescriptionStorage(), context,
                () -> context.getCommonStyleSettings().isStudiesAutoExpand());
        // The thinkScript mixin is added after the expanded mixin and the crosshair; the items
        // color provider reads the same chart data and expanded settings as the rest of this mode.
        return new ChartMixins<>(
                Arrays.<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>>asList(
                        new MonkeyBarsExpandedSubgraphMixin<>(context.getMonkeyBarsExpandedSettings()),
                        new CrosshairMixin<>(crosshair), thinkscript),
                Collections.emptyList(), dataProvider,
                Arrays.<AdditionalDataProvider<ThinkscriptIndicatorModel>>asList(dataProvider,
                        new MonkeyBarsExpandedItemsColorDataProvider(dataProvider.getChartData(),
                                context.getMonkeyBarsExpandedSettings())));
    }
}
