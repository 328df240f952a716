/*
 * Server language settings for study scripts: the study function provider, the shared constant
 * provider, ThinkscriptPlot as the plot class and the AbstractThinkScript factory.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;
import com.fenvetro.tos.thinkscript.functions.IConstantProvider;
import com.fenvetro.tos.thinkscript.runtime.ServerLanguageStrategy;
import com.fenvetro.tos.thinkscript.script.ConstantProvider;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptPlot;

public class StudyLanguage extends ServerLanguageStrategy {

	/**
	 * Read once when each instance is constructed, then returned on every call.
	 */
	private final IFunctionProvider functionProvider = FunctionProvider.study;

	@Override
	public IFunctionProvider getFunctionProvider() {
		return functionProvider;
	}

	public Class<?> getPlotClass() {
		return ThinkscriptPlot.class;
	}

	@Override
	public IConstantProvider getConstantProvider() {
		return ConstantProvider.INSTANCE;
	}

	public ThinkScriptInstanceFactory getFactory() {
		return AbstractThinkScript.FACTORY;
	}


}
