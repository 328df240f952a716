package com.fenvetro.toschart.widgets;

import java.awt.Rectangle;

import javax.swing.text.DefaultCaret;

/**
 * A really never update caret.
 */
public class ReallyNeverUpdateCaret extends DefaultCaret {
	public ReallyNeverUpdateCaret() {
		super();
		setUpdatePolicy(NEVER_UPDATE);
	}

	/**
	 * NEVER_UPDATE covers only document changes. Explicit caret moves still call adjustVisibility,
	 * which would scroll the component.
	 */
	@Override
	protected void adjustVisibility(Rectangle nloc) {
		// don't update
	}
}
