// Stand-in for the calculator of the thinkScript engine, which runs the scripts of one chart.
package com.fenvetro.tos.thinkscript.calculation;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;

import java.util.List;

/**
 * Holds the studies and strategies of one symbol and period, and calculates them on its data.
 */
public interface ThinkScriptCalculator {
    List<ScriptPublicApi> studies();

    List<ScriptPublicApi> strategies();

    /** The orders, positions and trades of the calculated strategies. */
    StrategiesCoreDataAccess calculatedStrategiesState();

    /** Calculates every script on the bars that it has not calculated yet. */
    void calculateAll();

    /** Drops what every script calculated, so that the next calculation starts from the first bar. */
    void reinitAll();

    ScriptStatus registerStudy(ScriptPublicApi study);

    ScriptStatus registerStrategy(ScriptPublicApi strategy);

    /** Removes the script, drops its values and closes it. */
    void removeScript(ScriptPublicApi study);

    void removeAll();

    /** The data and settings the scripts run on. */
    ScriptCoreApi coreApi();
}
