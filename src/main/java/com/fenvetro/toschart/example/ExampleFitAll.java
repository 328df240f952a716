/*
 * Shows fit-all charts side by side, one for each of the last QUARTERS earnings releases. The
 * earnings data object calls update whenever it has new releases. On each call, update takes the
 * tail of the release list. It creates any charts still missing, giving each its Settings before
 * its first data, and hands every shown chart a new Model built from its release. Model turns a
 * release into Item bars around the release and into actual and consensus EPS values, and Item
 * reads one bar from the release's arrays by index. The list of charts only grows, and the panel
 * is refilled only when the number of shown charts changes.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.facade.FitAllChart;
import com.fenvetro.toschart.earnings.fitallchart.laf.DefaultFitAllChartLookAndFeel;
import com.fenvetro.toschart.earnings.fitallchart.model.DefaultCandleSettings;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartExternalModel;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartItem;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartSettings;
import com.fenvetro.toschart.earnings.fitallchart.view.FitAllValueFormatProvider;
import com.fenvetro.toschart.facade.painters.PointShapeType;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * The fit-all chart of the symbol's last quarters: for each, the daily candles around the release with their
 * volatility and straddle, and the actual and consensus EPS.
 */
public class ExampleFitAll implements ExampleSideChart {
    /**
     * The most releases charted at once; with 6 releases, shown is the sublist from index 2 to 5,
     * and with 2 releases Math.max clamps the start to 0 so both are shown.
     */
    public static final int QUARTERS = 4;
    /**
     * The keys of each Model's EPS map, also listed by Settings.getVisibleSources; Settings
     * compares a source with ACTUAL by equals, so any other source gets CONSENSUS's yellow square.
     */
    public static final EstimateDataSource ACTUAL =
            new EstimateDataSource(EstimateDataSource.SourceType.ACTUAL, "Actual");
    public static final EstimateDataSource CONSENSUS =
            new EstimateDataSource(EstimateDataSource.SourceType.ESTIMATE, "Consensus");

    /**
     * One row with as many equal columns as charts added, so the charts sit left to right in the
     * order of the shown releases.
     */
    private final JPanel view = new JPanel(new GridLayout(1, 0));
    /**
     * Reused across updates and never shrunk, so it can hold more charts than are shown; only its
     * first shown.size() entries are in the view.
     */
    private final List<FitAllChart> charts = new ArrayList<>();
    private final FitAllValueFormatProvider formatProvider;
    private final ExampleEarningsData data;

    public ExampleFitAll(QdAgentProvider agentProvider, TickSizeProvider tickSizeProvider, String symbol) {
        formatProvider = new FitAllValueFormatProvider(tickSizeProvider, () -> symbol);
        // update is the data object's callback, and it reads the releases through the data field.
        data = new ExampleEarningsData(agentProvider, symbol, this::update);
    }

    /**
     * One chart for each of the last quarters, the latest on the right; a chart is shown once it has its data.
     */
    private void update() {
        List<ExampleEarningsData.Release> releases = data.getReleases();
        // The sublist is a view of the returned list and is only read within this call.
        List<ExampleEarningsData.Release> shown = releases.subList(Math.max(0, releases.size() - QUARTERS),
                releases.size());
        while (charts.size() < shown.size()) {
            // The point converter maps a point from a parent component's coordinates into the
            // panel's, and the last argument is a callback that does nothing.
            FitAllChart chart = new FitAllChart(new DefaultFitAllChartLookAndFeel(),
                    (point, parent) -> SwingUtilities.convertPoint(parent, point, view), formatProvider, () -> { });
            // the documented order: settings before the first data
            chart.setSettings(new Settings());
            charts.add(chart);
        }
        for (int i = 0; i < shown.size(); i++) {
            // A new Model goes to every shown chart on each update, even for a release that did
            // not change, because a Model snapshots its bars and EPS only when it is built.
            charts.get(i).setData(new Model(shown.get(i)));
        }
        // The panel is rebuilt only when the count changes; otherwise it already holds charts 0 to
        // n-1 in order, and setData alone refreshes them.
        if (view.getComponentCount() != shown.size()) {
            view.removeAll();
            // Only the first shown.size() charts are placed, since the list may be longer than the
            // releases shown.
            charts.subList(0, shown.size()).forEach(chart -> view.add(chart.getChartComponent()));
            // Swing does not lay out or redraw components added after removeAll until revalidate
            // and repaint are called.
            view.revalidate();
            view.repaint();
        }
    }

    /**
     * The live list, including any charts not currently in the view.
     */
    public List<FitAllChart> getCharts() {
        return charts;
    }

    @Override
    public JComponent getView() {
        return view;
    }

    @Override
    public void close() {
        // Only the earnings data is closed here.
        data.close();
    }

    /**
     * One quarter's bars and EPS.
     */
    private static class Model implements FitAllChartExternalModel {
        private final ExampleEarningsData.Release release;
        private final List<FitAllChartItem> items = new ArrayList<>();
        /**
         * Insertion order keeps ACTUAL ahead of CONSENSUS whenever both are present.
         */
        private final Map<EstimateDataSource, EstimateData> eps = new LinkedHashMap<>();

        Model(ExampleEarningsData.Release release) {
            this.release = release;
            // Walks the offsets from -WINDOW to WINDOW around the release bar; release.index gives
            // a negative index where there is no bar, and that offset is skipped. If WINDOW were
            // 3, this yields up to 7 items.
            for (int offset = -ExampleEarningsData.WINDOW; offset <= ExampleEarningsData.WINDOW; offset++) {
                int index = release.index(offset);
                if (index >= 0) {
                    items.add(new Item(release, index, offset));
                }
            }
            // A NaN EPS leaves the source out of the map instead of storing NaN, so getMaxHigh and
            // getMinLow only see reported values.
            if (!Double.isNaN(release.actualEps)) {
                eps.put(ACTUAL, estimate(release.actualEps));
            }
            if (!Double.isNaN(release.estimatedEps)) {
                eps.put(CONSENSUS, estimate(release.estimatedEps));
            }
        }

        /**
         * An estimate with no range: its high and low are NaN and only getValue carries the
         * number.
         */
        private static EstimateData estimate(double value) {
            return new EstimateData() {
                @Override
                public double getHigh() {
                    return Double.NaN;
                }

                @Override
                public double getLow() {
                    return Double.NaN;
                }

                @Override
                public double getValue() {
                    return value;
                }
            };
        }

        @NotNull
        @Override
        public List<FitAllChartItem> getDataItems() {
            return items;
        }

        @NotNull
        @Override
        public EarningsQuarter getQuarter() {
            return release.quarter;
        }

        @Override
        public long getReleaseTime() {
            return release.time;
        }

        @NotNull
        @Override
        public Map<EstimateDataSource, EstimateData> getEstimateData(EstimateType type) {
            // Only EPS has data; any other type gets an empty map, which makes getMaxHigh and
            // getMinLow return NaN.
            return type == EstimateType.EPS ? eps : Collections.emptyMap();
        }

        @Override
        public double getMaxHigh(EstimateType type) {
            // Uses getValue rather than getHigh, because every estimate here has a NaN high; with
            // an actual of 1.2 and a consensus of 1.1 this gives 1.2, and with no EPS it gives
            // NaN.
            return getEstimateData(type).values().stream().mapToDouble(EstimateData::getValue).max()
                    .orElse(Double.NaN);
        }

        @Override
        public double getMinLow(EstimateType type) {
            // Mirrors getMaxHigh with min; the same 1.2 and 1.1 give 1.1.
            return getEstimateData(type).values().stream().mapToDouble(EstimateData::getValue).min()
                    .orElse(Double.NaN);
        }
    }

    /**
     * One daily bar of a quarter.
     */
    private static class Item implements FitAllChartItem {
        private final ExampleEarningsData.Release release;
        /**
         * Index of this bar in the release's times, ohlc, volatility and straddle arrays.
         */
        private final int index;
        /**
         * Position relative to the release bar: 0 is the release bar itself and negative offsets
         * come before it.
         */
        private final int offset;

        Item(ExampleEarningsData.Release release, int index, int offset) {
            this.release = release;
            this.index = index;
            this.offset = offset;
        }

        @Override
        public long getTime() {
            return release.times[index];
        }

        @Override
        public int getIndexOffset() {
            return offset;
        }

        @Override
        public double getOpen() {
            // Each ohlc row holds open, high, low and close at columns 0 to 3.
            return release.ohlc[index][0];
        }

        @Override
        public double getHigh() {
            return release.ohlc[index][1];
        }

        @Override
        public double getLow() {
            return release.ohlc[index][2];
        }

        @Override
        public double getClose() {
            return release.ohlc[index][3];
        }

        @Override
        public double getImpVolatility() {
            return release.volatility[index];
        }

        @Override
        public double getHistoricVolatility() {
            // Reads the same array as getImpVolatility, so the implied and historical lines carry
            // the same values.
            return release.volatility[index];
        }

        @Override
        public double getStraddle() {
            return release.straddle[index];
        }
    }

    /**
     * Candles, both volatilities and the straddle; the EPS of both sources, without ranges or trend lines.
     */
    private static class Settings implements FitAllChartSettings {
        /**
         * A single candle settings instance, returned on every call.
         */
        private final CandleHlocSettings<ChartColor> candles = new DefaultCandleSettings();

        @Override
        public CandleHlocSettings<ChartColor> getHlocSettings() {
            return candles;
        }

        @Override
        public ChartColor getImpliedVolatilityColor() {
            // A new ChartColor is built on each call.
            return new ChartColor(Color.MAGENTA);
        }

        @Override
        public boolean isShowImpliedVolatility() {
            return true;
        }

        @Override
        public ChartColor getHistoricalVolatilityColor() {
            return new ChartColor(Color.ORANGE);
        }

        @Override
        public boolean isShowHistoricalVolatility() {
            return true;
        }

        @Override
        public ChartColor getStraddleColor() {
            return new ChartColor(new Color(59, 114, 192));
        }

        @Override
        public EstimateType getSelectedEstimateType() {
            return EstimateType.EPS;
        }

        @Override
        public Collection<EstimateDataSource> getVisibleSources() {
            return Arrays.asList(ACTUAL, CONSENSUS);
        }

        @Override
        public ChartColor getEstimateSourceColor(EstimateDataSource source) {
            // ACTUAL is white and every other source yellow.
            return new ChartColor(source.equals(ACTUAL) ? Color.WHITE : Color.YELLOW);
        }

        @Override
        public PointShapeType getShapeType(EstimateDataSource source) {
            return source.equals(ACTUAL) ? PointShapeType.CIRCLE : PointShapeType.SQUARE;
        }

        @Override
        public boolean isShowEstimateRanges() {
            return false;
        }

        @Override
        public boolean isShowEstimateTrendLines() {
            return false;
        }
    }
}
