package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.portfolioperformance.PortfolioPerformanceChart;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentsService;
import com.fenvetro.toschart.portfolioperformance.laf.DefaultComparisonLaf;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * The portfolio performance chart: the symbol's percent change over a year of days beside the net liquidation of the
 * host user's account (its portfolio-history records) and the account's cash moments.
 */
public class ExamplePortfolioPerformance implements ExampleSideChart {
    private final PortfolioPerformanceChart chart;

    public ExamplePortfolioPerformance(QdAgentProvider agentProvider, UserInfoProvider userInfoProvider,
            CashMomentsService cashMomentsService, String symbol) {
        chart = new PortfolioPerformanceChart(new DefaultComparisonLaf(), agentProvider, userInfoProvider,
                cashMomentsService);
        chart.setColor(new Color(59, 114, 192));
        chart.setNetLiqLineColor(Color.ORANGE);
        chart.setSubscription(RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.DAY, ChartRange.YEAR1));
    }

    public PortfolioPerformanceChart getChart() {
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
