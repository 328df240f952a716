/*
 * Caches descriptions of scripts by id, building each one on first request by generating and
 * compiling the script found in the scripts storage. A listener on the user scripts storage evicts
 * an id whenever that script is created, updated or deleted, so the next request rebuilds it;
 * close removes that listener.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptApiIntegrationUtil;

import java.util.HashMap;
import java.util.Map;

public class DefaultThinkscriptDescriptionStorage implements ThinkscriptDescriptionStorage {

    private final ScriptsStorage scriptsStorage;
    private final Map<String, ThinkscriptDescription> cache = new HashMap<>();
    private final Closeable scriptStorageListenerRemoval;

    public DefaultThinkscriptDescriptionStorage(final UserScriptsStorage userScriptsStorage, final ScriptsStorage scriptsStorage) {
        // The listener is registered during construction, and the returned handle is kept so close
        // can remove it.
        scriptStorageListenerRemoval = userScriptsStorage.addListener(new UserScriptsStorageListener() {
            @Override
            public void userScriptCreated(final ScriptCode newScript, final boolean isCandlestick) {
                onAnyChange(newScript.getId());
            }

            @Override
            public void userScriptUpdated(final ScriptCode oldScript, final ScriptCode newScript, final boolean isCandlestick) {
                onAnyChange(newScript.getId());
            }

            @Override
            public void userScriptDeleted(final ScriptCode deletedScript) {
                onAnyChange(deletedScript.getId());
            }

            private void onAnyChange(final String id) {
                // Only evicts; nothing is rebuilt until getDescription asks for this id again.
                cache.remove(id);
            }
        });
        this.scriptsStorage = scriptsStorage;
    }

    @Override
    public ThinkscriptDescription getDescription(final String id) {
        ThinkscriptDescription result = cache.get(id);
        if (result != null) {
            return result;
        }
        result = extractProperties(id);
        // Unknown ids are not cached, so each lookup of them goes back to scriptsStorage.
        if (result == null) {
            return null;
        }
        cache.put(id, result);
        return result;
    }

    private ThinkscriptDescription extractProperties(final String id) {
        final ScriptCode scriptCode = scriptsStorage.findById(id);
        if (scriptCode == null) {
            return null;
        }
        final ScriptEssence essence = scriptCode.getEssence();
        final LanguageStrategy languageStrategy = ScriptHelper.getLanguageStrategy(essence, false);
        final GenerationResult generationResult = ScriptCache.generate(essence, languageStrategy, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        if (generationResult.hasErrors()) {
            // A script with generation errors gets the shared invalid description, which is cached
            // like any other result until the script changes.
            return ThinkscriptDescription.DESCRIPTION_FOR_INVALID;
        }
        final ScriptPublicApi publicApi = ThinkscriptCompiler.compile(generationResult);
        // The compiled API's data is reinitialized before the description is taken from it.
        publicApi.reinitData();
        return ThinkscriptApiIntegrationUtil.extractDescription(essence, generationResult, publicApi);
    }

    @Override
    public void close() {
        scriptStorageListenerRemoval.close();
    }
}
