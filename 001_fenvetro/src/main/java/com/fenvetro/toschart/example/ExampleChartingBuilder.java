package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.QDMarketCentral;
import com.fenvetro.toschart.contextmenu.ContextMenuMixin;
import com.fenvetro.toschart.control.menu.LegacyContextMenuProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModesMixins;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.settings.DefaultZeroLevelValueProvider;
import com.fenvetro.toschart.core.thinkscript.ThinkscriptSettings;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.crosshair.RegularCrosshairBehaviour;
import com.fenvetro.toschart.databox.regular.RegularDataBoxMixin;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.describer.DefaultDescriberStudyController;
import com.fenvetro.toschart.describer.client.DescriberMixin;
import com.fenvetro.toschart.facade.ChartingBuilder;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.thinkscript.ThinkscriptMixin;
import com.fenvetro.toschart.thinkscript.dataprovider.SingleThreadThinkscriptCalculation;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptDataProvider;
import com.fenvetro.toschart.thinkscript.menu.StubThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the chart over the given collectors.
 */
public class ExampleChartingBuilder extends ChartingBuilder {
    private final QDTicker ticker;
    private final QDHistory history;
    @Nullable
    private final RMIClient rmiClient;

    public ExampleChartingBuilder(QDTicker ticker, QDHistory history, @Nullable RMIClient rmiClient) {
        super(ChartPainter.REGULAR);
        this.ticker = ticker;
        this.history = history;
        this.rmiClient = rmiClient;
    }

    public QDTicker getTicker() {
        return ticker;
    }

    public QDHistory getHistory() {
        return history;
    }

    @Nullable
    public RMIClient getRmiClient() {
        return rmiClient;
    }

    @Override
    protected ChartMarketCentral createMarketCentral(ChartContext context, ExecutorService executor) {
        return QDMarketCentral.createCentral(context, ticker, history, executor, rmiClient);
    }

    @NotNull
    @Override
    protected ConfigurationProvider createConfigurationProvider() {
        return new ExampleConfigurationProvider(rmiClient);
    }

    /**
     * The regular mode gets its price data and studies from thinkScript over the central, and the mixins
     * that a host adds; the other modes keep the builder's own.
     */
    @Override
    protected ChartModesMixins<?, ?> createMixins(ChartContext context, ChartMarketCentral central,
            ExecutorService executor) {
        ConfigurationProviderWrapper configuration = context.getConfigurationProvider();
        ConfigurationProvider provider = getProvider();
        ThinkscriptDataProvider dataProvider = new ThinkscriptDataProvider(
                new SingleThreadThinkscriptCalculation(configuration.getAllScriptsReadonlyStorage(),
                        provider.getMarketConfigurationService(), executor, central,
                        provider.getMarketConfigurationService().getSubscriptionCentral(),
                        context.getCorrectionsModel(), context, provider.getExternalUiService()),
                configuration.getDescriptionStorage(), BufferTrigger.NOTHING,
                () -> context.getCommonStyleSettings().isStudiesAutoExpand());
        RegularCrosshairBehaviour crosshairBehaviour = new RegularCrosshairBehaviour(context);
        ExamplePatterns patterns = new ExamplePatterns(context, central.getRmiClient());
        SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> thinkscript = new ThinkscriptMixin<>(
                new ThinkscriptSettings(context), PaletteColorConverter.converter(), context,
                configuration.getDescriptionStorage(), configuration.getAllScriptsReadonlyStorage(),
                context.getAnchorKeyProvider(), new DefaultZeroLevelValueProvider(context),
                new StubThinkscriptContextMenuCreator<>());
        ChartMixins<ThinkscriptIndicatorModel, ThinkscriptDataProvider, ChartLookAndFeel> regular = new ChartMixins<>(
                Arrays.asList(thinkscript, new CrosshairMixin<>(crosshairBehaviour),
                        RegularDataBoxMixin.create(context, crosshairBehaviour, laf,
                                createRegularDataBoxProviders(configuration.getAllScriptsReadonlyStorage(), context,
                                        dataProvider.getChartData(),
                                        Collections.singletonList(patterns.getSubgraphMixin().createDataBoxProvider()))),
                        new ContextMenuMixin<>(
                                Arrays.asList(new LegacyContextMenuProvider<>(context), patterns.getSubgraphMixin()), null),
                        patterns.getSubgraphMixin()),
                patterns.withComponentMixin(createWholeComponentMixins(context, executor)), dataProvider,
                Collections.singletonList(dataProvider));
        return withRegular(super.createMixins(context, central, executor), regular);
    }

    /**
     * The describer panel, when a describer is set.
     */
    private List<WholeComponentMixin<ChartLookAndFeel>> createWholeComponentMixins(ChartContext context,
            ExecutorService executor) {
        ConfigurationProvider provider = getProvider();
        if (!provider.getDescriberClientService().isDescriberEnabled()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new DescriberMixin<>(provider.getDescriberClientService(), context,
                context.getDescriberMixinSettingsController(), context.createDescriberChartStateOwner(),
                context.getTickSizeProvider(), new DefaultDescriberStudyController(context.createIndicatorManager(),
                        context.getConfigurationProvider().getDescriptionStorage()),
                executor, "", context.getExclamation(), context::getLookAndFeel,
                provider.getClickStreamReporter(), context));
    }

    private static <M extends MonkeyBarsValue, P extends SimpleChartProfileValue> ChartModesMixins<M, P> withRegular(ChartModesMixins<M, P> modes,
            ChartMixins<ThinkscriptIndicatorModel, ThinkscriptDataProvider, ChartLookAndFeel> regular) {
        return new ChartModesMixins<>(modes.getSeasonalityMixins(), regular, modes.getMonkeyBarsMixins(),
                modes.getMonkeyBarsExpandedMixins());
    }
}
