/*
 * A class loader that creates classes on demand for thinkscript studies and strategies whose class
 * names fall in the packages of CompiledStudy or CompiledStrategy. It hands every other name, and
 * any script that does not resolve, to the base loader. The static helpers look up a ScriptEssence
 * by name, checking predefined scripts first and then the user scripts storage reached through the
 * chart's context. They also register user study and candlestick pattern names with StudiesMenu.
 */
package com.fenvetro.toschart.elstudies;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.script.BasePublicMorozovClassLoader;
import com.fenvetro.tos.thinkscript.script.PredefinedSourcesCache;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.strategies.CompiledStrategy;

import java.util.Optional;

public class PublicMorozovClassLoader extends BasePublicMorozovClassLoader {
    public PublicMorozovClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith(ASMHelper.getPackageName(CompiledStudy.class))) {
            // A null entity name means the class name does not map to a study, and the request
            // falls through to the strategy check and then the base loader.
            String studyName = ScriptUtils.className2EntityName(name);

            if (studyName != null) {
                // A class is created only when the study name resolves to a generated thinkscript
                // class; the new class is based on CompiledStudy.
                GenerationResult result = ScriptHelper.resolveThinkScriptStudyClass(studyName);

                if (result != null) {
                    return ScriptHelper.createClassForStudy(studyName, CompiledStudy.class);
                }
            }
        }

        if (name.startsWith(ASMHelper.getPackageName(CompiledStrategy.class))) {
            String strategyName = ScriptUtils.className2EntityName(name);
            // The strategy lookup is given the full class name, and the entity name is used only
            // when creating the class based on CompiledStrategy.
            GenerationResult result = ScriptHelper.getStrategyClass(name);

            if (result != null) {
                return ScriptHelper.createClassForStudy(strategyName, CompiledStrategy.class);
            }
        }

        return super.loadClass(name, resolve);
    }

    public static ScriptEssence getStudyEssenceByName(String name, Chart chart) {
        // A predefined study takes priority over a user study with the same name.
        if (PredefinedSourcesCache.hasPreDefinedStudy(name)) {
            return GuiUtils.getPreDefinedScript(name);
        }

        final UserScriptsStorage userScriptsStorage = chart.getContext().getConfigurationProvider()
                .getUserScriptsStorage();
        final Optional<ScriptCode> maybeStudy = userScriptsStorage.findUserStudyByName(name);
        // Returns null when neither a predefined nor a user study has this name.
        return maybeStudy.map(ScriptCode::getEssence)
                .orElse(null);
    }

    public static ScriptEssence getStrategyEssenceByName(String name, Chart chart) {
        // Strategies are checked through GuiUtils.hasPreDefinedScript rather than the
        // predefined-sources cache used for studies.
        if (GuiUtils.hasPreDefinedScript(name)) {
            return GuiUtils.getPreDefinedScript(name);
        }
        final UserScriptsStorage userScriptsStorage = chart.getContext().getConfigurationProvider()
                .getUserScriptsStorage();
        final Optional<ScriptCode> maybeStrategy = userScriptsStorage.findUserStrategyByName(name);
        return maybeStrategy.map(ScriptCode::getEssence)
                .orElse(null);
    }

    public static void initUserDefinedStudies(Chart chart) {
        final UserScriptsStorage userScriptsStorage = chart.getContext().getConfigurationProvider()
                .getUserScriptsStorage();
        // Registers both user study names and user candlestick pattern names from the same
        // storage.
        StudiesMenu.initUserDefinedStudies(userScriptsStorage.getUserStudiesNames());
        StudiesMenu.initUserDefinedCandlestickPatterns(userScriptsStorage.getUserCandlestickPatternsNames());
    }
}
