/*
 * Builds a TV chart over five days of five-minute bars for the symbol. The chart has a stub
 * component and a top panel fed from the ticker provider. The public constructor creates the
 * top-panel provider and passes it to a private constructor, so the close action can reach that
 * same instance. Closing shuts the chart first and then the top-panel provider.
 */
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

/**
 * The TV chart: the symbol's intraday closes from the central's history agents, its top panel's quote and trade from
 * the ticker.
 */
public class ExampleTvChart extends ExampleLibraryChart<TvChart<DefaultTvChartLaf>> {
    public ExampleTvChart(QdAgentProvider historyProvider, QdAgentProvider tickerProvider, StubLafOwner stubLaf,
            String symbol) {
        // The top-panel provider gets a callback that does nothing and the ticker provider. It is
        // built here so the private constructor can capture it.
        this(historyProvider, new DefaultTvChartExternalDataProvider(() -> { }, tickerProvider), stubLaf, symbol);
    }

    private ExampleTvChart(QdAgentProvider historyProvider, DefaultTvChartExternalDataProvider topPanelProvider,
            StubLafOwner stubLaf, String symbol) {
        // The model starts with the default appearance settings. The stub component is drawn with
        // the given stub look and feel.
        super(new TvChart<>(new DefaultTvChartLaf(), historyProvider, topPanelProvider, new TvChartModel(
                        RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.MIN5, ChartRange.DAY5),
                        TvChartAppearanceSettingsBuilder.DEFAULT_SETTINGS),
                        new StubComponent(new DefaultChartStubPainter(), stubLaf)),
                TvChart::getView, chart -> {
                    // The chart closes before its top-panel provider.
                    chart.close();
                    topPanelProvider.close();
                });
        // Called after the base class has stored the chart, so init runs on a chart that is fully
        // assembled.
        getChart().init();
    }
}
