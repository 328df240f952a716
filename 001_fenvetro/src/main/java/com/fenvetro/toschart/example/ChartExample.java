package com.fenvetro.toschart.example;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.QDMarketCentral;
import com.fenvetro.toschart.contextmenu.ContextMenuMixin;
import com.fenvetro.toschart.control.StylePanel;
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
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.client.DescriberMixin;
import com.fenvetro.toschart.describer.client.DescriberRmiClient;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.ChartingBuilder;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.DefaultExternalUIService;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.generation.GeneratorsSupplier;
import com.fenvetro.toschart.generation.HistoricRecordGenerator;
import com.fenvetro.toschart.generation.HistoryGenerationParameters;
import com.fenvetro.toschart.generation.PinkNoiseHistoricRecordGenerator;
import com.fenvetro.toschart.generation.PinkNoiseTickRecordGenerator;
import com.fenvetro.toschart.generation.TickGenerationParameters;
import com.fenvetro.toschart.generation.TickRecordGenerator;
import com.fenvetro.toschart.generation.subscription.ConstantLiveParametersSupplier;
import com.fenvetro.toschart.generation.subscription.HistoryCandleGenSubsProcessor;
import com.fenvetro.toschart.generation.subscription.LiveParameters;
import com.fenvetro.toschart.generation.subscription.LiveParametersSupplier;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.StubConfigurationProvider;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.thinkscript.ThinkscriptMixin;
import com.fenvetro.toschart.thinkscript.dataprovider.SingleThreadThinkscriptCalculation;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptDataProvider;
import com.fenvetro.toschart.thinkscript.menu.StubThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosts one chart the way a platform does: QD collectors answered by the synthetic candle generator,
 * a {@link ChartingBuilder} with the host's mixins, the manage panel and a frame.
 * <p>
 * {@code ChartExample [symbol]} (default AAPL). The system property {@value #DESCRIBER_ADDRESS} (host:port of a
 * running describer, e.g. localhost:7311) lets the describer panel reach it.
 */
public class ChartExample {
    private static final Logging log = Logging.getLogging(ChartExample.class);

    public static final String DESCRIBER_ADDRESS = "toschart.describer.address";

    /**
     * Builds the chart over the given collectors.
     */
    public static class ExampleChartingBuilder extends ChartingBuilder {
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

        @Override
        protected ChartMarketCentral createMarketCentral(ChartContext context, ExecutorService executor) {
            return QDMarketCentral.createCentral(context, ticker, history, executor, rmiClient);
        }

        @NotNull
        @Override
        protected ConfigurationProvider createConfigurationProvider() {
            return new StubConfigurationProvider() {
                @Override
                protected ExternalUiService createExternalUiService() {
                    return new DefaultExternalUIService();
                }

                @Override
                protected DescriberClientService createDescriberClientService() {
                    if (rmiClient == null) {
                        return super.createDescriberClientService();
                    }
                    DescriberService service = new DescriberRmiClient(rmiClient);
                    return new DescriberClientService() {
                        @Override
                        public DescriberService getDescriberService() {
                            return service;
                        }

                        @Override
                        public boolean isDescriberEnabled() {
                            return true;
                        }

                        @Override
                        public int getDescriptionPartsLimit() {
                            return Integer.MAX_VALUE;
                        }
                    };
                }
            };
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
            SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> thinkscript = new ThinkscriptMixin<>(
                    new ThinkscriptSettings(context), PaletteColorConverter.converter(), context,
                    configuration.getDescriptionStorage(), configuration.getAllScriptsReadonlyStorage(),
                    context.getAnchorKeyProvider(), new DefaultZeroLevelValueProvider(context),
                    new StubThinkscriptContextMenuCreator<>());
            ChartMixins<ThinkscriptIndicatorModel, ThinkscriptDataProvider, ChartLookAndFeel> regular = new ChartMixins<>(
                    Arrays.asList(thinkscript, new CrosshairMixin<>(crosshairBehaviour),
                            RegularDataBoxMixin.create(context, crosshairBehaviour, laf,
                                    createRegularDataBoxProviders(configuration.getAllScriptsReadonlyStorage(), context,
                                            dataProvider.getChartData(), Collections.emptyList())),
                            new ContextMenuMixin<>(
                                    Collections.singletonList(new LegacyContextMenuProvider<>(context)), null)),
                    createWholeComponentMixins(context, executor), dataProvider, Collections.singletonList(dataProvider));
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

    /**
     * The pink-noise generators for history and live ticks.
     */
    public static final GeneratorsSupplier GENERATORS = new GeneratorsSupplier() {
        @Override
        public HistoricRecordGenerator getHistoricRecordGenerator(String symbol) {
            return new PinkNoiseHistoricRecordGenerator(
                    new HistoryGenerationParameters(100, 0.01, 1, 0.1, 10_000, 0.1, true), symbol);
        }

        @Override
        public TickRecordGenerator getTickRecordGenerator(double initialPrice, int initialSize, String symbol) {
            return new PinkNoiseTickRecordGenerator(
                    new TickGenerationParameters(initialPrice, initialSize, 0.001, 0.1), symbol);
        }
    };

    /**
     * Makes the history collector whose candle subscriptions the generator answers with history and a live
     * tick every tickMillis.
     */
    public static QDHistory createGeneratedHistory(ExecutorService executor, long tickMillis) {
        QDHistory history = QDFactory.getDefaultFactory().historyBuilder()
                .withScheme(ThinkorswimDataScheme.getInstance()).build();
        QDDistributor distributor = history.distributorBuilder().build();
        LiveParametersSupplier live = new ConstantLiveParametersSupplier(new LiveParameters(
                LiveParametersSupplier.TickerState.USUAL_TICKS, tickMillis, 1000, 1, 60_000));
        new HistoryCandleGenSubsProcessor(executor, distributor, live, GENERATORS).startProcessing(distributor);
        return history;
    }

    public static QDTicker createTicker() {
        return QDFactory.getDefaultFactory().tickerBuilder().withScheme(ThinkorswimDataScheme.getInstance()).build();
    }

    public static void main(String[] args) {
        String symbol = args.length > 0 ? args[0] : "AAPL";
        String describerAddress = System.getProperty(DESCRIBER_ADDRESS);
        RMIClient rmiClient = null;
        if (describerAddress != null) {
            RMIEndpoint endpoint = RMIEndpoint.createEndpoint(RMIEndpoint.Side.CLIENT);
            endpoint.connect(describerAddress);
            rmiClient = endpoint.getClient();
        }
        ExampleChartingBuilder builder = new ExampleChartingBuilder(createTicker(),
                createGeneratedHistory(Executors.newSingleThreadExecutor(), 500), rmiClient);
        ChartGroupManager.getInstance().getGeneralProperties().setTimeZone(TimeZone.getDefault());
        SwingUtilities.invokeLater(() -> {
            Charting charting = builder.createCharting();
            StylePanel managePanel = builder.createManagePanel(charting, true);
            charting.setManagePanel(managePanel);
            charting.getCommands().setSymbol(symbol);
            JFrame frame = new JFrame(symbol);
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.getContentPane().add(managePanel, BorderLayout.NORTH);
            frame.getContentPane().add(charting.getChartComponent(), BorderLayout.CENTER);
            frame.setSize(1200, 800);
            frame.setVisible(true);
            log.info("Chart of " + symbol + " shown");
        });
    }
}
