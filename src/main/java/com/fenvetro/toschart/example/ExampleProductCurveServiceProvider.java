package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDTicker;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.facade.productcurve.PdcValueType;
import com.fenvetro.toschart.facade.productcurve.ServiceProvider;
import com.fenvetro.toschart.util.HistoryDataRetriever;

/**
 * The product curve's services: historical curves from the chart-request server on the ticker, today's curve from
 * {@link ExampleTodayCurveDataProvider}, registered in the subscription central by {@link #init()}.
 */
public class ExampleProductCurveServiceProvider extends ServiceProvider {
    private final HistoryDataRetriever retriever;
    private final ExampleTodayCurveDataProvider todayCurve;

    public ExampleProductCurveServiceProvider(QDTicker ticker, QdAgentProvider historyAgents) {
        retriever = new HistoryDataRetriever(ticker);
        todayCurve = new ExampleTodayCurveDataProvider(retriever, historyAgents);
    }

    @Override
    public HistoryDataRetriever getHistoryDataRetriever() {
        return retriever;
    }

    @Override
    public void init() {
        getSubscriptionCentral().registerDataProvider(PdcValueType.PRODUCT_CURVE_POINTS, todayCurve);
    }

    public void close() {
        getSubscriptionCentral().unRegisterDataProvider(PdcValueType.PRODUCT_CURVE_POINTS, todayCurve);
        todayCurve.close();
    }
}
