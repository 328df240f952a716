package com.fenvetro.tos.thinkscript.gui.editor.wizard;

public interface WizardThinkscriptable extends Cloneable {
	/** Returns the ThinkScript text of this operand */
	String getThinkscriptRepresentation();
	
	/**
	 * The covariant return type lets callers clone without a cast.
	 */
	WizardThinkscriptable clone() throws CloneNotSupportedException;
}
