package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.elstudies.ComparisonStudyHelper;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.findPlot;
import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The thinkScript jobs (strategies, studies on the price axis, comparison, thermo) on a chart built as the example
 * builds it, shown in a frame over the generated QD history. Needs a display (xvfb-run).
 */
public class ThinkScriptJobsTest {
    private static final ExecutorService GENERATOR_EXECUTOR = Executors.newSingleThreadExecutor();

    private final QDTicker ticker = ChartExample.createTicker();
    private final QDHistory history = ChartExample.createGeneratedHistory(GENERATOR_EXECUTOR, 600_000);
    private final List<JFrame> frames = new ArrayList<>();
    private final List<Charting> chartings = new ArrayList<>();
    private Charting charting;

    @Before
    public void setUp() throws Exception {
        charting = show("IBM");
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            frames.forEach(JFrame::dispose);
            chartings.forEach(c -> c.getChart().close());
            return null;
        });
    }

    @Test
    public void predefinedStrategyAddsAndDrawsItsOrders() throws Exception {
        assertTrue(onEdt(() -> charting.getCommands().addIndicator("MovAvgCrossoverStrat")));
        ThinkscriptIndicatorModel model = onEdt(() -> findModel(charting, "MovAvgCrossoverStrat"));
        List<OrderModel> orders = model.getUiSettings().getOrders();
        assertEquals(2, orders.size());
        // the chart's bars carry the entries and exits that the strategy painter draws
        Callable<Integer> entries = () -> {
            int count = 0;
            ChartData data = data(charting);
            for (int i = 0; i < data.size(); i++) {
                for (OrderModel order : orders) {
                    count += data.getItem(i).getValue(order.getEntryKey()) != null ? 1 : 0;
                }
            }
            return count;
        };
        waitFor(() -> entries.call() > 2);
        assertTrue("entries: " + onEdt(entries), onEdt(entries) > 2);
    }

    @Test
    public void movingAverageSharesThePriceAxis() throws Exception {
        assertTrue(onEdt(() -> charting.getCommands().addIndicator("SimpleMovingAvg")));
        onEdt(() -> {
            Chart chart = charting.getChart();
            Study sma = (Study) find(chart, "SimpleMovingAvg");
            double price = data(charting).getItem(data(charting).size() - 1).getValue(SymbolUtil.CLOSE);
            assertEquals(chart.getBaseSubgraph().getYModel().calcCoordByValue(price),
                    sma.getYModel().calcCoordByValue(price));
            return null;
        });
    }

    @Test
    public void comparisonPlotsTheOtherSymbolsCloses() throws Exception {
        onEdt(() -> {
            // as the chart's "Compare with" menu adds it
            Chart chart = charting.getChart();
            Study comparison = ComparisonStudyHelper.createNewStudy("MSFT", chart.takeStudies(), chart.getContext())
                    .applyUserDefaults();
            chart.getContext().getCommands().addIndicator(comparison);
            ComparisonStudyHelper.setSecondarySymbol(comparison, "MSFT");
            return null;
        });
        Charting msft = show("MSFT");
        Callable<String> mismatch = () -> {
            ThinkscriptPlotModel plot = findPlot(charting, "Comparison");
            ChartData data = data(charting);
            ChartData msftData = data(msft);
            if (plot == null || msftData.size() < 100) {
                return "no plot or data";
            }
            for (int i = msftData.size() - 40, j = data.size() - 40; i < msftData.size() - 10; i++, j++) {
                assertEquals(msftData.getItem(i).getTime(), data.getItem(j).getTime());
                double close = msftData.getItem(i).getValue(SymbolUtil.CLOSE);
                if (close != data.getItem(j).getValue(plot.getValuesKey())) {
                    return "bar " + j + ": " + data.getItem(j).getValue(plot.getValuesKey()) + " instead of " + close;
                }
            }
            return null;
        };
        waitFor(() -> mismatch.call() == null);
        assertNull(onEdt(mismatch));
    }

    @Test
    public void thermoValuesFollowASymbolChange() throws Exception {
        onEdt(() -> {
            Chart chart = charting.getChart();
            Study sma = chart.getChartEventManager().getStudyInstance("SimpleMovingAvg");
            chart.getContext().getCommands().addIndicator(new Swami(chart.getContext(), sma));
            return null;
        });
        // the thermo's plots are the study with each length from its minimum on: the first is the close
        Callable<Boolean> followsCloses = () -> {
            DoubleKey first = findModel(charting, "SimpleMovingAvg").getUiSettings().getSwamiModel().getPlotKeys().get(0);
            ChartData data = data(charting);
            for (int i = data.size() - 30; i < data.size() - 10; i++) {
                if (i < 0 || data.getItem(i).getValue(first) != data.getItem(i).getValue(SymbolUtil.CLOSE)) {
                    return false;
                }
            }
            return true;
        };
        waitFor(followsCloses);
        assertTrue(onEdt(followsCloses));
        double ibmClose = onEdt(() -> data(charting).getItem(data(charting).size() - 20).getValue(SymbolUtil.CLOSE));
        onEdt(() -> {
            charting.getCommands().setSymbol("MSFT");
            return null;
        });
        waitFor(() -> data(charting).getItem(data(charting).size() - 20).getValue(SymbolUtil.CLOSE) != ibmClose
                && followsCloses.call());
        assertTrue(onEdt(followsCloses));
    }

    private Charting show(String symbol) throws Exception {
        Charting shown = onEdt(() -> {
            Charting c = new ExampleChartingBuilder(ticker, history, null).createCharting();
            JFrame frame = new JFrame();
            frame.getContentPane().add(c.getChartComponent(), BorderLayout.CENTER);
            frame.setSize(1000, 700);
            frame.setVisible(true);
            frames.add(frame);
            chartings.add(c);
            c.getCommands().setSymbol(symbol);
            return c;
        });
        waitFor(() -> data(shown).size() > 0);
        return shown;
    }

    static ChartData data(Charting charting) {
        return charting.getChart().getContext().getDataProvider().getChartData();
    }

    static ChartingScript find(Chart chart, String id) {
        for (ChartingScript script : chart.takeStudies()) {
            if (id.equals(script.getIndicatorModel().getCalculateSettings().getId())) {
                return script;
            }
        }
        return null;
    }

    static ThinkscriptIndicatorModel findModel(Charting charting, String id) {
        for (SubgraphController<?> subgraph : charting.getChart().getSubgraphs()) {
            for (Object indicator : subgraph.getSubgraphModel().getIndicators()) {
                if (indicator instanceof ThinkscriptIndicatorModel
                        && id.equals(((ThinkscriptIndicatorModel) indicator).getCalculateSettings().getId())) {
                    return (ThinkscriptIndicatorModel) indicator;
                }
            }
        }
        return null;
    }
}
