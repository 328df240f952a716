/*
 * Callbacks an editor sends when its script changes and when a compilation finishes with its
 * errors, call stack and wizard model; onError is deprecated.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;

import org.jetbrains.annotations.Nullable;

public interface ScriptEditorListener {

    @Deprecated
    void onError(@Nullable Throwable e);
    void onScriptChange();
    void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack, WizardModel wizardModel);
}
