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

/**
 * The portfolio performance chart: the symbol's percent change over a year of days beside the net liquidation of the
 * host user's account (its portfolio-history records) and the account's cash moments.
 */
public class ExamplePortfolioPerformance extends ExampleLibraryChart<PortfolioPerformanceChart> {
    public ExamplePortfolioPerformance(QdAgentProvider agentProvider, UserInfoProvider userInfoProvider,
            CashMomentsService cashMomentsService, String symbol) {
        super(new PortfolioPerformanceChart(new DefaultComparisonLaf(), agentProvider, userInfoProvider,
                cashMomentsService), PortfolioPerformanceChart::getView, PortfolioPerformanceChart::closeSubscription);
        getChart().setColor(new Color(59, 114, 192));
        getChart().setNetLiqLineColor(Color.ORANGE);
        getChart().setSubscription(RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.DAY, ChartRange.YEAR1));
    }
}
