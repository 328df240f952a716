/*
 * Stacks one radio button per value vertically in a GridBagLayout, grouped in a ButtonGroup so
 * that only one can be selected. selectedValue follows the user's clicks, and each click passes
 * the value to the listener. The initial selection is the first value equal to defaultSelection.
 * If no value equals it, no button starts selected and getSelectedValue returns null.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.Nullable;

class RadioButtonsPanel<T> extends JPanel {
	
	private static final float RELATIVE_INSET = 0.5f;
	private T selectedValue;
	private final T defaultSelection;
	private final ButtonGroup buttonGroup;
	private final Function<T, String> namingFunction;
	private final Consumer<T> selectionListener;
	private final GridBagConstraints gbc;
	private int row;
	
	public RadioButtonsPanel(T[] values, T defaultSelection, Function<T, String> namingFunction,
			Consumer<T> selectionListener, FontSizeConverter fontSizeConverter) {
		super(new GridBagLayout());
		this.namingFunction = namingFunction;
		this.selectionListener = selectionListener;
		this.defaultSelection = defaultSelection;
		int inset = fontSizeConverter.convertFontSizeToPixels(RELATIVE_INSET);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, inset, 0);
		buttonGroup = new ButtonGroup();
		addButtonsForItems(values);
	}

	@SuppressWarnings("WeakerAccess")
	public void addButtonsForItems(T... values) {
		for (T value: values) {
			// Only the first match is preselected, because selectedValue is no longer null after
			// it. Buttons added by later calls are never preselected once a value is set. A null
			// value throws here, since equals is called on it.
			boolean shouldSelect = selectedValue == null && value.equals(defaultSelection);
			if (shouldSelect) {
				selectedValue = value;
			}
			JRadioButton button = new JRadioButton(namingFunction.apply(value), shouldSelect);
			// Only clicks reach the listener; the initial selection does not notify it.
			button.addActionListener(e -> selectValue(value));
			addRadioButton(button);
		}
	}

	protected void selectValue(T value) {
		selectedValue = value;
		selectionListener.accept(value);
	}

	protected void addRadioButton(JRadioButton button) {
		buttonGroup.add(button);
		// The shared gbc and row counter put each new button one row below the last, starting at
		// row 0. The bottom inset spaces the rows apart.
		gbc.gridy = row++;
		add(button, gbc);
	}

	@Nullable
	public T getSelectedValue() {
		return selectedValue;
	}
}
