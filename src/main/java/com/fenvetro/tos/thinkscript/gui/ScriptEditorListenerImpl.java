/*
 * Every listener callback is a no-op, so subclasses override only what they need, as ScriptEditor
 * does for onScriptChange.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;

import org.jetbrains.annotations.Nullable;

public class ScriptEditorListenerImpl implements ScriptEditorListener {

    @Override
    public void onError(@Nullable Throwable e) {}

    @Override
    public void onScriptChange() {}

    @Override
    public void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack, WizardModel wizardModel) {}
}
