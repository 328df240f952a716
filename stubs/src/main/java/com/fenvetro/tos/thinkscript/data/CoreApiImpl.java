// Stand-in for the thinkScript engine's core API of a script run outside a chart (e.g. on a server).
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;

/**
 * Core API over its own time machine repository: the caller registers the time machine of the symbol and
 * period, and the bars axis is that time machine.
 */
public class CoreApiImpl extends ChartingCoreApi {
    private final StrategyConfiguration strategyConfiguration;
    private final TimeMachineRepository<ITimeMachine> repository = new TimeMachineRepository<>();
    private final StrategiesCoreDataAccess strategyCore = new BaseStrategyRegistry();

    public CoreApiImpl(StrategyConfiguration strategyConfiguration) {
        this.strategyConfiguration = strategyConfiguration;
    }

    @Override
    public String getSymbol() {
        return "";
    }

    @Override
    public ChartAggregationPeriod getAggregationPeriod() {
        return ChartAggregationPeriod.DAY;
    }

    @Override
    public TimeMachineRepository<ITimeMachine> getDataRepository() {
        return repository;
    }

    @Override
    public StrategiesCoreDataAccess getStrategyCore() {
        return strategyCore;
    }

    @Override
    public StrategyConfiguration getStrategySettings() {
        return strategyConfiguration;
    }

    private ITimeMachine primary() {
        CompositeCandleSymbol symbol = getCompositeCandleSymbol();
        return repository.getTimeMachine(new TimeMachineSubscription(symbol, getAggregationPeriod()));
    }

    @Override
    public int getDataAmount() {
        return getLastRealIndex();
    }

    @Override
    public int getLastRealIndex() {
        ITimeMachine tm = primary();
        return tm == null ? 0 : tm.getSize();
    }

    @Override
    public long getTime(int index) {
        ITimeMachine tm = primary();
        return tm == null ? 0 : tm.getTime(index);
    }

    @Override
    public double getDV(String symbol) {
        return 1;
    }

    @Override
    public double getTickSize(String symbol) {
        return 0.01;
    }

    @Override
    public DoubleFormat getPriceFormat(String symbol) {
        return DoubleFormatGroup.AXIS_LABEL.getFormat();
    }

    @Override
    public StockParameters getStockParameters(String symbol) {
        return new StockParameters();
    }

    @Override
    public double getThinkBackPLTodayValue() {
        return Double.NaN;
    }
}
