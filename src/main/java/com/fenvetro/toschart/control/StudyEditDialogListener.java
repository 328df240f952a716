/*
 * Receives the outcome of a study edit dialog: applied changes with old and new indicators, or
 * cancellation.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;

public interface StudyEditDialogListener {
	public void onApplyChanges(ThinkscriptBasedIndicator oldIndicator, ThinkscriptBasedIndicator changedIndicator);

	public void onCancelChanges();
}
