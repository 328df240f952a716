/*
 * Wraps the library's fundamentals chart as a side chart, using its own view and close, and
 * subscribes it to the symbol's daily bars over one year.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.fundamentals.FundamentalsChart;
import com.fenvetro.toschart.fundamentals.laf.DefaultFundamentalsChartLafOwner;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

/**
 * The fundamentals chart of the symbol's daily closes of a year, over the central's history agents.
 */
public class ExampleFundamentalsChart extends ExampleLibraryChart<FundamentalsChart> {
    public ExampleFundamentalsChart(QdAgentProvider agentProvider, TickSizeProvider tickSizeProvider, String symbol) {
        super(new FundamentalsChart(new DefaultFundamentalsChartLafOwner(), agentProvider, tickSizeProvider),
                FundamentalsChart::getView, FundamentalsChart::close);
        // Runs after super, so getChart already returns the chart; the key asks for daily
        // aggregation over a one-year range.
        getChart().setSubscription(RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.DAY, ChartRange.YEAR1));
    }
}
