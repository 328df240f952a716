/*
 * Builds two simple charts on the Swing event thread over the same generated daily history. The
 * first plots plain closes, the second a series wrapper derived from them. The test waits for both
 * to fill, then checks bar by bar that the second equals the wrapper applied to the first. A
 * single-thread generator feeds the history and is shut down after each test.
 */
package com.fenvetro.toschart.simplechart;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DoubleSeq;
import com.fenvetro.toschart.example.ChartExample;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.laf.DefaultSimpleChartLaf;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Simple charts of the generated daily candles, subscribed as the example does.
 */
public class SimpleChartTest {
    private static final RegularSubscriptionKey IBM_DAILY =
            RegularSubscriptionKey.create("IBM", ChartAggregationPeriod.DAY, ChartRange.YEAR1);

    private final ExecutorService generator = Executors.newSingleThreadExecutor();
    private final QDHistory history = ChartExample.createGeneratedHistory(generator, 600_000);
    /**
     * Each call builds a new agent on the shared history, so each chart subscribes through its own
     * agent.
     */
    private final QdAgentProvider agents = () -> history.agentBuilder().build();

    @After
    public void tearDown() {
        generator.shutdownNow();
    }

    @Test
    public void chartPlotsTheValuesOfItsSeriesWrapper() throws Exception {
        // the change of each close from the first, in percent
        Function<DoubleSeq, DoubleSeq> percentChange = closes -> index ->
                (closes.getValue(index) / closes.getValue(0) - 1) * 100;
        // Construction and subscription go through onEdt so the charts are touched only on the
        // event thread. The second chart passes the close getter, a percentage formatter and
        // percentChange, so with a first close of 100 a close of 105 plots as 5.
        SimpleChart closes = onEdt(() -> new SimpleChart(new DefaultSimpleChartLaf(), agents));
        SimpleChart changes = onEdt(() -> new SimpleChart(new DefaultSimpleChartLaf(), agents,
                BaseCandleRecord::getClose, Formatters.percentage(), percentChange));
        onEdt(() -> {
            closes.setSubscription(IBM_DAILY);
            changes.setSubscription(IBM_DAILY);
            return null;
        });
        // The data objects are fetched once and polled from the test thread. waitFor keeps polling
        // until more than 200 bars have arrived and both charts hold the same count.
        ChartData closesData = closes.provider.getChartData();
        ChartData changesData = changes.provider.getChartData();
        waitFor(() -> closesData.size() > 200 && changesData.size() == closesData.size());
        onEdt(() -> {
            assertTrue("bars: " + changesData.size(), changesData.size() > 200);
            // The first close is the base that the wrapper divides by, so each expected value is
            // recomputed from it here.
            double first = closesData.getItem(0).getValue(closes.provider.getValueKey());
            // the last bar is left out as live ticks change it
            for (int i = 0; i < closesData.size() - 1; i++) {
                double close = closesData.getItem(i).getValue(closes.provider.getValueKey());
                // The 1e-9 tolerance covers floating-point rounding only; any other difference
                // fails with the bar index in the message.
                assertEquals("bar " + i, (close / first - 1) * 100,
                        changesData.getItem(i).getValue(changes.provider.getValueKey()), 1e-9);
            }
            return null;
        });
    }
}
