// Stand-in for the thinkScript engine's access of a script to its host: symbol, period, bars, prices.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;

/**
 * What a running script asks its host for. The bars of the script's symbol and period are the time machine
 * of {@code new TimeMachineSubscription(getCompositeCandleSymbol(), getAggregationPeriod())} in
 * {@link #getDataRepository()}.
 */
public interface ScriptCoreApi {
    String getSymbol();

    ChartAggregationPeriod getAggregationPeriod();

    CompositeCandleSymbol getCompositeCandleSymbol();

    DataRepository<?> getDataRepository();

    StrategiesCoreDataAccess getStrategyCore();

    StrategyConfiguration getStrategySettings();

    double getDV(String symbol);

    double getTickSize(String symbol);

    DoubleFormat getPriceFormat(String symbol);

    StockParameters getStockParameters(String symbol);

    double getThinkBackPLTodayValue();
}
