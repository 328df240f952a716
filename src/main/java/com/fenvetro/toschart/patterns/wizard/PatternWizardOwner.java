/*
 * Supplies what PatternWizardDialog needs from its host: the parent window, look-and-feel, editor
 * settings, sharing service and existing script names, plus validation of the pattern name and
 * saving of the pattern.
 */
package com.fenvetro.toschart.patterns.wizard;

import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

import java.awt.Window;
import java.util.Collection;

public interface PatternWizardOwner {
    /**
     * Called on every name edit and pattern change to decide whether Save is enabled.
     */
    boolean isPatternNameOk(String patternName);

    /**
     * The dialog closes only on OK, while BAD_NAME shows an error and keeps the dialog open.
     */
    PatternWizardDialog.SaveResult trySave(String patternName, String patternScript);

    Collection<String> getUserScriptNames();

    Window getParentWindow();

    PatternWizardLafOwner getLafOwner();

    String getThinkscriptReferenceUrl();

    ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider();

    ChartSharingService getSharingService();
}
