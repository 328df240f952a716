/*
 * Centers a color chooser's button in a horizontal row. Glue on both sides takes the spare width,
 * and pinning the button's minimum and maximum sizes to its preferred size keeps BoxLayout from
 * stretching it.
 */
package com.fenvetro.toschart.config.formatdrawing;

import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class TableColorChooserPanel extends JPanel {
	public TableColorChooserPanel(ColorChooser colorChooser) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		JButton button = colorChooser.getButton();
		Dimension size = button.getPreferredSize();
		button.setMaximumSize(size);
		button.setMinimumSize(size);

		add(Box.createHorizontalGlue());
		add(button);
		add(Box.createHorizontalGlue());
	}
}
