package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.QdSparklineChart;
import com.fenvetro.toschart.simplechart.laf.DefaultSparklineLaf;

import javax.swing.JComponent;

/**
 * The sparkline: the symbol's closes of the last five days at five minutes, over the central's history agents.
 */
public class ExampleSparkline implements ExampleSideChart {
    private final QdSparklineChart chart;

    public ExampleSparkline(QdAgentProvider agentProvider, String symbol) {
        chart = new QdSparklineChart(new DefaultSparklineLaf(), agentProvider, BaseCandleRecord::getClose);
        chart.setSubscription(RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.MIN5, ChartRange.DAY5));
    }

    public QdSparklineChart getChart() {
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
