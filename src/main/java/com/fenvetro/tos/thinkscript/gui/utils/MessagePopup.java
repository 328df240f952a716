package com.fenvetro.tos.thinkscript.gui.utils;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class MessagePopup {

	private Popup popup;
	private final JLabel popupLable;

	public MessagePopup(final String message) {
		final JLabel label = new JLabel(message);
		// Uses the look and feel's tooltip colours, font and border so the label looks like a
		// tooltip.
		LookAndFeel.installColorsAndFont(label, "ToolTip.background", "ToolTip.foreground", "ToolTip.font");
		LookAndFeel.installBorder(label, "ToolTip.border");
		// A JLabel is not opaque by default, so without this the tooltip background would not be
		// painted.
		label.setOpaque(true);
		popupLable = label;
	}

	/**
	 * Creates popup under component.
	 */
	public void show(final Component c) {
		// hide popup if it is visible
		hide();
		// calculate new position
		final Point point = new Point(0, c.getBounds().height);
		// Point (0, height) in c's own coordinates is its bottom-left corner; it is converted to
		// screen coordinates because PopupFactory positions popups on screen.
		SwingUtilities.convertPointToScreen(point, c);

		// show popup
		popup = PopupFactory.getSharedInstance().getPopup(c, popupLable, point.x, point.y);
		popup.show();
	}

	/**
	 * Hides popup if it visible.
	 */
	public void hide() {
		if (isVisible()) {
			popup.hide();
			popup = null;
		}
	}

	/**
	 * @return true if popup currently visible
	 */
	public boolean isVisible() {
		// Visibility is tracked only by a non-null popup, which hide() clears.
		return popup != null;
	}
}
