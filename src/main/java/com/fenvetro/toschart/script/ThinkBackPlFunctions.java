/*
 * Static helper that returns ScriptCoreApi's ThinkBack P/L today value unchanged; the private
 * constructor blocks instances.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;

/**
 * <p>Holder of extracted implementation of {@link ScriptCoreApi#getThinkBackPLTodayValue}.</p>
 */
public class ThinkBackPlFunctions {
	private ThinkBackPlFunctions() {
	}

	public static double getThinkBackPLTodayValue(ScriptCoreApi scriptCoreApi) {
		return scriptCoreApi.getThinkBackPLTodayValue();
	}
}
