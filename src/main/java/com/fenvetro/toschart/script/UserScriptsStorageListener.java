package com.fenvetro.toschart.script;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;

/**
 * Listener of {@link UserScriptsStorage}.
 */
public interface UserScriptsStorageListener {

    /**
     * Called when new user script is created.
     *
     * @param scriptCode Script code to be added to storage.
     * @param isPredefinedStudyChanged {@code true} if predefined study has changed, {@code false} otherwise.
     */
    void userScriptCreated(ScriptCode scriptCode, boolean isPredefinedStudyChanged);

    /**
     * Called when user script is updated.
     *
     * @param removed Removed script code.
     * @param added   Added script code.
     * @param isPredefinedStudyChanged {@code true} if predefined study has changed, {@code false} otherwise.
     */
    void userScriptUpdated(ScriptCode removed, ScriptCode added, boolean isPredefinedStudyChanged);

    /**
     * Called when user script is removed.
     *
     * @param scriptCode Removed script code.
     */
    void userScriptDeleted(ScriptCode scriptCode);
}
