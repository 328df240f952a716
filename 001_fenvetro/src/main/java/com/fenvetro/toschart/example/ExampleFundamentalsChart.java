package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.fundamentals.FundamentalsChart;
import com.fenvetro.toschart.fundamentals.laf.DefaultFundamentalsChartLafOwner;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import javax.swing.JComponent;

/**
 * The fundamentals chart of the symbol's daily closes of a year, over the central's history agents.
 */
public class ExampleFundamentalsChart implements ExampleSideChart {
    private final FundamentalsChart chart;

    public ExampleFundamentalsChart(QdAgentProvider agentProvider, TickSizeProvider tickSizeProvider, String symbol) {
        chart = new FundamentalsChart(new DefaultFundamentalsChartLafOwner(), agentProvider, tickSizeProvider);
        chart.setSubscription(RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.DAY, ChartRange.YEAR1));
    }

    public FundamentalsChart getChart() {
        return chart;
    }

    @Override
    public JComponent getView() {
        return chart.getView();
    }

    @Override
    public void close() {
        chart.close();
    }
}
