/*
 * Wraps a MixedThinkScriptCalculator built from the given ScriptCoreApi and forwards study and
 * strategy registration, recalculation, reinitialisation and removal to it. It adds a listener
 * list that is notified before and after each full recalculation in calculateAll. Listeners are
 * kept in registration order without duplicates, and the same list is walked for both phases.
 * removeScript also handles scripts the delegate does not know about by resetting and closing them
 * directly.
 */
package com.fenvetro.toschart.core.thinkscript;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ScriptStatus;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Handles {@link ScriptCoreApi} sharing between studies and strategies
 */
public class ChartThinkScriptCalculator implements ThinkScriptCalculator {
    private final MixedThinkScriptCalculator delegate;
    /**
     * Registration order is kept; addListener skips a listener already present by equals, so each
     * one is notified at most once per phase.
     */
    private final Collection<ThinkScriptCalculatorListener> listeners = new ArrayList<>();

    public ChartThinkScriptCalculator(ScriptCoreApi coreApi) {
        this.delegate = new MixedThinkScriptCalculator(coreApi);
    }

    public void addListener(ThinkScriptCalculatorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean removeListener(ThinkScriptCalculatorListener listener) {
        // Returns true only if the listener had been registered.
        return listeners.remove(listener);
    }

    @Override
    public List<ScriptPublicApi> studies() {
        return delegate.studies();
    }

    @Override
    public List<ScriptPublicApi> strategies() {
        return delegate.strategies();
    }

    @Override
    public StrategiesCoreDataAccess calculatedStrategiesState() {
        return delegate.calculatedStrategiesState();
    }

    @Override
    public void calculateAll() {
        // All beforeCalculation calls finish before the delegate recalculates, and
        // afterCalculation runs only after it returns normally; if delegate.calculateAll throws,
        // no afterCalculation call is made.
        for (ThinkScriptCalculatorListener listener :  listeners) {
            listener.beforeCalculation();
        }
        delegate.calculateAll();
        for (ThinkScriptCalculatorListener listener :  listeners) {
            listener.afterCalculation();
        }
    }

    public void invalidateAll() {
        delegate.invalidateAll();
    }

    @Override
    public void reinitAll() {
        delegate.reinitAll();
    }

    public void reinitStrategies() {
        delegate.reinitStrategies();
    }

    @Override
    public ScriptStatus registerStudy(ScriptPublicApi study) {
        return delegate.registerStudy(study);
    }

    @Override
    public ScriptStatus registerStrategy(ScriptPublicApi strategy) {
        return delegate.registerStrategy(strategy);
    }

    @Override
    public void removeScript(ScriptPublicApi study) {
        // A script in neither of the delegate's lists is still reset and closed here, in the order
        // reinitData then onClose, so passing a script that was never registered still releases
        // its data.
        if (delegate.studies().contains(study) || delegate.strategies().contains(study)) {
            delegate.removeScript(study);
        } else {
            study.reinitData();
            study.onClose();
        }
    }

    @Override
    public void removeAll() {
        delegate.removeAll();
    }

    public ScriptCoreApi coreApi() {
        return delegate.coreApi();
    }

    public boolean hasScript(ScriptPublicApi script) {
        return delegate.hasScript(script);
    }
}
