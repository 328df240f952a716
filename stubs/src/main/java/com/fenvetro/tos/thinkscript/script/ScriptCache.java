// Stand-in for the cache of compiled scripts of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptDefinition;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Compiled scripts by name, body and language, so that a script is compiled once.
 */
public final class ScriptCache {

    /** The key of a compiled script. */
    public static final class CacheKey {
        private final String name;
        private final String body;
        private final Class<? extends LanguageStrategy> language;

        public CacheKey(String name, String body, Class<? extends LanguageStrategy> language) {
            this.name = name;
            this.body = body;
            this.language = language;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof CacheKey))
                return false;
            CacheKey k = (CacheKey) o;
            return Objects.equals(name, k.name) && Objects.equals(body, k.body) && Objects.equals(language, k.language);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, body, language);
        }
    }

    private static final Map<CacheKey, GenerationResult> CACHE = new ConcurrentHashMap<>();

    private ScriptCache() {
    }

    /** The compiled script, compiling it when it is not cached. */
    @NotNull
    public static GenerationResult generate(ScriptDefinition definition, LanguageStrategy language,
                                            ScriptCollection collection) {
        return CACHE.computeIfAbsent(new CacheKey(definition.getName(), definition.getBody(), language.getClass()),
            k -> CompileUtils.tryToCompile(definition, language, collection));
    }

    public static void remove(CacheKey key) {
        CACHE.remove(key);
    }
}
