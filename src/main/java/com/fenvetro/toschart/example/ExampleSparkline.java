/*
 * Builds a sparkline of close prices for the symbol over five days of five-minute bars. It hands
 * the base class the view getter and the unsubscribe call.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.QdSparklineChart;
import com.fenvetro.toschart.simplechart.laf.DefaultSparklineLaf;

/**
 * The sparkline: the symbol's closes of the last five days at five minutes, over the central's history agents.
 */
public class ExampleSparkline extends ExampleLibraryChart<QdSparklineChart> {
    public ExampleSparkline(QdAgentProvider agentProvider, String symbol) {
        // The close extractor decides which value each candle record contributes, here the close.
        super(new QdSparklineChart(new DefaultSparklineLaf(), agentProvider, BaseCandleRecord::getClose),
                QdSparklineChart::getView, QdSparklineChart::closeSubscription);
        // The subscription key is the symbol with five-minute aggregation over a five-day range.
        getChart().setSubscription(RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.MIN5, ChartRange.DAY5));
    }
}
