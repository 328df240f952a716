/*
 * Opens an IBM chart through `ShownCharts` before each test and closes it after, then checks its
 * bars, a change of aggregation and a simple moving average study against the closes. Chart state
 * is read and changed only inside `onEdt`, which runs a task on the Swing event thread and passes
 * its result or assertion error back. `waitFor` polls a condition the same way until the data
 * arrives. The two helpers and `findPlot` are static so that other chart tests reuse them.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chart built as the example builds it, over the generated QD history. Needs a display (xvfb-run).
 */
public class ChartExampleTest {
    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60_000L;

    private final ShownCharts shown = new ShownCharts(10 * MINUTE);
    private Charting charting;

    @Before
    public void setUp() throws Exception {
        // Opens the chart for IBM and keeps the facade that the tests read the chart through.
        charting = shown.show(shown.builder(), "IBM", true, false);
    }

    @After
    public void tearDown() throws Exception {
        shown.close();
    }

    @Test
    public void symbolShowsGeneratedBars() throws Exception {
        onEdt(() -> {
            Chart chart = charting.getChart();
            assertEquals("IBM", chart.getContext().getSubscriptionKey().getSymbol().getBaseSymbol());
            ChartData data = data();
            // a year of daily bars around the generator's initial price 100
            assertTrue("bars: " + data.size(), data.size() > 200);
            // Starts at 1 because each bar's time is compared with the previous one. Bar 0's close
            // and high/low are therefore not checked.
            for (int i = 1; i < data.size(); i++) {
                assertTrue(data.getItem(i).getTime() > data.getItem(i - 1).getTime());
                double close = data.getItem(i).getValue(SymbolUtil.CLOSE);
                assertTrue(close > 50 && close < 150);
                assertTrue(data.getItem(i).getValue(SymbolUtil.HIGH) >= data.getItem(i).getValue(SymbolUtil.LOW));
            }
            return null;
        });
    }

    @Test
    public void aggregationChangeSubscribesTheNewPeriod() throws Exception {
        // The first daily bar's time is remembered so the wait below can tell when the five-minute
        // data has replaced it.
        long dailyFirst = onEdt(() -> data().getItem(0).getTime());
        onEdt(() -> {
            charting.getChart().getChartEventManager().applyChartAggregation(
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY5, ChartAggregationPeriod.MIN5));
            return null;
        });
        // Requires more than two bars so that bar 1 exists for the spacing check, and a changed
        // first time so that the daily data is gone.
        waitFor(() -> data().size() > 2 && data().getItem(0).getTime() != dailyFirst);
        onEdt(() -> {
            assertEquals(ChartAggregationPeriod.MIN5, charting.getChart().getContext().getSubscriptionKey().getPeriod());
            ChartData data = data();
            // Consecutive bars must be exactly 5 × 60 000 = 300 000 ms apart.
            assertEquals(5 * MINUTE, data.getItem(1).getTime() - data.getItem(0).getTime());
            // The first bar must lie within the last 30 days (30 × 24 × 60 minutes), as a DAY5
            // range implies.
            assertTrue(data.getItem(0).getTime() > System.currentTimeMillis() - 30 * 24 * 60 * MINUTE);
            return null;
        });
    }

    @Test
    public void simpleMovingAverageStudyPlotsTheAverageOfCloses() throws Exception {
        assertTrue(onEdt(() -> charting.getCommands().addIndicator("SimpleMovingAvg")));
        // the study's default length is 9; the last bars are left out as live ticks change them
        Callable<String> mismatch = () -> {
            // A missing plot means the study has not been added yet, and reports "no plot" so that
            // the wait keeps polling.
            ThinkscriptPlotModel plot = findPlot("SimpleMovingAvg");
            if (plot == null) {
                return "no plot";
            }
            ChartData data = data();
            // Checks 30 bars, from size-10 down to size-39. Each is compared with the mean of its
            // own close and the eight before it: bar size-10 uses bars size-18 to size-10. This
            // needs at least 48 bars, or indices go negative.
            for (int i = data.size() - 10; i > data.size() - 40; i--) {
                double sum = 0;
                for (int j = i - 8; j <= i; j++) {
                    sum += data.getItem(j).getValue(SymbolUtil.CLOSE);
                }
                double sma = data.getItem(i).getValue(plot.getValuesKey());
                // Allows for rounding only. Any real difference returns a message naming the bar
                // and both values.
                if (Math.abs(sum / 9 - sma) > 1e-9) {
                    return "bar " + i + ": " + sma + " instead of " + sum / 9;
                }
            }
            return null;
        };
        // `waitFor` gives up silently after its tries, so the mismatch is computed once more and
        // asserted. A failure then shows the message instead of a bare false.
        waitFor(() -> mismatch.call() == null);
        assertNull(onEdt(mismatch));
    }

    private ChartData data() {
        return charting.getChart().getContext().getDataProvider().getChartData();
    }

    private ThinkscriptPlotModel findPlot(String studyId) {
        return findPlot(charting, studyId);
    }

    /**
     * Searches every subgraph for the Thinkscript indicator with this id and returns its first
     * plot. It returns null while no such study is present, which callers treat as not ready.
     */
    static ThinkscriptPlotModel findPlot(Charting charting, String studyId) {
        for (SubgraphController<?> subgraph : charting.getChart().getSubgraphs()) {
            for (Object indicator : subgraph.getSubgraphModel().getIndicators()) {
                if (indicator instanceof ThinkscriptIndicatorModel
                        && studyId.equals(((ThinkscriptIndicatorModel) indicator).getCalculateSettings().getId())) {
                    return ((ThinkscriptIndicatorModel) indicator).getUiSettings().getPlots().get(0);
                }
            }
        }
        return null;
    }

    /**
     * Runs the task with `invokeAndWait` and hands its result back through an AtomicReference. A
     * checked exception from the task is wrapped in IllegalStateException. An Error cause, such as
     * a failed assertion, is rethrown unwrapped so the test reports it directly, and any other
     * cause leaves as the InvocationTargetException. It must not be called on the event thread
     * itself, where `invokeAndWait` refuses to run.
     */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
        return result.get();
    }

    /**
     * Checks the condition on the event thread up to 200 times, 100 ms apart, so about 20 seconds
     * plus the checks' own time. It returns silently when time runs out, so callers assert again
     * afterwards.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(100);
        }
    }
}
