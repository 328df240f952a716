/*
 * Fixes the icon size at 70 by 15 pixels; subclasses supply only paintIcon.
 */
package com.fenvetro.tos.thinkscript.widgets.icons;

import javax.swing.Icon;

public abstract class StudyPropertyIcon implements Icon {
	public static final int WIDTH = 70;
	protected static final int HEIGHT = 15;

	@Override
	public int getIconWidth() {
		return WIDTH;
	}

	@Override
	public int getIconHeight() {
		return HEIGHT;
	}

}
