/*
 * A ChartThinkScriptCalculator that does nothing: it only hands the core API to the superclass,
 * ignores listeners and script changes, reports no studies or strategies, and answers every query
 * with false, an empty list or null.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ScriptStatus;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.toschart.core.thinkscript.ChartThinkScriptCalculator;
import com.fenvetro.toschart.core.thinkscript.ThinkScriptCalculatorListener;

import java.util.Collections;
import java.util.List;

class StubChartThinkScriptCalculator extends ChartThinkScriptCalculator {
	public StubChartThinkScriptCalculator(ScriptCoreApi coreApi) {
		super(coreApi);
	}

	@Override
	public void addListener(ThinkScriptCalculatorListener listener) {}

	/**
	 * Returns false because addListener never stores anything.
	 */
	@Override
	public boolean removeListener(ThinkScriptCalculatorListener listener) {
		return false;
	}

	@Override
	public List<ScriptPublicApi> studies() {
		return Collections.emptyList();
	}

	@Override
	public List<ScriptPublicApi> strategies() {
		return Collections.emptyList();
	}

	@Override
	public void calculateAll() {}

	@Override
	public void invalidateAll() {}

	@Override
	public void reinitAll() {}

	@Override
	public void reinitStrategies() {}

	/**
	 * Returns null instead of a status, so callers must not expect a ScriptStatus here.
	 */
	@Override
	public ScriptStatus registerStudy(ScriptPublicApi study) {
		return null;
	}

	@Override
	public ScriptStatus registerStrategy(ScriptPublicApi strategy) {
		return null;
	}

	@Override
	public void removeScript(ScriptPublicApi study) {}

	@Override
	public void removeAll() {}

	@Override
	public boolean hasScript(ScriptPublicApi script) {
		return false;
	}
}
