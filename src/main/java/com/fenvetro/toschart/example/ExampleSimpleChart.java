/*
 * Builds a simple chart titled with the symbol, drawn in a fixed colour, and subscribed to a year
 * of daily bars. It hands the base class the view getter and the unsubscribe call.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.SimpleChart;
import com.fenvetro.toschart.simplechart.laf.DefaultSimpleChartLaf;

import java.awt.Color;

/**
 * The simple chart: the symbol's daily closes of a year, over the central's history agents.
 */
public class ExampleSimpleChart extends ExampleLibraryChart<SimpleChart> {
    /**
     * Title and colour are set before the subscription, so the chart is already configured when
     * data starts to arrive.
     */
    public ExampleSimpleChart(QdAgentProvider agentProvider, String symbol) {
        super(new SimpleChart(new DefaultSimpleChartLaf(), agentProvider), SimpleChart::getView,
                SimpleChart::closeSubscription);
        getChart().setTitle(symbol);
        getChart().setColor(new Color(59, 114, 192));
        // The subscription key is the symbol with daily aggregation over a one-year range.
        getChart().setSubscription(RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.DAY, ChartRange.YEAR1));
    }
}
