/*
 * Extends the library's chart builder with a regular painter over the given ticker, history and
 * optional RMI client. It creates the QD market central, configures playback on it, supplies an
 * ExampleConfigurationProvider and assembles the mixins of every chart mode. After a chart is
 * built, it is registered with that provider so order and alert changes reach it. The standard
 * mode combines thinkScript, crosshair, data box, context menu, pattern and overlay mixins around
 * one ThinkscriptDataProvider, while the other modes come from ExampleModeMixins.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.MarketCentralAgentProvider;
import com.fenvetro.toschart.central.QDMarketCentral;
import com.fenvetro.toschart.contextmenu.ContextMenuMixin;
import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.control.menu.LegacyContextMenuProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModesMixins;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.DefaultScriptActionsPerformer;
import com.fenvetro.toschart.core.settings.DefaultZeroLevelValueProvider;
import com.fenvetro.toschart.core.thinkscript.ThinkscriptSettings;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.crosshair.RegularCrosshairBehaviour;
import com.fenvetro.toschart.databox.regular.RegularDataBoxMixin;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.describer.DefaultDescriberStudyController;
import com.fenvetro.toschart.describer.client.DescriberMixin;
import com.fenvetro.toschart.facade.Charting;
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
import com.fenvetro.toschart.thinkscript.menu.DefaultThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the chart over the given collectors.
 */
public class ExampleChartingBuilder extends ChartingBuilder {
    private final QDTicker ticker;
    private final QDHistory history;
    /**
     * Null when there is no RMI connection; the central and the configuration provider receive it
     * as is.
     */
    @Nullable
    private final RMIClient rmiClient;

    static {
        // Runs once, when the class is initialized, so the UI defaults are installed before any
        // builder exists.
        ExampleUiDefaults.install();
    }

    public ExampleChartingBuilder(QDTicker ticker, QDHistory history, @Nullable RMIClient rmiClient) {
        // Every chart of this builder uses the regular painter.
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
        QDMarketCentral central = QDMarketCentral.createCentral(context, ticker, history, executor, rmiClient);
        // Playback setup gets the same ticker the central reads, and runs before the central is
        // returned to the builder.
        ExamplePlayback.configure(central, ticker);
        return central;
    }

    @NotNull
    @Override
    protected ConfigurationProvider createConfigurationProvider() {
        // The provider gets this builder's RMI client and history; it enables the describer only
        // when an RMI client exists and the describer address property is set.
        return new ExampleConfigurationProvider(rmiClient, history);
    }

    @Override
    protected void postConstruct(Charting charting, ChartMarketCentral central) {
        // Only a provider of the example's own type keeps chartings; with any other provider, the
        // chart is not told of order and alert changes.
        if (getProvider() instanceof ExampleConfigurationProvider) {
            ((ExampleConfigurationProvider) getProvider()).addCharting(charting);
        }
    }

    /**
     * Every mode with the library's own mixins and data providers: the standard mode's price data and studies come
     * from thinkScript over the central, with the overlays of {@link ExampleRegularOverlays}; the other modes are
     * built by {@link ExampleModeMixins}. Overlay data that arrives repaints the chart.
     */
    @Override
    protected ChartModesMixins<?, ?> createMixins(ChartContext context, ChartMarketCentral central,
            ExecutorService executor) {
        // The wrapper the context holds supplies script and description storage, while the raw
        // provider below serves market configuration and the external UI.
        ConfigurationProviderWrapper configuration = context.getConfigurationProvider();
        ConfigurationProvider provider = getProvider();
        // Data may arrive on any thread; the trigger posts the buffer update to the event thread,
        // and both the thinkScript provider and the overlays share it.
        BufferTrigger repaint = () -> SwingUtilities.invokeLater(context::needBufferUpdate);
        // One calculation serves both the thinkScript data provider and the overlays, so both
        // compute over the same central and corrections.
        SingleThreadThinkscriptCalculation calculation = new SingleThreadThinkscriptCalculation(
                configuration.getAllScriptsReadonlyStorage(), provider.getMarketConfigurationService(), executor,
                central, provider.getMarketConfigurationService().getSubscriptionCentral(),
                context.getCorrectionsModel(), context, provider.getExternalUiService());
        ThinkscriptDataProvider dataProvider = new ThinkscriptDataProvider(calculation,
                configuration.getDescriptionStorage(), repaint,
                () -> context.getCommonStyleSettings().isStudiesAutoExpand());
        // One crosshair behaviour is shared by the crosshair mixin, the data box and the other
        // modes, so they all follow the same crosshair.
        RegularCrosshairBehaviour crosshairBehaviour = new RegularCrosshairBehaviour(context);
        ExamplePatterns patterns = new ExamplePatterns(context, central.getRmiClient());
        ThinkscriptMixin<ChartLookAndFeel> thinkscript = new ThinkscriptMixin<>(
                new ThinkscriptSettings(context), PaletteColorConverter.converter(), context,
                configuration.getDescriptionStorage(), configuration.getAllScriptsReadonlyStorage(),
                context.getAnchorKeyProvider(), new DefaultZeroLevelValueProvider(context),
                new DefaultThinkscriptContextMenuCreator<>(context, configuration.getAllScriptsReadonlyStorage(),
                        configuration.getDescriptionStorage(), context.getCorrectionsModel(), context,
                        configuration.getSharingService(), dataProvider.getChartData(), context, configuration,
                        configuration.getThinkscriptReferenceUrl(), new DefaultScriptActionsPerformer(context)));
        // Agents are created through the central and used by the overlays and the other modes.
        QdAgentProvider agents = new MarketCentralAgentProvider(central);
        ExampleRegularOverlays overlays = new ExampleRegularOverlays(context, provider, agents, ticker,
                dataProvider.getChartData(), calculation, repaint);
        // Menu providers, in order: the legacy menu, thinkScript, patterns, then each overlay's
        // providers. The list stays an ArrayList so the overlays' providers can be appended.
        List<ContextMenuProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> menuProviders = new ArrayList<>(
                Arrays.asList(new LegacyContextMenuProvider<>(context), thinkscript, patterns.getSubgraphMixin()));
        menuProviders.addAll(overlays.getMenuProviders());

        // The data box lists the scripts' data plus the patterns' own data box provider; the
        // pattern subgraph mixin here is the same instance used as a menu provider above.
        List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> subgraphMixins = new ArrayList<>(
                Arrays.asList(thinkscript, new CrosshairMixin<>(crosshairBehaviour),
                        RegularDataBoxMixin.create(context, crosshairBehaviour, laf,
                                createRegularDataBoxProviders(configuration.getAllScriptsReadonlyStorage(), context,
                                        dataProvider.getChartData(),
                                        Collections.singletonList(patterns.getSubgraphMixin().createDataBoxProvider()))),
                        new ContextMenuMixin<>(menuProviders, null), patterns.getSubgraphMixin()));
        subgraphMixins.addAll(overlays.getMixins());
        // Patterns wrap the describer list, which is empty when no describer is enabled.
        List<WholeComponentMixin<ChartLookAndFeel>> wholeComponentMixins = patterns.withComponentMixin(
                createWholeComponentMixins(context, executor));
        // The thinkScript provider comes first among the additional providers, followed by the
        // overlays'.
        List<AdditionalDataProvider<ThinkscriptIndicatorModel>> additionalProviders = new ArrayList<>(
                Collections.singletonList(dataProvider));
        additionalProviders.addAll(overlays.getProviders());
        ChartMixins<ThinkscriptIndicatorModel, ThinkscriptDataProvider, ChartLookAndFeel> regular = new ChartMixins<>(
                subgraphMixins, wholeComponentMixins, dataProvider, additionalProviders);

        ExampleModeMixins modes = new ExampleModeMixins(context, provider, central, agents, executor,
                crosshairBehaviour, repaint);
        // The argument order places seasonality, standard, monkey bars and expanded monkey bars;
        // the expanded mode reuses the standard mode's thinkScript mixin.
        return new ChartModesMixins<>(modes.seasonality(), regular, modes.monkeyBars(),
                modes.monkeyBarsExpanded(thinkscript));
    }

    /**
     * The describer panel, when a describer is set.
     */
    private List<WholeComponentMixin<ChartLookAndFeel>> createWholeComponentMixins(ChartContext context,
            ExecutorService executor) {
        ConfigurationProvider provider = getProvider();
        List<WholeComponentMixin<ChartLookAndFeel>> mixins = new ArrayList<>();
        // Without an enabled describer, the list stays empty and no describer mixin is built.
        if (!provider.getDescriberClientService().isDescriberEnabled()) {
            return mixins;
        }
        // The describer's study controller works through a fresh indicator manager of the context
        // and the configuration's description storage.
        mixins.add(new DescriberMixin<>(provider.getDescriberClientService(), context,
                context.getDescriberMixinSettingsController(), context.createDescriberChartStateOwner(),
                context.getTickSizeProvider(), new DefaultDescriberStudyController(context.createIndicatorManager(),
                        context.getConfigurationProvider().getDescriptionStorage()),
                executor, "", context.getExclamation(), context::getLookAndFeel,
                provider.getClickStreamReporter(), context));
        return mixins;
    }
}
