/*
 * Lists what the script editors ask of their host: the window they live in, the editor
 * configuration and look-and-feel, script sources and predefined scripts, the language strategy,
 * compilation, and wizard operator checks.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardOperator;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.Window;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Responsible for integration with the main program.
 */
public interface EditScriptOwner {

    void resetEditorSettingsToDefault();

    Window getWindow();

    @NotNull
    String getThinkscriptReferenceUrl();

    ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider();

    ThinkScriptLafOwner getLafOwner();

    @NotNull
    ScriptSource getScriptSource();

    StudiesGroups getPredefinedScripts();

    LanguageStrategy getLanguageStrategy();

    /**
     * May return null, so callers must handle a missing compilation result.
     */
    @Nullable
    ScriptPublicApi compile(ScriptEssence scriptEssence);

    boolean isValidWizardOperator(WizardOperator operator);

    ScriptCollection getPredefinedScriptsCollection();
}
