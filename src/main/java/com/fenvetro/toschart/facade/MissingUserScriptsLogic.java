/*
 * Strategy for a saved study whose user script cannot be found: it takes the user script storage
 * and the original script essence and returns the ScriptCode to use instead.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;

public interface MissingUserScriptsLogic {
    ScriptCode migrateMissingStudy(UserScriptsStorage userScripts, ScriptEssence original);
}
