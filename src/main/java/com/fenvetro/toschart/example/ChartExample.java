package com.fenvetro.toschart.example;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.marketdata.ChartRequestServer;
import com.fenvetro.tos.marketdata.EventRecordServer;
import com.fenvetro.tos.marketdata.QuoteServer;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.toschart.control.StylePanel;
import com.fenvetro.toschart.facade.ChartGroup;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.Charting;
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

import java.awt.BorderLayout;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Hosts one chart the way a platform does: QD collectors answered by the synthetic candle generator,
 * an {@link ExampleChartingBuilder} with the host's mixins, the manage panel and a frame with a Windows menu.
 * <p>
 * {@code ChartExample [symbol]} (default AAPL). The system property {@value #DESCRIBER_ADDRESS} (host:port of a
 * running describer, e.g. localhost:7311) lets the describer panel reach it.
 */
public class ChartExample {
    private static final Logging log = Logging.getLogging(ChartExample.class);

    public static final String DESCRIBER_ADDRESS = "toschart.describer.address";

    /**
     * The market-data server stand-in's work.
     */
    private static final ExecutorService SERVER_EXECUTOR = Executors.newSingleThreadExecutor();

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
     * tick every tickMillis, and whose event-record subscriptions the market-data server stand-in answers.
     */
    public static QDHistory createGeneratedHistory(ExecutorService executor, long tickMillis) {
        QDHistory history = QDFactory.getDefaultFactory().historyBuilder()
                .withScheme(ThinkorswimDataScheme.getInstance()).build();
        QDDistributor distributor = history.distributorBuilder().build();
        LiveParametersSupplier live = new ConstantLiveParametersSupplier(new LiveParameters(
                LiveParametersSupplier.TickerState.USUAL_TICKS, tickMillis, 1000, 1, 60_000));
        new HistoryCandleGenSubsProcessor(executor, distributor, live, GENERATORS).startProcessing(distributor);
        new EventRecordServer(SERVER_EXECUTOR, GENERATORS).start(history);
        return history;
    }

    /**
     * Makes the ticker whose chart requests the market-data server's stand-in answers.
     */
    public static QDTicker createTicker() {
        QDTicker ticker = QDFactory.getDefaultFactory().tickerBuilder().withScheme(ThinkorswimDataScheme.getInstance()).build();
        new ChartRequestServer(SERVER_EXECUTOR, GENERATORS).start(ticker);
        return ticker;
    }

    /**
     * Makes the ticker whose chart requests the market-data server's stand-in answers, and whose Trade, Quote and
     * Summary records it answers from the history's generated daily candles.
     */
    public static QDTicker createTicker(QDHistory history) {
        QDTicker ticker = createTicker();
        new QuoteServer(SERVER_EXECUTOR, history).start(ticker);
        return ticker;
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
        QDHistory history = createGeneratedHistory(Executors.newSingleThreadExecutor(), 500);
        rmiClient = ExamplePatterns.startServer(history, rmiClient);
        ExampleChartingBuilder builder = new ExampleChartingBuilder(createTicker(history), history, rmiClient);
        ChartGroupManager.getInstance().getGeneralProperties().setTimeZone(TimeZone.getDefault());
        SwingUtilities.invokeLater(() -> {
            Charting charting = ChartGroupManager.getInstance().createAndAddChart(builder, ChartGroup.DEFAULT);
            StylePanel managePanel = builder.createManagePanel(charting, true);
            charting.setManagePanel(managePanel);
            charting.getCommands().setSymbol(symbol);
            JFrame frame = new JFrame(symbol);
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            JMenuBar menuBar = new JMenuBar();
            menuBar.add(new ExampleWindowsMenu(builder, charting));
            menuBar.add(new ExampleTradeMenu(charting));
            frame.setJMenuBar(menuBar);
            frame.getContentPane().add(managePanel, BorderLayout.NORTH);
            frame.getContentPane().add(charting.getChartComponent(), BorderLayout.CENTER);
            frame.setSize(1400, 800);
            frame.setVisible(true);
            log.info("Chart of " + symbol + " shown");
        });
    }
}
