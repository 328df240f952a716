package com.fenvetro.tos.thinkscript.gui;

import org.jetbrains.annotations.NotNull;

/**
 * Script version change. Possible version values:
 *  <li>{@link ScriptVersionType#HISTORICAL}<br>
 * Any other version rather than current version
 *
 *  <li>{@link ScriptVersionType#CURRENT}<br>
 * Current version which further was applied as a Chart version
 */
public interface ScriptVersionChangeListener {

    /**
     * Receives the type of the version now shown, never null.
     */
    void onScriptVersionChanged(@NotNull ScriptVersionType newScriptVersion);

    enum ScriptVersionType {
        /** Any other version rather than current version */
        HISTORICAL,
        /** Current version which further was applied as a Chart version */
        CURRENT
    }
}
