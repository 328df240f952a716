/*
 * Pairs a Swing view with the operand model it edits, so a tab can be shown, read back as a
 * WizardOperandModel, and loaded from any WizardThinkscriptable.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardOperandModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardThinkscriptable;

import javax.swing.JComponent;

public interface WizardOperandTab {

    JComponent getView();

    WizardOperandModel getModel();

    void setModel(WizardThinkscriptable model);

}
