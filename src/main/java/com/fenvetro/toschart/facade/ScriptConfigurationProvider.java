package com.fenvetro.toschart.facade;

import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * User script and candlestick pattern repository of the host. setScript inserts or replaces a
 * script, and removeScript goes by name. getRevisionsProvider must not return null; an empty
 * Optional means no revisions are available.
 */
public interface ScriptConfigurationProvider {
    /**
     * Requests user defined scripts
     * @return collection of {@link ScriptCode}
     */
    Collection<ScriptCode> getScriptRepository();

    /**
     * Requests user defined candlestick patterns
     * @return collection of strings (pattern names)
     */
    Collection<String> getCandlestickRepository();

    /**
     * Inserts or updates a script in user repository.
     * @param script a script to put
     */
    void setScript(ScriptCode script);

    /**
    * Remove a script from user repository.
    * @param name name of a script to remove
    */
    void removeScript(String name);

    /**
     * Saves user-created candlestick pattern script
     * @param pattern script for candlestick pattern
     */
    void saveUserCandlestickPattern(ScriptCode pattern);

    /**
     * Provides user scripts revision source
     * @param symbol requested script name
     * @return provider of script revisions, if available
     */
    @NotNull
    Optional<ScriptRevisionsProvider> getRevisionsProvider(@NotNull String symbol);




}
