/*
 * Lays out label and component pairs as rows of a two-column GridBagLayout. Labels sit
 * right-aligned in column 0 and components left-aligned in column 1. createRowWithLabel wraps the
 * label in a BorderLayout panel so the label's vertical position within a taller row can be
 * chosen.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class RowsPanelCreationUtils {
	private RowsPanelCreationUtils() {
	}
	
	public static void addRows(JPanel panel,
	                           List<Pair<? extends JComponent, ? extends JComponent>> rows,
	                           int inset) {
		GridBagConstraints gbc = new GridBagConstraints();
		// Vertical fill stretches both cells to the row height, which lets the label wrapper's
		// BorderLayout place the label at the top or centre.
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(inset, inset, inset, inset);
		int rowIndex = 0;
		for (Pair<? extends JComponent, ? extends JComponent> row : rows) {
			gbc.gridx = 0;
			gbc.gridy = rowIndex++;
			// Insets are reset on each row because the component cell drops the left inset. With
			// an inset of 4, the label keeps 4 px on its right and the component 0 on its left,
			// leaving a 4 px gap between them.
			gbc.insets = new Insets(inset, inset, inset, inset);
			gbc.anchor = GridBagConstraints.EAST;
			panel.add(row.first, gbc);
			gbc.gridx = 1;
			gbc.insets = new Insets(inset, 0, inset, inset);
			gbc.anchor = GridBagConstraints.WEST;
			panel.add(row.second, gbc);
		}
	}

	public static Pair<JComponent, JComponent> createRowWithLabel(String labelText, JComponent component) {
		// NORTH keeps the label at the top when the component is taller than the label.
		return createRowWithLabel(labelText, component, BorderLayout.NORTH);
	}

	public static Pair<JComponent, JComponent> createRowWithLabel(String labelText,
	                                                              JComponent component,
	                                                              String labelAlignment) {
		JLabel label = new JLabel(labelText);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, labelAlignment);
		return new Pair<>(panel, component);
	}
}
