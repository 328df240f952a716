// Stand-in for the thinkScript engine's calculated state of all strategies of a chart.
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.data.ISimpleHolder;

import java.util.List;

/**
 * The combined result of the strategies: trades, position and floating profit per bar.
 */
public interface StrategiesCoreDataAccess {
    List<StateRecord> getTradeHistory();

    ISimpleHolder getPosition();

    ISimpleHolder getFpl();
}
