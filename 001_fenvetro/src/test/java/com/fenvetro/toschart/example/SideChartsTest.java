package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.tos.data.fred.FredCategoryService;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.PortfolioHistoryRecord;
import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.toschart.central.MarketCentralAgentProvider;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.facade.EarningsCompareChart;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.earnings.comparechart.provider.EarningsCompareDataProvider;
import com.fenvetro.toschart.earnings.fitallchart.facade.FitAllChart;
import com.fenvetro.toschart.earnings.fitallchart.model.DataKeys;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;
import com.fenvetro.toschart.earnings.fitallchart.provider.FitAllChartDataProvider;
import com.fenvetro.toschart.fred.dataprovider.FredMainDataProvider;
import com.fenvetro.toschart.fred.ui.chart.FredChartBuilder;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartRequestException;
import com.fenvetro.toschart.net.ChartRequestUtils;
import com.fenvetro.toschart.net.HistoryDataResponse;
import com.fenvetro.toschart.net.ProductDepthRequest;
import com.fenvetro.toschart.portfolioperformance.PortfolioPerformanceChart;
import com.fenvetro.toschart.portfolioperformance.api.CashMoment;
import com.fenvetro.toschart.portfolioperformance.api.CashOperationType;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.fenvetro.toschart.productcurve.subscription.ProductCurvesCentral;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.simplechart.SimpleChart;
import com.fenvetro.toschart.simplechart.provider.BaseSimpleDataProvider;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The side charts that the example's Windows menu opens, each built by the example's host classes over the main
 * chart's generated QD collectors and shown in a frame. Needs a display (xvfb-run).
 */
public class SideChartsTest {
    private static final ExecutorService GENERATOR_EXECUTOR = Executors.newSingleThreadExecutor();

    private final QDTicker ticker = ChartExample.createTicker();
    private final QDHistory history = ChartExample.createGeneratedHistory(GENERATOR_EXECUTOR, 600_000);
    private final ExampleChartingBuilder builder = new ExampleChartingBuilder(ticker, history, null);
    private final List<ExampleSideChart> sideCharts = new ArrayList<>();
    private final List<JFrame> frames = new ArrayList<>();
    private Charting charting;

    @Before
    public void setUp() throws Exception {
        charting = onEdt(() -> {
            Charting c = builder.createCharting();
            JFrame frame = new JFrame();
            frame.getContentPane().add(c.getChartComponent(), BorderLayout.CENTER);
            frame.setSize(1000, 700);
            frame.setVisible(true);
            frames.add(frame);
            c.getCommands().setSymbol("IBM");
            return c;
        });
        waitFor(() -> mainData().size() > 0);
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            sideCharts.forEach(ExampleSideChart::close);
            frames.forEach(JFrame::dispose);
            charting.getChart().close();
            return null;
        });
    }

    @Test
    public void windowsMenuOpensEachSideChartInItsOwnWindow() throws Exception {
        List<String> sideChartItems = List.of("Simple Chart", "Sparkline", "Fundamentals", "TV Chart", "FRED",
                "Portfolio Performance", "Product Curve", "Earnings Compare", "Earnings Fit-All");
        onEdt(() -> {
            ExampleWindowsMenu menu = new ExampleWindowsMenu(builder, charting);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (sideChartItems.contains(menu.getItem(i).getText())) {
                    menu.getItem(i).doClick();
                }
            }
            return null;
        });
        onEdt(() -> {
            for (String name : sideChartItems) {
                JFrame frame = findFrame(name + " - IBM");
                assertNotNull(name, frame);
                frames.add(frame);
                assertTrue(name, frame.getContentPane().getComponent(0).isShowing());
            }
            return null;
        });
    }

    @Test
    public void simpleChartShowsTheDailyCloses() throws Exception {
        ExampleSimpleChart chart = show(() -> new ExampleSimpleChart(agents(), "IBM"));
        assertSameAsMainChart(chart.getChart(), ChartAggregationPeriod.DAY, ChartRange.YEAR1);
    }

    @Test
    public void sparklineShowsTheFiveMinuteCloses() throws Exception {
        ExampleSparkline chart = show(() -> new ExampleSparkline(agents(), "IBM"));
        assertSameAsMainChart(chart.getChart(), ChartAggregationPeriod.MIN5, ChartRange.DAY5);
    }

    @Test
    public void fundamentalsChartShowsTheDailyCloses() throws Exception {
        ExampleFundamentalsChart chart = show(
                () -> new ExampleFundamentalsChart(agents(), TickSizeProvider.SYMBOL_BASED, "IBM"));
        assertSameAsMainChart(chart.getChart(), ChartAggregationPeriod.DAY, ChartRange.YEAR1);
    }

    @Test
    public void tvChartShowsTheFiveMinuteCloses() throws Exception {
        ExampleTvChart chart = show(
                () -> new ExampleTvChart(agents(), () -> ticker.agentBuilder().build(), laf(), "IBM"));
        assertSameAsMainChart(chart.getChart(), ChartAggregationPeriod.MIN5, ChartRange.DAY5);
    }

    @Test
    public void fredSeriesChosenInTheCatalogueShowsItsDailyValues() throws Exception {
        ExampleFredChart fred = show(() -> new ExampleFredChart(ExampleFredLookAndFeel.create(laf()), laf(),
                new FredCategoryService(), agents(), charting.getConfigurationProvider().getSharingService()));
        clickLink(fred.getCatalogue(), "Interest Rates", "22");
        clickLink(fred.getCatalogue(), "DGS10", null);
        ChartData fredData = ((FredMainDataProvider) field(FredChartBuilder.class, "dataProvider",
                field(ExampleFredChart.class, "builder", fred))).getChartData();
        waitFor(() -> fredData.size() > 0);
        assertTrue(onEdt(() -> fred.getChart().getView().isShowing()));
        onEdt(() -> {
            charting.getCommands().setSymbol("DGS10");
            return null;
        });
        assertSameCloses(fredData, SymbolUtil.CLOSE, ChartAggregationPeriod.DAY, ChartRange.YEAR1);
    }

    @Test
    public void portfolioPerformanceShowsNetLiquidationChangeAndACashMomentOnItsBar() throws Exception {
        ExampleCashMomentsService cashMoments = new ExampleCashMomentsService();
        ExamplePortfolioPerformance portfolio = show(() -> new ExamplePortfolioPerformance(agents(),
                charting.getConfigurationProvider().getUserInfoProvider(), cashMoments, "IBM"));
        PortfolioPerformanceChart chart = portfolio.getChart();
        ChartData data = ((BaseSimpleDataProvider) field(PortfolioPerformanceChart.class, "provider", chart))
                .getChartData();
        waitFor(() -> data.size() > 10);
        String account = ((PortfolioKey) field(PortfolioPerformanceChart.class, "portfolioKey", chart)).getRawSymbol();
        int n = onEdt(data::size);
        long[] times = new long[n];
        onEdt(() -> {
            for (int i = 0; i < n; i++) {
                times[i] = data.getItem(i).getTime();
            }
            return null;
        });
        // the portfolio history, as the market-data server publishes it: net liquidation of the last five days
        QDDistributor distributor = history.distributorBuilder().build();
        RecordBuffer buffer = new RecordBuffer();
        for (int i = 0; i < 5; i++) {
            RecordCursor cursor = buffer.add(PortfolioHistoryRecord.getInstance(), 0, account);
            PortfolioHistoryRecord.getInstance().setTime(cursor, times[n - 5 + i]);
            PortfolioHistoryRecord.getInstance().setNetLiq(cursor, 1000 + 10 * i);
        }
        distributor.process(buffer);
        CashMoment deposit = new CashMoment(times[n - 3] + 3_600_000L, CashOperationType.FUNDING);
        onEdt(() -> {
            cashMoments.addCashMoment(deposit);
            return null;
        });
        DoubleKey netLiq = (DoubleKey) field(PortfolioPerformanceChart.class, "netLiqKey", chart);
        waitFor(() -> data.getItem(n - 1).getValue(netLiq) == 4.0);
        Object mixin = ((List<?>) field(PortfolioPerformanceChart.class, "additionalMixins", chart)).get(0);
        @SuppressWarnings("unchecked")
        ItemObjectKey<CashMoment> momentKey =
                (ItemObjectKey<CashMoment>) field(mixin.getClass(), "cashMomentsKey", mixin);
        onEdt(() -> {
            assertEquals(0.0, data.getItem(n - 5).getValue(netLiq), 1e-9);
            assertEquals(2.0, data.getItem(n - 3).getValue(netLiq), 1e-9);
            assertEquals(4.0, data.getItem(n - 1).getValue(netLiq), 1e-9);
            assertTrue(Double.isNaN(data.getItem(n - 6).getValue(netLiq)));
            assertEquals(deposit, data.getItem(n - 3).getValue(momentKey));
            assertEquals(null, data.getItem(n - 2).getValue(momentKey));
            assertEquals(null, data.getItem(n - 4).getValue(momentKey));
            return null;
        });
    }

    @Test
    public void productCurveShowsTodaysLastPricesAndAHistoricalCurve() throws Exception {
        String[] contracts = {"/CLF27", "/CLG27", "/CLH27"};
        answerProductDepth(contracts);
        // a contract's daily closes, as a simple chart shows them
        ExampleSimpleChart contract = show(() -> new ExampleSimpleChart(agents(), "/CLH27"));
        SimpleChartData closes = ((BaseSimpleDataProvider) field(SimpleChart.class, "provider", contract.getChart()))
                .getChartData();
        waitFor(() -> closes.getRealItemsSize() > 0);
        DoubleKey close = ((BaseSimpleDataProvider) field(SimpleChart.class, "provider", contract.getChart()))
                .getValueKey();
        ExampleProductCurve curve = show(() -> new ExampleProductCurve(
                new ExampleProductCurveServiceProvider(ticker, agents()), TickSizeProvider.SYMBOL_BASED, "/CL"));
        ProductCurvesCentral central = curve.getCentral();
        waitFor(() -> central.getKeys().stream().allMatch(k -> central.getValues(k).size() == contracts.length));
        Map<Boolean, Map<Long, PdcValue>> curves = onEdt(() -> {
            Map<Boolean, Map<Long, PdcValue>> byHistorical = new HashMap<>();
            central.getKeys().forEach(k -> byHistorical.put(k.isHistorical(), new HashMap<>(central.getValues(k))));
            return byHistorical;
        });
        assertEquals(2, curves.size());
        // the week-ago curve: the closes that the server answered for that day, by listed month
        long march = ExampleTodayCurveDataProvider.listedMonth("/CLH27");
        assertEquals(contracts.length, curves.get(true).size());
        assertEquals(depthPrice(2, Timing.CST.getById(Timing.CST.today().day_id - 7).year_month_day_number),
                curves.get(true).get(march).getValue(), 1e-9);
        double lastClose = onEdt(() -> closes.getItem(closes.getRealItemsSize() - 1).getValue(close));
        assertEquals(lastClose, curves.get(false).get(march).getValue(), 1e-9);
    }

    /**
     * Answers product depth requests on the ticker, as the market-data server does: a day candle of each contract.
     */
    private void answerProductDepth(String... contracts) {
        QDDistributor distributor = ticker.distributorBuilder().build();
        new SubscriptionProcessor(GENERATOR_EXECUTOR, QDContract.TICKER) {
            @Override
            protected void processAddedSubscription(RecordSource source) {
                for (RecordCursor cursor; (cursor = source.next()) != null; ) {
                    ChartRequest request = decode(cursor.getDecodedSymbol());
                    if (request instanceof ProductDepthRequest) {
                        int day = ((ProductDepthRequest) request).getYyyyMmDd();
                        RecordBuffer candles = new RecordBuffer();
                        for (int i = 0; i < contracts.length; i++) {
                            RecordCursor candle = candles.add(Constants.DAY_RECORD, 0, contracts[i]);
                            Constants.DAY_RECORD.setClose(candle, depthPrice(i, day));
                        }
                        ChartRequestUtils.sendResponse(distributor, request,
                                new HistoryDataResponse(QDTool.convertBufferToBytePacket(candles)));
                    }
                }
            }

            @Override
            protected void processRemovedSubscription(RecordSource source) {
            }
        }.startProcessing(distributor);
    }

    private static ChartRequest decode(String symbol) {
        try {
            return ChartRequest.decodeFromString(symbol);
        } catch (ChartRequestException e) {
            return null;
        }
    }

    private static double depthPrice(int contract, int yyyyMmDd) {
        return 60 + contract + yyyyMmDd % 100;
    }

    /**
     * Builds the side chart on the event thread, as the Windows menu does, and shows it in a frame.
     */
    @Test
    public void earningsCompareShowsOneLinePerQuarter() throws Exception {
        ExampleEarningsCompare compare = show(() -> new ExampleEarningsCompare(agents(), "IBM"));
        showDailyBars();
        int[] releaseBars = publishEarnings();
        EarningsCompareDataProvider provider = (EarningsCompareDataProvider) field(EarningsCompareChart.class,
                "mainDataProvider", compare.getChart());
        waitFor(() -> provider.getDataMapping().getOrDefault(DataType.STOCK_PRICE_CHANGE, Map.of()).size() == 4);
        onEdt(() -> {
            int window = ExampleEarningsData.WINDOW;
            assertEquals(2 * window + 1, provider.getChartData().size());
            for (DataType type : DataType.values()) {
                assertEquals(type.name(), 4, provider.getDataMapping().get(type).size());
            }
            for (int r : releaseBars) {
                DoubleKey line = provider.getDataMapping().get(DataType.STOCK_PRICE_CHANGE).get(quarterBefore(r));
                double start = mainClose(r - window);
                assertEquals(0, provider.getChartData().getItem(0).getValue(line), 1e-9);
                assertEquals((mainClose(r) - start) / start * 100,
                        provider.getChartData().getItem(window).getValue(line), 1e-9);
                assertEquals((mainClose(r + 3) - start) / start * 100,
                        provider.getChartData().getItem(window + 3).getValue(line), 1e-9);
                DoubleKey straddle = provider.getDataMapping().get(DataType.STRADDLE_PRICE).get(quarterBefore(r));
                assertTrue(provider.getChartData().getItem(window).getValue(straddle) > 0);
            }
            return null;
        });
    }

    @Test
    public void fitAllShowsTheCandlesAroundTheReleaseAndTheEstimates() throws Exception {
        ExampleFitAll fitAll = show(() -> new ExampleFitAll(agents(), TickSizeProvider.SYMBOL_BASED, "IBM"));
        showDailyBars();
        int[] releaseBars = publishEarnings();
        waitFor(() -> fitAll.getView().getComponentCount() == ExampleFitAll.QUARTERS);
        FitAllChart latest = onEdt(() -> fitAll.getCharts().get(ExampleFitAll.QUARTERS - 1));
        FitAllChartDataProvider provider = (FitAllChartDataProvider) field(FitAllChart.class, "mainDataProvider",
                latest);
        onEdt(() -> {
            int window = ExampleEarningsData.WINDOW;
            int r = releaseBars[0];
            ChartData data = provider.getChartData();
            assertEquals(2 * window + 1, data.size());
            assertEquals(quarterBefore(r), data.getCommonValue(DataKeys.QUARTER));
            ChartItem release = data.getItem(window);
            ChartItem bar = mainData().getItem(r);
            assertEquals(bar.getTime(), release.getTime());
            assertEquals(bar.getValue(SymbolUtil.OPEN), release.getValue(DataKeys.OPEN), 1e-9);
            assertEquals(bar.getValue(SymbolUtil.HIGH), release.getValue(DataKeys.HIGH), 1e-9);
            assertEquals(bar.getValue(SymbolUtil.LOW), release.getValue(DataKeys.LOW), 1e-9);
            assertEquals(bar.getValue(SymbolUtil.CLOSE), release.getValue(DataKeys.CLOSE), 1e-9);
            assertTrue(release.getValue(DataKeys.HISTORIC_VOLATILITY) > 0);
            assertTrue(release.getValue(DataKeys.STRADDLE) > 0);
            Map<EstimateDataSource, CommonObjectKey<EstimateData>> eps =
                    provider.getEstimateDataMappings(EstimateType.EPS);
            assertEquals(1.0, data.getCommonValue(eps.get(ExampleFitAll.ACTUAL)).getValue(), 1e-9);
            assertEquals(0.9, data.getCommonValue(eps.get(ExampleFitAll.CONSENSUS)).getValue(), 1e-9);
            return null;
        });
    }

    private void showDailyBars() throws Exception {
        onEdt(() -> {
            charting.getChart().getChartEventManager().applyChartAggregation(
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.YEAR1,
                            ChartAggregationPeriod.DAY));
            return null;
        });
        waitFor(() -> ChartAggregationPeriod.DAY.equals(charting.getChart().getContext().getSubscriptionKey()
                .getPeriod()) && mainData().size() > 300);
    }

    /**
     * Publishes the earnings history of four releases, as the market-data server does, in the main chart's daily bars
     * a quarter apart, the latest first; returns the bars' indexes.
     */
    private int[] publishEarnings() throws Exception {
        int[] bars = new int[4];
        RecordBuffer buffer = new RecordBuffer();
        EarningsHistoryRecord record = EarningsHistoryRecord.getInstance();
        for (int k = 0; k < bars.length; k++) {
            int bar = onEdt(mainData()::size) - 15 - 92 * k;
            bars[k] = bar;
            RecordCursor cursor = buffer.add(record, 0, "IBM");
            record.setTime(cursor, onEdt(() -> mainData().getItem(bar).getTime()) + 13 * 3600_000L);
            record.setActualEps(cursor, 1.0 - 0.1 * k);
            record.setEstimatedEps(cursor, 0.9 - 0.1 * k);
        }
        history.distributorBuilder().build().process(buffer);
        return bars;
    }

    /**
     * The quarter that a release in the bar reports: the calendar quarter before the bar's.
     */
    private EarningsQuarter quarterBefore(int bar) {
        LocalDate day = Instant.ofEpochMilli(mainData().getItem(bar).getTime()).atZone(ZoneOffset.UTC).toLocalDate();
        return new EarningsQuarter(day.getYear(), (day.getMonthValue() - 1) / 3 + 1).previous();
    }

    private double mainClose(int bar) {
        return mainData().getItem(bar).getValue(SymbolUtil.CLOSE);
    }

    private <T extends ExampleSideChart> T show(Callable<T> factory) throws Exception {
        T sideChart = onEdt(factory);
        sideCharts.add(sideChart);
        onEdt(() -> {
            JFrame frame = new JFrame();
            frame.getContentPane().add(sideChart.getView());
            frame.setSize(900, 600);
            frame.setVisible(true);
            frames.add(frame);
            return null;
        });
        return sideChart;
    }

    /**
     * The side chart's values are the closes of the main chart's bars at the same times, once the main chart shows
     * the same period and range.
     */
    private void assertSameAsMainChart(Object chart, ChartAggregationPeriod period, ChartRange range)
            throws Exception {
        BaseSimpleDataProvider provider = (BaseSimpleDataProvider) field(chart.getClass(), "provider", chart);
        assertSameCloses(provider.getChartData(), provider.getValueKey(), period, range);
    }

    private void assertSameCloses(ChartData sideData, DoubleKey key, ChartAggregationPeriod period, ChartRange range)
            throws Exception {
        onEdt(() -> {
            charting.getChart().getChartEventManager().applyChartAggregation(
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(range, period));
            return null;
        });
        waitFor(() -> period.equals(charting.getChart().getContext().getSubscriptionKey().getPeriod())
                && mainData().size() > 0 && sideData.size() > 0);
        onEdt(() -> {
            Map<Long, Double> closes = new HashMap<>();
            for (int i = 0; i < mainData().size(); i++) {
                ChartItem bar = mainData().getItem(i);
                closes.put(bar.getTime(), bar.getValue(SymbolUtil.CLOSE));
            }
            int same = 0;
            for (int i = 0; i < sideData.size(); i++) {
                ChartItem item = sideData.getItem(i);
                Double close = closes.get(item.getTime());
                if (close != null) {
                    assertEquals("at " + item.getTime(), close, item.getValue(key), 1e-9);
                    same++;
                }
            }
            assertTrue(same + " of " + sideData.size(), same > 10);
            return null;
        });
    }

    /**
     * Activates the link of the catalogue's visible text pane that shows the text; null href: the link around the text.
     */
    private static void clickLink(Container catalogue, String text, String href) throws Exception {
        List<JEditorPane> panes = new ArrayList<>();
        waitFor(() -> {
            panes.clear();
            collectPanes(catalogue, text, panes);
            return !panes.isEmpty();
        });
        onEdt(() -> {
            assertTrue(text, !panes.isEmpty());
            JEditorPane pane = panes.get(0);
            String link = href;
            if (link == null) {
                Matcher m = Pattern.compile("href=\"?(\\d+)\"?[^>]*>\\s*" + text).matcher(pane.getText());
                assertTrue(pane.getText(), m.find());
                link = m.group(1);
            }
            pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, link));
            return null;
        });
    }

    private static void collectPanes(Container container, String text, List<JEditorPane> panes) {
        for (Component component : container.getComponents()) {
            if (component instanceof JEditorPane && component.isShowing()
                    && ((JEditorPane) component).getText().contains(text)) {
                panes.add((JEditorPane) component);
            } else if (component instanceof Container) {
                collectPanes((Container) component, text, panes);
            }
        }
    }

    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static JFrame findFrame(String title) {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && title.equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    private MarketCentralAgentProvider agents() {
        return new MarketCentralAgentProvider(charting.getChart().getContext().getCentral());
    }

    private ChartLookAndFeel laf() {
        return charting.getChart().getContext().getLookAndFeel();
    }

    private ChartData mainData() {
        return charting.getChart().getContext().getDataProvider().getChartData();
    }
}
