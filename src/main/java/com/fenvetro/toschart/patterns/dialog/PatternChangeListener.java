/*
 * Callback the settings panels invoke whenever a user edit changes a value.
 */
package com.fenvetro.toschart.patterns.dialog;

public interface PatternChangeListener {
	void onChange();
}
