// Stand-in for the plain calculator of the thinkScript engine.
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ScriptStatus;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.IOrder;
import com.fenvetro.tos.thinkscript.strategies.OrderType;
import com.fenvetro.tos.thinkscript.strategies.StateRecord;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A calculator that runs its studies, then its strategies, in the order they were registered. A script whose
 * calculation fails keeps the error and does not stop the others.
 */
public class OneScriptCalculator implements ThinkScriptCalculator {
    private static final Logging log = Logging.getLogging(OneScriptCalculator.class);

    private final ScriptCoreApi coreApi;
    /** Where the calculated state of the strategies goes. */
    private final BaseStrategyRegistry strategyRegistry;
    private final List<ScriptPublicApi> studies = new CopyOnWriteArrayList<>();
    private final List<ScriptPublicApi> strategies = new CopyOnWriteArrayList<>();

    public OneScriptCalculator(ScriptCoreApi coreApi, BaseStrategyRegistry strategyRegistry) {
        this.coreApi = coreApi;
        this.strategyRegistry = strategyRegistry;
    }

    public OneScriptCalculator(ScriptCoreApi coreApi) {
        this(coreApi, new BaseStrategyRegistry());
    }

    @Override
    public List<ScriptPublicApi> studies() {
        return studies;
    }

    @Override
    public List<ScriptPublicApi> strategies() {
        return strategies;
    }

    /** The orders, positions and floating P/L of the strategies, as of the last {@link #calculateAll()}. */
    @Override
    public StrategiesCoreDataAccess calculatedStrategiesState() {
        return strategyRegistry;
    }

    /** Calculates the scripts that are not interrupted; one that fails keeps its error and the others go on. */
    @Override
    public void calculateAll() {
        for (ScriptPublicApi script : all()) {
            if (script.isInterrupted())
                continue;
            try {
                script.calculateScriptAndProfiles();
            } catch (ThinkScriptArgumentException e) {
                log.warn("Script " + script.takeScriptName() + " failed: " + e.getMessage());
                script.handleRuntimeError(0, e);
            } catch (ThinkScriptInterruptionException e) {
                throw e;
            } catch (RuntimeException e) {
                log.error("Script " + script.takeScriptName() + " failed", e);
                script.handleRuntimeError(0, new ThinkScriptArgumentException(String.valueOf(e)));
            }
        }
        if (!strategies.isEmpty())
            fillStrategiesState();
    }

    /**
     * Replays the orders of all strategies in bar order (exits before entries on a bar) into the registry: a state
     * record per order with the P/L at it (cash plus the position at the order's price), and per bar the position and
     * the floating P/L (cash plus the position at the close).
     */
    private void fillStrategiesState() {
        strategyRegistry.clear();
        @SuppressWarnings("unchecked")
        DataRepository<ITimeMachine> repository = (DataRepository<ITimeMachine>) coreApi.getDataRepository();
        ITimeMachine tm = repository.getTimeMachine(
            new TimeMachineSubscription(coreApi.getCompositeCandleSymbol(), coreApi.getAggregationPeriod()));
        if (tm == null)
            return;
        TreeMap<Integer, List<Object[]>> byBar = new TreeMap<>();
        for (ScriptPublicApi strategy : strategies) {
            strategy.getExitOrders().forEach((bar, orders) -> orders.forEach(
                o -> byBar.computeIfAbsent(bar, b -> new ArrayList<>()).add(new Object[]{strategy, o})));
            strategy.getEntryOrders().forEach((bar, orders) -> orders.forEach(
                o -> byBar.computeIfAbsent(bar, b -> new ArrayList<>()).add(new Object[]{strategy, o})));
        }
        double position = 0;
        double cash = 0;
        IFundamentalDataHolder close = tm.provide(FundamentalType.CLOSE);
        for (int bar = 0; bar < tm.size(); bar++) {
            for (Object[] event : byBar.getOrDefault(bar, Collections.emptyList())) {
                IOrder order = (IOrder) event[1];
                int amount = order.getOrderAmount();
                boolean buy = order.getType() == OrderType.BUY || order.getType() == OrderType.COVER;
                position += buy ? amount : -amount;
                cash += (buy ? -1 : 1) * amount * order.getTick();
                double tradePL = order instanceof IExitOrder ? ((IExitOrder) order).getTradePL() : Double.NaN;
                strategyRegistry.addState(new StateRecord(tm.getTime(bar), order.getType(), amount, order.getTick(),
                    position, cash + position * order.getTick(), tradePL, ((ScriptPublicApi) event[0]).takeScriptName(),
                    order.getName()));
            }
            strategyRegistry.setPosition(bar, position);
            strategyRegistry.setFpl(bar, cash + position * close.take(bar));
        }
    }

    /** Drops the values of every script. */
    public void invalidateAll() {
        reinitAll();
    }

    @Override
    public void reinitAll() {
        for (ScriptPublicApi script : all())
            script.reinitData();
    }

    public void reinitStrategies() {
        for (ScriptPublicApi script : strategies)
            script.reinitData();
    }

    @Override
    public ScriptStatus registerStudy(ScriptPublicApi study) {
        if (hasScript(study))
            return ScriptStatus.ALREADY_REGISTERED;
        studies.add(study);
        return ScriptStatus.REGISTERED;
    }

    @Override
    public ScriptStatus registerStrategy(ScriptPublicApi strategy) {
        if (hasScript(strategy))
            return ScriptStatus.ALREADY_REGISTERED;
        strategies.add(strategy);
        return ScriptStatus.REGISTERED;
    }

    @Override
    public void removeScript(ScriptPublicApi script) {
        if (studies.remove(script) || strategies.remove(script)) {
            script.reinitData();
            script.onClose();
        }
    }

    @Override
    public void removeAll() {
        for (ScriptPublicApi script : all())
            removeScript(script);
    }

    @Override
    public ScriptCoreApi coreApi() {
        return coreApi;
    }

    public boolean hasScript(ScriptPublicApi script) {
        return studies.contains(script) || strategies.contains(script);
    }

    private List<ScriptPublicApi> all() {
        List<ScriptPublicApi> all = new ArrayList<>(studies);
        all.addAll(strategies);
        return all;
    }
}
