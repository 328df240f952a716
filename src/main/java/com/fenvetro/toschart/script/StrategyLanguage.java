/*
 * Server language settings for strategy scripts. It shares the study function provider, the
 * constant provider, the plot class and the AbstractThinkScript factory with StudyLanguage. It
 * reports itself as a strategy and handles referenced scripts with the study language.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;
import com.fenvetro.tos.thinkscript.functions.IConstantProvider;
import com.fenvetro.tos.thinkscript.runtime.ServerLanguageStrategy;
import com.fenvetro.tos.thinkscript.script.ConstantProvider;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptPlot;

public class StrategyLanguage extends ServerLanguageStrategy {

	@Override
	public IFunctionProvider getFunctionProvider() {
		// Strategies get the same function provider as studies.
		return FunctionProvider.study;
	}

	public boolean isStrategy() {
		return true;
	}

	@Override
	public IConstantProvider getConstantProvider() {
		return ConstantProvider.INSTANCE;
	}

	public Class<?> getPlotClass() {
		return ThinkscriptPlot.class;
	}

	/**
	 * Each call builds a new StudyLanguage, so any script a strategy references is processed as a
	 * study.
	 */
	public LanguageStrategy getLanguageStrategyForReferences() {
		return new StudyLanguage();
	}

	public ThinkScriptInstanceFactory getFactory() {
		return AbstractThinkScript.FACTORY;
	}
}
