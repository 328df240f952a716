package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.stub.DefaultChartStubPainter;
import com.fenvetro.toschart.stub.StubComponent;
import com.fenvetro.toschart.stub.laf.StubLafOwner;
import com.fenvetro.toschart.tvchart.TvChart;
import com.fenvetro.toschart.tvchart.laf.DefaultTvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartAppearanceSettingsBuilder;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.fenvetro.toschart.tvchart.toppanel.DefaultTvChartExternalDataProvider;

import javax.swing.JComponent;

/**
 * The TV chart: the symbol's intraday closes from the central's history agents, its top panel's quote and trade from
 * the ticker.
 */
public class ExampleTvChart implements ExampleSideChart {
    private final TvChart<DefaultTvChartLaf> chart;
    private final DefaultTvChartExternalDataProvider topPanelProvider;

    public ExampleTvChart(QdAgentProvider historyProvider, QdAgentProvider tickerProvider, StubLafOwner stubLaf,
            String symbol) {
        topPanelProvider = new DefaultTvChartExternalDataProvider(() -> { }, tickerProvider);
        TvChartModel model = new TvChartModel(
                RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.MIN5, ChartRange.DAY5),
                TvChartAppearanceSettingsBuilder.DEFAULT_SETTINGS);
        chart = new TvChart<>(new DefaultTvChartLaf(), historyProvider, topPanelProvider, model,
                new StubComponent(new DefaultChartStubPainter(), stubLaf));
        chart.init();
    }

    public TvChart<DefaultTvChartLaf> getChart() {
        return chart;
    }

    @Override
    public JComponent getView() {
        return chart.getView();
    }

    @Override
    public void close() {
        chart.close();
        topPanelProvider.close();
    }
}
