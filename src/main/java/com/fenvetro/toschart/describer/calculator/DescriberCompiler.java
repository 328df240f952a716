/*
 * Caches compiled describer thinkScripts keyed by their full source text, so each distinct script
 * is compiled once per instance. Results that contain errors are cached as well.
 */
package com.fenvetro.toschart.describer.calculator;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.runtime.ServerLanguageStrategy;
import com.fenvetro.tos.thinkscript.runtime.ServerStudyHolder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Cache of describers thinkScripts. Avoid compiling same describer scripts many times.
 */
public final class DescriberCompiler {

    /**
     * Entries are never removed, so the map grows with each distinct script.
     */
    private final ConcurrentMap<String, GenerationResult> cache = new ConcurrentHashMap<>();

    public GenerationResult compile(final String thinkScript) {
        // computeIfAbsent runs the compilation at most once per key even under concurrent calls.
        return cache.computeIfAbsent(thinkScript,
            key -> CompileUtils.tryToCompile(new ScriptDefinition("ChartDescriberStudy", thinkScript),
                new ServerLanguageStrategy(), ServerStudyHolder.getInstance())
        );
    }
}
