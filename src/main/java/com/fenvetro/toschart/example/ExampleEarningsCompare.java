/*
 * Feeds an earnings compare chart from ExampleEarningsData. Each time the data reports a change,
 * update rebuilds the quarters, one item per trading-day offset in the window, and fresh settings
 * and data model. Items read each quarter's close, straddle and volatility by offset, so a quarter
 * without a bar at an offset yields NaN there. Closing stops the data's subscription.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.facade.EarningsCompareChart;
import com.fenvetro.toschart.earnings.comparechart.laf.DefaultEccLookAndFeel;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.earnings.comparechart.model.EccExternalModel;
import com.fenvetro.toschart.earnings.comparechart.model.EccItem;
import com.fenvetro.toschart.earnings.comparechart.model.EccSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The earnings compare chart: one line per quarter of the symbol's implied and historical volatility, straddle price
 * and stock price change over the trading days around each release.
 */
public class ExampleEarningsCompare implements ExampleSideChart {
    /**
     * Eight colors cycled by the quarter's position: for example, the ninth quarter (index 8) gets
     * 8 % 8 = 0, the first color again.
     */
    private static final Color[] QUARTER_COLORS = {new Color(59, 114, 192), Color.ORANGE, new Color(38, 132, 88),
            new Color(193, 46, 45), Color.MAGENTA, Color.CYAN, Color.YELLOW, Color.LIGHT_GRAY};

    private final EarningsCompareChart chart = new EarningsCompareChart(new DefaultEccLookAndFeel());
    private final ExampleEarningsData data;

    public ExampleEarningsCompare(QdAgentProvider agentProvider, String symbol) {
        // update is the data's listener, so it runs on the event thread after each batch of
        // records; the chart field is already initialized when it first runs.
        data = new ExampleEarningsData(agentProvider, symbol, this::update);
    }

    private void update() {
        // Keyed by quarter in release order, so a later release of the same quarter replaces the
        // earlier one but keeps its first position.
        Map<EarningsQuarter, ExampleEarningsData.Release> releases = new LinkedHashMap<>();
        data.getReleases().forEach(release -> releases.put(release.getQuarter(), release));
        List<EarningsQuarter> quarters = new ArrayList<>(releases.keySet());
        List<EccItem> items = new ArrayList<>();
        // Offsets run from -WINDOW to WINDOW inclusive: with WINDOW 10 that is 21 items, with
        // offset 0 at the release bar.
        for (int offset = -ExampleEarningsData.WINDOW; offset <= ExampleEarningsData.WINDOW; offset++) {
            items.add(new Item(offset, releases));
        }
        // settings first: a data model without settings would show no subgraph, which the x axis can't wrap
        chart.setSettings(new EccSettings() {
            @Override
            public Collection<EarningsQuarter> getVisibleQuarters() {
                return quarters;
            }

            @Override
            public boolean isShow(DataType dataType) {
                // Every data type is shown, with no per-type switch.
                return true;
            }

            @Override
            public Color getLineColor(EarningsQuarter quarter) {
                return QUARTER_COLORS[quarters.indexOf(quarter) % QUARTER_COLORS.length];
            }
        });
        chart.setDataModel(new EccExternalModel() {
            @Override
            public List<EccItem> getDataItems() {
                return items;
            }

            @Override
            public List<EarningsQuarter> getQuarters() {
                return quarters;
            }
        });
    }

    /**
     * The values of each quarter at one trading-day offset from its release.
     */
    private static class Item implements EccItem {
        /**
         * A trading-day offset from each release, not a time; getTimeOffset reports it as is.
         */
        private final int offset;
        private final Map<EarningsQuarter, ExampleEarningsData.Release> releases;

        Item(int offset, Map<EarningsQuarter, ExampleEarningsData.Release> releases) {
            this.offset = offset;
            this.releases = releases;
        }

        @Override
        public long getTimeOffset() {
            return offset;
        }

        @Override
        public double getIV(EarningsQuarter quarter) {
            // Implied and historical values both read the release's historical volatility at the
            // offset, since the example prices its options at that volatility.
            return releases.get(quarter).volatility(offset);
        }

        @Override
        public double getHV(EarningsQuarter quarter) {
            return releases.get(quarter).volatility(offset);
        }

        @Override
        public double getStraddlePrice(EarningsQuarter quarter) {
            // The straddle as a fraction of that day's close, NaN until enough closes exist for a
            // volatility.
            return releases.get(quarter).straddle(offset);
        }

        @Override
        public double getStockPrice(EarningsQuarter quarter) {
            // The close of the bar at the offset, NaN outside the window or the candles.
            return releases.get(quarter).close(offset);
        }
    }

    public EarningsCompareChart getChart() {
        return chart;
    }

    @Override
    public JComponent getView() {
        return chart.getView();
    }

    @Override
    public void close() {
        // Closes the data's QD agent, ending the subscription.
        data.close();
    }
}
