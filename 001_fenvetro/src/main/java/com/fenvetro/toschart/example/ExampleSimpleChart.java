package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.SimpleChart;
import com.fenvetro.toschart.simplechart.laf.DefaultSimpleChartLaf;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * The simple chart: the symbol's daily closes of a year, over the central's history agents.
 */
public class ExampleSimpleChart implements ExampleSideChart {
    private final SimpleChart chart;

    public ExampleSimpleChart(QdAgentProvider agentProvider, String symbol) {
        chart = new SimpleChart(new DefaultSimpleChartLaf(), agentProvider);
        chart.setTitle(symbol);
        chart.setColor(new Color(59, 114, 192));
        chart.setSubscription(RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.DAY, ChartRange.YEAR1));
    }

    public SimpleChart getChart() {
        return chart;
    }

    @Override
    public JComponent getView() {
        return chart.getView();
    }

    @Override
    public void close() {
        chart.closeSubscription();
    }
}
