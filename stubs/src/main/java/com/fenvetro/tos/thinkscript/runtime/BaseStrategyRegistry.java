// Stand-in for the thinkScript engine's combined state of the strategies of a chart.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.ISimpleHolder;
import com.fenvetro.tos.thinkscript.strategies.StateRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the filled orders of all strategies and the position and floating profit per bar.
 */
public class BaseStrategyRegistry implements com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess {
    private final List<StateRecord> tradeHistory = new ArrayList<>();
    private final DoubleArrayHolder position = new DoubleArrayHolder();
    private final DoubleArrayHolder fpl = new DoubleArrayHolder();

    /** Forgets all orders and values. */
    public synchronized void clear() {
        tradeHistory.clear();
        position.clear();
        fpl.clear();
    }

    public synchronized void addState(StateRecord state) {
        tradeHistory.add(state);
    }

    public void setPosition(int bar, double value) {
        position.set(bar, value);
    }

    public void setFpl(int bar, double value) {
        fpl.set(bar, value);
    }

    @Override
    public synchronized List<StateRecord> getTradeHistory() {
        return Collections.unmodifiableList(new ArrayList<>(tradeHistory));
    }

    @Override
    public ISimpleHolder getPosition() {
        return position::take;
    }

    @Override
    public ISimpleHolder getFpl() {
        return fpl::take;
    }
}
