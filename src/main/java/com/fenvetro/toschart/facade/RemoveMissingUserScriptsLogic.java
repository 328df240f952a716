/*
 * Single-instance strategy that returns null for every missing study, without reading the storage
 * or the original essence.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;

public enum RemoveMissingUserScriptsLogic implements MissingUserScriptsLogic {
    INSTANCE;

    @Override
    public ScriptCode migrateMissingStudy(UserScriptsStorage userScripts, ScriptEssence original) {
        // Returning null gives no replacement script for the study.
        return null;
    }
}
