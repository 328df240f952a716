// Stand-in for the plain calculator of the thinkScript engine.
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ScriptStatus;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A calculator that runs its studies, then its strategies, in the order they were registered. A script whose
 * calculation fails keeps the error and does not stop the others.
 */
public class OneScriptCalculator implements ThinkScriptCalculator {
    private static final Logging log = Logging.getLogging(OneScriptCalculator.class);

    private final ScriptCoreApi coreApi;
    /** The strategies known by name (kept for the scripts' strategy look-ups). */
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

    @Override
    public StrategiesCoreDataAccess calculatedStrategiesState() {
        return coreApi.getStrategyCore();
    }

    @Override
    public void calculateAll() {
        for (ScriptPublicApi script : all()) {
            try {
                script.calculateScriptAndProfiles();
            } catch (ThinkScriptArgumentException e) {
                log.warn("Script " + script.takeScriptName() + " failed: " + e.getMessage());
                script.handleRuntimeError(0, e);
            }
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
