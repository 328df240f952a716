/*
 * Operand model that can report whether its input is usable.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard;

public interface WizardOperandModel extends WizardThinkscriptable {

    boolean isValid();
}
