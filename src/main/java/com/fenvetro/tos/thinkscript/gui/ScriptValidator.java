/*
 * Strategy that checks a ScriptDefinition and reports its problems as a ListScriptingException,
 * which must never be null.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;

import org.jetbrains.annotations.NotNull;

/**
 * Script validator strategy.
 */
public interface ScriptValidator {
    @NotNull
    ListScriptingException validate(ScriptDefinition scriptDefinition);
}
