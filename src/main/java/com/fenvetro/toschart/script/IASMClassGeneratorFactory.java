/*
 * Supplies fresh LanguageStrategy objects for strategy and study compilation from one shared
 * factory, creating each through CompileUtils.newInstance with no constructor arguments.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;

import org.jetbrains.annotations.NotNull;

public class IASMClassGeneratorFactory {
    public final static Class<?>[] NO_PARAMETERS = new Class<?>[0];
    private final static IASMClassGeneratorFactory FACTORY = new IASMClassGeneratorFactory();

    protected Class<? extends LanguageStrategy> strategyLanguage;
    /**
     * Protected and mutable; getStudyStrategy rejects null with an explicit NullPointerException
     * before instantiating.
     */
    protected Class<? extends LanguageStrategy> studyStrategy = StudyLanguage.class;

    private IASMClassGeneratorFactory() {
        strategyLanguage = StrategyLanguage.class;
    }

    public LanguageStrategy getStrategyLanguage() {
        // Each call creates a new instance, so callers never share strategy state.
        return (LanguageStrategy) CompileUtils.newInstance(strategyLanguage, NO_PARAMETERS, new Object[0]);
    }

    public LanguageStrategy getStudyStrategy() {
        if (studyStrategy == null)
            throw new NullPointerException("studyStrategy");
        return (LanguageStrategy) CompileUtils.newInstance(studyStrategy, NO_PARAMETERS, new Object[0]);
    }

    @NotNull
    public static IASMClassGeneratorFactory getFactory() {
        return FACTORY;
    }
}
