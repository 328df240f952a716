/*
 * Checks that each side chart the example's Windows menu opens is built over the main chart's
 * market-data agents and shows the same values as the main chart. Before each test, setUp shows an
 * IBM main chart over a ShownCharts whose generator adds a live tick every ten minutes. Each test
 * then builds a side chart on the event thread through show, which records it for tearDown, and
 * switches the main chart's aggregation so the two can be compared bar by bar. Private members of
 * the chart library are read by reflection through field, which walks superclasses. Swing work
 * runs through onEdt, and data that loads asynchronously is awaited through waitFor conditions.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.data.fred.FredCategoryService;
import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.central.MarketCentralAgentProvider;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.core.runtime.ChartDataStateType;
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
import com.fenvetro.toschart.fred.dataprovider.range.TimeRange;
import com.fenvetro.toschart.fred.search.FredSearchEngine;
import com.fenvetro.toschart.fred.ui.FredPanel;
import com.fenvetro.toschart.fred.ui.chart.FredChartBuilder;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.portfolio.agent.QdAccountDataAgent;
import com.fenvetro.toschart.portfolio.model.PortfolioDataRecord;
import com.fenvetro.toschart.portfolioperformance.PortfolioPerformanceChart;
import com.fenvetro.toschart.portfolioperformance.api.CashMoment;
import com.fenvetro.toschart.portfolioperformance.api.CashOperationType;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.fenvetro.toschart.productcurve.subscription.ProductCurvesCentral;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.simplechart.SimpleChart;
import com.fenvetro.toschart.simplechart.provider.BaseSimpleDataProvider;
import com.fenvetro.toschart.stub.DefaultChartStubPainter;
import com.fenvetro.toschart.stub.StubComponent;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.tvchart.TvChart;
import com.fenvetro.toschart.tvchart.toppanel.TopPanelMixin;
import com.fenvetro.toschart.tvchart.toppanel.TvChartExternalDataProvider;
import com.fenvetro.toschart.util.HistoryDataRetriever;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.toschart.view.ChartView;
import com.fenvetro.util.Timing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The side charts that the example's Windows menu opens, each built by the example's host classes over the main
 * chart's generated QD collectors and shown in a frame. Needs a display (xvfb-run).
 */
public class SideChartsTest {
    /**
     * One day in milliseconds (86,400,000); a daily bar at time t is treated as ending at t +
     * DAY_MILLIS, both when mapping releases to bars and when picking a release's earnings entry.
     */
    private static final long DAY_MILLIS = 24 * 3600_000L;

    /**
     * JUnit builds a new instance for each test method, so each test gets its own generated
     * history and ticker; 600_000 ms means the generator adds a live tick only every ten minutes.
     */
    private final ShownCharts shown = new ShownCharts(600_000);
    /**
     * Shared by the main chart of setUp and the menus the tests build, so the menu's side charts
     * use the same ticker and history.
     */
    private final ExampleChartingBuilder builder = shown.builder();
    /**
     * Side charts built through show, closed by tearDown; windows the menu opens are not listed
     * here and are only disposed by shown.close.
     */
    private final List<ExampleSideChart> sideCharts = new ArrayList<>();
    /**
     * The main chart, replaced in setUp before each test.
     */
    private Charting charting;

    @Before
    public void setUp() throws Exception {
        // Shows the chart alone, not in a chart group and without a manage panel; show returns
        // only once the main chart has at least one bar.
        charting = shown.show(builder, "IBM", false, false);
    }

    @After
    public void tearDown() throws Exception {
        // Side charts are closed first, in one event-thread task, and only then does shown.close
        // dispose every window and close the main chart whose central they were built over.
        onEdt(() -> {
            sideCharts.forEach(ExampleSideChart::close);
            return null;
        });
        shown.close();
    }

    @Test
    public void windowsMenuOpensEachSideChartInItsOwnWindow() throws Exception {
        // Menu texts of the side charts; each opened frame is expected to carry the title of its
        // item text plus " - IBM".
        List<String> sideChartItems = List.of("Simple Chart", "Sparkline", "Fundamentals", "TV Chart", "FRED",
                "Portfolio Performance", "Product Curve", "Earnings Compare", "Earnings Fit-All");
        onEdt(() -> {
            ExampleWindowsMenu menu = new ExampleWindowsMenu(builder, charting);
            for (int i = 0; i < menu.getItemCount(); i++) {
                // Only the listed items are clicked; any other item in the menu is left alone.
                if (sideChartItems.contains(menu.getItem(i).getText())) {
                    menu.getItem(i).doClick();
                }
            }
            return null;
        });
        // Frames are looked up in a later event-thread task, after the task that clicked every
        // item has finished.
        onEdt(() -> {
            for (String name : sideChartItems) {
                JFrame frame = findFrame(name + " - IBM");
                assertNotNull(name, frame);
                // The frame's first content component showing means the side chart's view was
                // added and its frame made visible.
                assertTrue(name, frame.getContentPane().getComponent(0).isShowing());
            }
            return null;
        });
    }

    @Test
    public void simpleChartShowsTheDailyCloses() throws Exception {
        // Compared with the main chart switched to daily bars over one year.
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
        // The supplier builds a new agent from the ticker on each call.
        ExampleTvChart chart = show(
                () -> new ExampleTvChart(agents(), () -> shown.ticker.agentBuilder().build(), laf(), "IBM"));
        // the header shows the generator's price, the close of its newest daily candle (the main chart's), with the
        // quote around it
        TvChartExternalDataProvider header = (TvChartExternalDataProvider) field(TopPanelMixin.class, "provider",
                ((List<?>) field(ChartView.class, "mixins", field(TvChart.class, "chartView", chart.getChart()))).get(2));
        // The header provider is the third entry of the TvChart view's mixins; the wait ends when
        // the main chart is on daily bars and its newest non-NaN close exactly equals the header's
        // last price.
        waitFor(() -> ChartAggregationPeriod.DAY.equals(charting.getChart().getContext().getSubscriptionKey().getPeriod())
                && lastMainClose() == header.getLastPrice());
        onEdt(() -> {
            assertEquals(lastMainClose(), header.getLastPrice(), 1e-9);
            // The last price must lie strictly between bid and ask.
            assertTrue(header.getLastBid() < header.getLastPrice() && header.getLastPrice() < header.getLastAsk());
            return null;
        });
        // After the header check, the chart's own values are compared with five-minute main bars
        // over five days.
        assertSameAsMainChart(chart.getChart(), ChartAggregationPeriod.MIN5, ChartRange.DAY5);
    }

    @Test
    public void fredSeriesChosenInTheCatalogueShowsItsDailyValues() throws Exception {
        // The FRED chart is opened with the DGS10 series chosen through its catalogue links.
        ExampleFredChart fred = showDgs10();
        ChartData fredData = ((FredMainDataProvider) field(FredChartBuilder.class, "dataProvider",
                field(ExampleFredChart.class, "builder", fred))).getChartData();
        // The FRED data is reached through ExampleFredChart.builder and
        // FredChartBuilder.dataProvider and is awaited until it holds at least one item.
        waitFor(() -> fredData.size() > 0);
        assertTrue(onEdt(() -> fred.getChart().getView().isShowing()));
        onEdt(() -> {
            // The main chart is switched to the same symbol so its daily closes can be compared
            // with the FRED series values.
            charting.getCommands().setSymbol("DGS10");
            return null;
        });
        assertSameCloses(fredData, SymbolUtil.CLOSE, ChartAggregationPeriod.DAY, ChartRange.YEAR1);
    }

    @Test
    public void fredCustomRangeKeepsTheTypedEndWhenMistypedTextReverts() throws Exception {
        // Opens the range menu through the showing button whose text contains "Range:", then
        // clicks Custom, retried by waitFor until the click reports success.
        ExampleFredChart fred = showDgs10();
        Window window = onEdt(() -> SwingUtilities.getWindowAncestor(fred.getView()));
        onEdt(() -> {
            PatternsTest.find(window, AbstractButton.class, b -> b.isShowing() && b.getText().contains("Range:"))
                    .doClick();
            return null;
        });
        waitFor(() -> ThinkScriptJobsTest.click(window, "Custom"));
        // The first showing formatted field is taken as the range start, and the next showing one
        // that differs from it as the end.
        JFormattedTextField from = onEdt(() -> PatternsTest.find(window, JFormattedTextField.class,
                Component::isShowing));
        JFormattedTextField to = onEdt(() -> PatternsTest.find(window, JFormattedTextField.class,
                f -> f.isShowing() && f != from));
        // Typing the start and moving focus to the end field leaves the end field focused for the
        // next step.
        typeAndLeave(from, "01/10/2022", to);
        onEdt(() -> {
            // The end field still has focus here, so this text is set in the middle of an edit;
            // the subscription range is read only after it.
            to.setText("06/30/2022");
            return null;
        });
        TimeRange typed = onEdt(() -> fred.getChart().getSubscriptionModel().getSubscriptionKey().getTimeRange());
        // A text that is not a valid date is typed into the end field and focus moves back to the
        // start; the field must show 06/30/2022 again and the range must equal the one read
        // before.
        typeAndLeave(to, "13/45/abcd", from);
        onEdt(() -> {
            assertEquals("06/30/2022", to.getText());
            assertEquals(typed, fred.getChart().getSubscriptionModel().getSubscriptionKey().getTimeRange());
            return null;
        });
    }

    @Test
    public void fredCustomRangeKeepsItsEndWhenTheShownEndIsRetyped() throws Exception {
        ExampleFredChart fred = showDgs10();
        Window window = onEdt(() -> SwingUtilities.getWindowAncestor(fred.getView()));
        onEdt(() -> {
            PatternsTest.find(window, AbstractButton.class, b -> b.isShowing() && b.getText().contains("Range:"))
                    .doClick();
            return null;
        });
        waitFor(() -> ThinkScriptJobsTest.click(window, "Custom"));
        JFormattedTextField from = onEdt(() -> PatternsTest.find(window, JFormattedTextField.class,
                Component::isShowing));
        JFormattedTextField to = onEdt(() -> PatternsTest.find(window, JFormattedTextField.class,
                f -> f.isShowing() && f != from));
        // Retyping exactly the end text the field already shows, then leaving it, must leave the
        // subscription range unchanged.
        TimeRange custom = onEdt(() -> fred.getChart().getSubscriptionModel().getSubscriptionKey().getTimeRange());
        typeAndLeave(to, onEdt(to::getText), from);
        assertEquals(custom, onEdt(() -> fred.getChart().getSubscriptionModel().getSubscriptionKey().getTimeRange()));
    }

    @Test
    public void fredSearchThatFailsShowsAnErrorInsteadOfWaiting() throws Exception {
        // Every stub the panel's factory creates is kept in creation order, so stubs.get(0) is the
        // first one created.
        List<StubComponent> stubs = new ArrayList<>();
        // A search engine that fails on another thread, handing the consumer a null result and an
        // IOException.
        FredSearchEngine failing = (query, consumer) -> CompletableFuture.runAsync(
                () -> consumer.accept(null, new IOException("connection refused")));
        FredPanel catalogue = onEdt(() -> {
            FredPanel panel = new FredPanel(ExampleFredLookAndFeel.create(laf()), () -> {
                stubs.add(new StubComponent(new DefaultChartStubPainter(), laf()));
                return stubs.get(stubs.size() - 1);
            }, new FredCategoryService(), failing, instrument -> { });
            JFrame frame = new JFrame();
            frame.getContentPane().add(panel);
            frame.setSize(900, 600);
            frame.setVisible(true);
            return panel;
        });
        // the first level's stub: the placeholder that a search shows, once the categories have loaded
        StubComponent stub = stubs.get(0);
        // Waits, through the stub's private lastState, until the categories have loaded and the
        // stub reports HAS_DATA.
        waitFor(() -> ((ChartDataState) field(StubComponent.class, "lastState", stub)).getType()
                == ChartDataStateType.HAS_DATA);
        onEdt(() -> {
            JTextField search = PatternsTest.find(catalogue, JTextField.class, Component::isShowing);
            search.setText("gdp");
            // The Enter press goes straight to the field's key listeners rather than to the event
            // queue, so the search starts inside this event-thread task.
            KeyEvent enter = new KeyEvent(search, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n');
            for (KeyListener listener : search.getKeyListeners()) {
                listener.keyPressed(enter);
            }
            return null;
        });
        // Waits only until the state leaves WAITING_FOR_DATA; it must then be NO_DATA with a
        // non-empty message while the stub stays showing.
        waitFor(() -> ((ChartDataState) field(StubComponent.class, "lastState", stub)).getType()
                != ChartDataStateType.WAITING_FOR_DATA);
        onEdt(() -> {
            ChartDataState state = (ChartDataState) field(StubComponent.class, "lastState", stub);
            assertEquals(ChartDataStateType.NO_DATA, state.getType());
            assertFalse(state.getMessage().isEmpty());
            assertTrue(stub.isShowing());
            return null;
        });
    }

    /**
     * Clicks into the field, types the text over its own and clicks into the next field.
     */
    private static void typeAndLeave(JFormattedTextField field, String text, JFormattedTextField next)
            throws Exception {
        // requestFocusInWindow only requests focus, so focus ownership is awaited before the text
        // is replaced.
        onEdt(field::requestFocusInWindow);
        waitFor(field::isFocusOwner);
        onEdt(() -> {
            field.setText(text);
            // setText replaces the whole text, and moving focus to the next field is what makes
            // the edited field lose focus.
            return next.requestFocusInWindow();
        });
        // The final check repeats the focus test on the event thread after the wait.
        waitFor(next::isFocusOwner);
        assertTrue(onEdt(next::isFocusOwner));
    }

    @Test
    public void portfolioPerformanceShowsThePercentChangeAndTheOpeningDepositOnItsBar() throws Exception {
        // The same user info provider is given to the chart and to its cash moments service.
        UserInfoProvider user = charting.getConfigurationProvider().getUserInfoProvider();
        ExamplePortfolioPerformance portfolio = show(() -> new ExamplePortfolioPerformance(agents(), user,
                new ExampleCashMomentsService(agents(), user), "IBM"));
        PortfolioPerformanceChart chart = portfolio.getChart();
        ChartData data = ((BaseSimpleDataProvider) field(PortfolioPerformanceChart.class, "provider", chart))
                .getChartData();
        // The first additional mixin of the chart holds the private key under which bars carry
        // cash moments.
        Object mixin = ((List<?>) field(PortfolioPerformanceChart.class, "additionalMixins", chart)).get(0);
        @SuppressWarnings("unchecked")
        ItemObjectKey<CashMoment> momentKey =
                (ItemObjectKey<CashMoment>) field(mixin.getClass(), "cashMomentsKey", mixin);
        // the account's portfolio-history records as the chart received them from the market-data server
        NavigableMap<Long, PortfolioDataRecord> records = ((QdAccountDataAgent) field(
                PortfolioPerformanceChart.class, "accountAgent", chart)).getPortfolioDataAndSubscribe(
                (PortfolioKey) field(PortfolioPerformanceChart.class, "portfolioKey", chart), Long.MAX_VALUE);
        // Waits for more than ten bars, at least one portfolio record and a cash moment on the
        // first bar.
        waitFor(() -> data.size() > 10 && !records.isEmpty() && data.getItem(0).getValue(momentKey) != null);
        onEdt(() -> {
            // The first bar must carry a FUNDING moment at the time of the first record, and every
            // later bar none.
            assertEquals(new CashMoment(records.firstKey(), CashOperationType.FUNDING),
                    data.getItem(0).getValue(momentKey));
            for (int i = 1; i < data.size(); i++) {
                assertNull(data.getItem(i).getValue(momentKey));
            }
            DoubleKey netLiq = (DoubleKey) field(PortfolioPerformanceChart.class, "netLiqKey", chart);
            // Each bar's value is the percent change of its record's net liquidation value from
            // the first record's: opening 1000 and net liq 1050 give (1050 - 1000) / 1000 * 100 =
            // 5; a bar whose time matches no record key fails.
            double opening = records.firstEntry().getValue().getNetLiq();
            for (int i = 0; i < data.size(); i++) {
                PortfolioDataRecord r = records.get(data.getItem(i).getTime());
                assertNotNull("bar " + i, r);
                assertEquals((r.getNetLiq() - opening) / opening * 100, data.getItem(i).getValue(netLiq), 1e-9);
            }
            return null;
        });
    }

    @Test
    public void productCurveShowsTodaysLastPricesAndAHistoricalCurve() throws Exception {
        // The historical curve is checked against the day seven day ids before today.
        int today = Timing.CST.today().day_id;
        Map<String, Double> todaysDepth = productDepth(today);
        Map<String, Double> weekAgoDepth = productDepth(today - 7);
        // a contract's daily closes, as a simple chart shows them
        String contract = todaysDepth.keySet().iterator().next();
        // The first contract in the order the server answered, kept by the LinkedHashMap of
        // productDepth, is shown in a simple chart for its daily closes.
        ExampleSimpleChart contractChart = show(() -> new ExampleSimpleChart(agents(), contract));
        BaseSimpleDataProvider closes = (BaseSimpleDataProvider) field(SimpleChart.class, "provider",
                contractChart.getChart());
        // Waits until the simple chart holds real items, so its newest close is known.
        waitFor(() -> closes.getChartData().getRealItemsSize() > 0);
        ExampleProductCurve curve = show(() -> new ExampleProductCurve(
                new ExampleProductCurveServiceProvider(shown.ticker, agents()), TickSizeProvider.SYMBOL_BASED, "/CL"));
        ProductCurvesCentral central = curve.getCentral();
        // Waits for two curve keys: the historical one with some values and today's with one value
        // per contract answered for today.
        waitFor(() -> central.getKeys().size() == 2 && central.getKeys().stream().allMatch(k -> k.isHistorical()
                ? !central.getValues(k).isEmpty() : central.getValues(k).size() == todaysDepth.size()));
        // The curves are copied on the event thread, keyed by whether they are historical.
        Map<Boolean, Map<Long, PdcValue>> curves = onEdt(() -> {
            Map<Boolean, Map<Long, PdcValue>> byHistorical = new HashMap<>();
            central.getKeys().forEach(k -> byHistorical.put(k.isHistorical(), new HashMap<>(central.getValues(k))));
            return byHistorical;
        });
        // the week-ago curve: the closes that the server answers for that day, by listed month
        Map<Long, Double> weekAgoCloses = new HashMap<>();
        // The week-ago closes are keyed by each contract's listed month, the key the curve values
        // use.
        weekAgoDepth.forEach((c, close) -> weekAgoCloses.put(ExampleTodayCurveDataProvider.listedMonth(c), close));
        // Every historical curve value must equal the week-ago close of its month.
        curves.get(true).forEach((month, value) -> assertEquals(weekAgoCloses.get(month), value.getValue(), 1e-9));
        SimpleChartData data = closes.getChartData();
        // The newest real item of the contract's simple chart must match today's curve value for
        // that contract's month.
        double lastClose = onEdt(() -> data.getItem(data.getRealItemsSize() - 1).getValue(closes.getValueKey()));
        assertEquals(lastClose,
                curves.get(false).get(ExampleTodayCurveDataProvider.listedMonth(contract)).getValue(), 1e-9);
    }

    @Test
    public void productCurveWithoutCurvesDropsTheirSubscriptions() throws Exception {
        // Both curves are subscribed first, then an empty curve list is applied.
        ExampleProductCurve curve = show(() -> new ExampleProductCurve(
                new ExampleProductCurveServiceProvider(shown.ticker, agents()), TickSizeProvider.SYMBOL_BASED, "/CL"));
        ProductCurvesCentral central = curve.getCentral();
        waitFor(() -> central.getKeys().size() == 2);
        // Both keys must be gone within the same event-thread task that applied the empty list.
        assertTrue(onEdt(() -> {
            curve.getSettings().applyProductCurves(List.of());
            return central.getKeys().isEmpty();
        }));
    }

    /**
     * The contracts of the /CL product and their closes that the market-data server answers for the day.
     */
    private Map<String, Double> productDepth(int dayId) {
        // Asks the server for the /CL product's contracts on the given day, passing 10 to the
        // retriever as the call requires.
        RecordBuffer depth = new HistoryDataRetriever(shown.ticker).retrieveFuturesProductData("/CL", dayId, 10);
        // Insertion order is kept, so the first entry is the first contract in the server's
        // answer.
        Map<String, Double> closes = new LinkedHashMap<>();
        while (depth.hasNext()) {
            RecordCursor cursor = depth.next();
            closes.put(QDTool.getSymbol(cursor), Constants.DAY_RECORD.getClose(cursor));
        }
        return closes;
    }

    @Test
    public void earningsCompareShowsOneLinePerQuarter() throws Exception {
        // showDailyBars switches the main chart to daily bars, so release bars index daily bars.
        ExampleEarningsCompare compare = show(() -> new ExampleEarningsCompare(agents(), "IBM"));
        showDailyBars();
        ExampleEarningsData earnings = (ExampleEarningsData) field(ExampleEarningsCompare.class, "data", compare);
        List<Integer> releaseBars = releaseBars(earnings);
        EarningsCompareDataProvider provider = (EarningsCompareDataProvider) field(EarningsCompareChart.class,
                "mainDataProvider", compare.getChart());
        // Waits until the price-change data type has one line per release bar.
        waitFor(() -> provider.getDataMapping().getOrDefault(DataType.STOCK_PRICE_CHANGE, Map.of()).size()
                == releaseBars.size());
        onEdt(() -> {
            int window = ExampleEarningsData.WINDOW;
            // With a window of w bars, the chart has 2w + 1 items and the release bar at index w.
            assertEquals(2 * window + 1, provider.getChartData().size());
            for (DataType type : DataType.values()) {
                assertEquals(type.name(), releaseBars.size(), provider.getDataMapping().get(type).size());
            }
            int checked = 0;
            for (int r : releaseBars) {
                // Releases without w bars before them or 3 bars after them in the main chart are
                // skipped.
                if (r < window || r + 3 >= mainData().getRealItemsSize()) {
                    continue;
                }
                // Lines are keyed by the quarter before the release bar's quarter.
                DoubleKey line = provider.getDataMapping().get(DataType.STOCK_PRICE_CHANGE).get(quarterBefore(r));
                double start = mainClose(r - window);
                // Item 0 is the start, so its change is 0; a start close of 100 and a release
                // close of 104 give 4 at index w.
                assertEquals(0, provider.getChartData().getItem(0).getValue(line), 1e-9);
                assertEquals((mainClose(r) - start) / start * 100,
                        provider.getChartData().getItem(window).getValue(line), 1e-9);
                assertEquals((mainClose(r + 3) - start) / start * 100,
                        provider.getChartData().getItem(window + 3).getValue(line), 1e-9);
                DoubleKey straddle = provider.getDataMapping().get(DataType.STRADDLE_PRICE).get(quarterBefore(r));
                assertTrue(provider.getChartData().getItem(window).getValue(straddle) > 0);
                checked++;
            }
            // At least two releases must have been fully checked, so the loop cannot pass by
            // skipping them all.
            assertTrue(checked + " releases", checked >= 2);
            return null;
        });
    }

    @Test
    public void fitAllShowsTheCandlesAroundTheReleaseAndTheEstimates() throws Exception {
        // The fit-all view gets one chart per release, up to ExampleFitAll.QUARTERS.
        ExampleFitAll fitAll = show(() -> new ExampleFitAll(agents(), TickSizeProvider.SYMBOL_BASED, "IBM"));
        showDailyBars();
        ExampleEarningsData earnings = (ExampleEarningsData) field(ExampleFitAll.class, "data", fitAll);
        List<Integer> releaseBars = releaseBars(earnings);
        int shown = Math.min(ExampleFitAll.QUARTERS, releaseBars.size());
        waitFor(() -> fitAll.getView().getComponentCount() == shown);
        // The last chart is compared with the last release bar.
        FitAllChart latest = onEdt(() -> fitAll.getCharts().get(shown - 1));
        FitAllChartDataProvider provider = (FitAllChartDataProvider) field(FitAllChart.class, "mainDataProvider",
                latest);
        @SuppressWarnings("unchecked")
        TreeMap<Long, double[]> eps = (TreeMap<Long, double[]>) field(ExampleEarningsData.class, "earnings", earnings);
        onEdt(() -> {
            int window = ExampleEarningsData.WINDOW;
            int r = releaseBars.get(releaseBars.size() - 1);
            ChartData data = provider.getChartData();
            assertEquals(2 * window + 1, data.size());
            // The release bar sits at index w and its quarter is the one before the bar's calendar
            // quarter.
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
            Map<EstimateDataSource, CommonObjectKey<EstimateData>> estimates =
                    provider.getEstimateDataMappings(EstimateType.EPS);
            // floorEntry(bar time + one day) finds the newest entry at or before the end of the
            // release bar, the same bound releaseBars uses; the assertions require index 0 to be
            // the actual and index 1 the consensus.
            double[] releaseEps = eps.floorEntry(bar.getTime() + DAY_MILLIS).getValue();
            assertEquals(releaseEps[0], data.getCommonValue(estimates.get(ExampleFitAll.ACTUAL)).getValue(), 1e-9);
            assertEquals(releaseEps[1], data.getCommonValue(estimates.get(ExampleFitAll.CONSENSUS)).getValue(),
                    1e-9);
            return null;
        });
    }

    @Test
    public void earningsChartsOfAnEmptiedSymbolSubscribeNothing() throws Exception {
        // A distributor on the history exposes the subscriptions the charts add from here on.
        QDDistributor subscriptions = shown.history.distributorBuilder().build();
        onEdt(() -> {
            // With an empty symbol, the earnings frames' titles end in " - " followed by nothing.
            charting.getCommands().setSymbol("");
            ExampleWindowsMenu menu = new ExampleWindowsMenu(builder, charting);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i).getText().startsWith("Earnings")) {
                    menu.getItem(i).doClick();
                }
            }
            return null;
        });
        onEdt(() -> {
            assertTrue(findFrame("Earnings Compare - ").isShowing());
            assertTrue(findFrame("Earnings Fit-All - ").isShowing());
            return null;
        });
        RecordBuffer added = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        subscriptions.getAddedRecordProvider().retrieve(added);
        // Every subscription added after the symbol was emptied must name a non-empty symbol.
        for (RecordCursor cursor; (cursor = added.next()) != null; ) {
            assertNotEquals(cursor.getRecord().getName(), "", cursor.getDecodedSymbol());
        }
    }

    /**
     * Switches the main chart to daily bars over one year and waits until it holds more than 300
     * bars.
     */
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
     * The main chart's daily bars of the earnings releases that the side chart received from the market-data server,
     * oldest first: the first bar that ends after the release; releases after the last bar have none.
     */
    private List<Integer> releaseBars(ExampleEarningsData earnings) throws Exception {
        // The releases the side chart received, read from its private earnings map.
        @SuppressWarnings("unchecked")
        Map<Long, double[]> received = (Map<Long, double[]>) field(ExampleEarningsData.class, "earnings", earnings);
        waitFor(() -> !received.isEmpty());
        return onEdt(() -> {
            List<Integer> bars = new ArrayList<>();
            ChartData data = mainData();
            // For each release, a linear scan finds the first bar whose end (time + one day) is
            // after it: with bars at t and t + D, a release at t + 1.5D skips bar 0 and maps to
            // bar 1.
            for (long release : received.keySet()) {
                int bar = 0;
                while (bar < data.getRealItemsSize() && data.getItem(bar).getTime() + DAY_MILLIS <= release) {
                    bar++;
                }
                // A release past the last real bar gets no entry, so the list may be shorter than
                // the releases received.
                if (bar < data.getRealItemsSize()) {
                    bars.add(bar);
                }
            }
            return bars;
        });
    }

    /**
     * The quarter that a release in the bar reports: the calendar quarter before the bar's.
     */
    private EarningsQuarter quarterBefore(int bar) {
        // The bar's UTC date gives its calendar quarter; May gives (5 - 1) / 3 + 1 = 2, and
        // previous() gives the quarter before that.
        LocalDate day = Instant.ofEpochMilli(mainData().getItem(bar).getTime()).atZone(ZoneOffset.UTC).toLocalDate();
        return new EarningsQuarter(day.getYear(), (day.getMonthValue() - 1) / 3 + 1).previous();
    }

    private double mainClose(int bar) {
        return mainData().getItem(bar).getValue(SymbolUtil.CLOSE);
    }

    /**
     * Builds the side chart on the event thread, as the Windows menu does, and shows it in a frame.
     */
    private <T extends ExampleSideChart> T show(Callable<T> factory) throws Exception {
        // The side chart is recorded before its frame is built, so tearDown closes it even if
        // showing fails.
        T sideChart = onEdt(factory);
        sideCharts.add(sideChart);
        onEdt(() -> {
            JFrame frame = new JFrame();
            frame.getContentPane().add(sideChart.getView());
            frame.setSize(900, 600);
            frame.setVisible(true);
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
        // The provider field is looked up from the chart's runtime class upward.
        BaseSimpleDataProvider provider = (BaseSimpleDataProvider) field(chart.getClass(), "provider", chart);
        assertSameCloses(provider.getChartData(), provider.getValueKey(), period, range);
    }

    private void assertSameCloses(ChartData sideData, DoubleKey key, ChartAggregationPeriod period, ChartRange range)
            throws Exception {
        // The main chart is switched to the side chart's period and range, then both data sets
        // must be non-empty.
        onEdt(() -> {
            charting.getChart().getChartEventManager().applyChartAggregation(
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(range, period));
            return null;
        });
        waitFor(() -> period.equals(charting.getChart().getContext().getSubscriptionKey().getPeriod())
                && mainData().size() > 0 && sideData.size() > 0);
        onEdt(() -> {
            // Main bars are keyed by time, and each side item is matched only by an exact time;
            // side items with no main bar are skipped.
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
            // More than ten side items must have matched a main bar.
            assertTrue(same + " of " + sideData.size(), same > 10);
            return null;
        });
    }

    /**
     * The FRED window showing the DGS10 series, chosen in its catalogue.
     */
    private ExampleFredChart showDgs10() throws Exception {
        // The FRED chart uses the main chart's look and feel, agents and sharing service.
        ExampleFredChart fred = show(() -> new ExampleFredChart(ExampleFredLookAndFeel.create(laf()), laf(),
                new FredCategoryService(), agents(), charting.getConfigurationProvider().getSharingService()));
        // Follows the "Interest Rates" link with its href given, then the DGS10 link with its href
        // read from the pane.
        clickLink(fred.getCatalogue(), "Interest Rates", "22");
        clickLink(fred.getCatalogue(), "DGS10", null);
        return fred;
    }

    /**
     * Activates the link of the catalogue's visible text pane that shows the text; null href: the link around the text.
     */
    private static void clickLink(Container catalogue, String text, String href) throws Exception {
        List<JEditorPane> panes = new ArrayList<>();
        // The pane list is rebuilt on each check so repeated checks add no duplicates.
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
                // Captures the digits of an href, quoted or not, whose tag is followed by the
                // text; the text goes into the pattern as written.
                Matcher m = Pattern.compile("href=\"?(\\d+)\"?[^>]*>\\s*" + text).matcher(pane.getText());
                assertTrue(pane.getText(), m.find());
                link = m.group(1);
            }
            // The link is passed as the event's description, with a null URL.
            pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, link));
            return null;
        });
    }

    private static void collectPanes(Container container, String text, List<JEditorPane> panes) {
        // A matching pane is not searched further, while any other container, non-matching panes
        // included, is searched recursively.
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
        // Walks from the given class up to Object; the first class that declares the name wins, so
        // a subclass field hides one of its parent.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        // No class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    private static JFrame findFrame(String title) {
        // Only a showing frame whose title equals the text exactly is returned, cast to JFrame;
        // null if none.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && title.equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    private MarketCentralAgentProvider agents() {
        // A new provider over the main chart's central is built on each call.
        return new MarketCentralAgentProvider(charting.getChart().getContext().getCentral());
    }

    private ChartLookAndFeel laf() {
        return charting.getChart().getContext().getLookAndFeel();
    }

    private double lastMainClose() {
        double close = Double.NaN;
        // Scans from the newest bar back for the first close that is not NaN; an empty chart or
        // all-NaN closes give NaN.
        for (int i = mainData().size() - 1; i >= 0 && Double.isNaN(close); i--) {
            close = mainData().getItem(i).getValue(SymbolUtil.CLOSE);
        }
        return close;
    }

    private ChartData mainData() {
        // Read anew on each call, so the data after an aggregation change is seen.
        return charting.getChart().getContext().getDataProvider().getChartData();
    }
}
