/*
 * Builds the value editors for the Inspector window. Combos are editable so free text can be
 * typed, and values are written back as script text: list constants are quoted, price types become
 * upper-case type names, and integers are edited as strings. updateModel writes column 1 and
 * notifies no one.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModelBase;
import com.fenvetro.tos.thinkscript.gui.FormattedComboBoxRenderer;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.model.IntegerAsStringSpinnerModel;
import com.fenvetro.toschart.utils.collections.Iterables;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/**
 * The class is representing the component that works in Inspector Window.
 */
public class StudyInspectorComponents<M extends FormatStudyTableModelBase> extends StudyParameters<M>
{
	/**
	 * Wraps the value in double quotes, e.g. abc becomes "abc" with the quotes included.
	 */
	private static final FormattedComboBoxRenderer.Formatter QUOTED_FORMATTER =
			new FormattedComboBoxRenderer.Formatter() {
				@Override
				public String format(Object value)
				{
					return "\"" + value + "\"";
				}
			};

	public static final FormattedComboBoxRenderer.Formatter PRICE_FORMATTER =
		new FormattedComboBoxRenderer.Formatter() {
			@Override
			public String format(Object value)
			{
				// A known fundamental type is stored as its upper-case enum name; any other text
				// is kept as it is.
				FundamentalType type = FundamentalType.getFundamentalTypeOrNull(String.valueOf(value));
				return type != null ? type.name().toUpperCase() : value.toString();
			}
		};

	private void handleComboBoxEvent(JComboBox<String> comboBox, List<String> propertyValues, int row, M model)
	{
		// List items and empty text are quoted, so empty becomes a pair of quotes; other typed
		// text is stored exactly as entered.
		String valueAsString = String.valueOf(comboBox.getSelectedItem());
		boolean isPropertyValue = propertyValues.contains(valueAsString);
		if (isPropertyValue || valueAsString.isEmpty()) {
			updateModel(QUOTED_FORMATTER.format(comboBox.getSelectedItem()), row, model);
		} else {
			updateModel(comboBox.getSelectedItem(), row, model);
		}
	}

	public StudyInspectorComponents(ThinkScriptLafOwner lafOwner)
	{
		super(lafOwner);
	}

	@Override
	protected JComboBox<String> processBoolRow(Object value, int row, M model)
	{
		JComboBox<String> comboBox = super.processBoolRow(value, row, model);
		// Being editable lets the user type a value that is not in the list, and lets
		// setSelectedItem show a stored value that is not in the list.
		comboBox.setEditable(true);
		comboBox.setSelectedItem(value);
		return comboBox;
	}

	@Override
	protected JComboBox<String> processEnumRow(Object value, int row, M model, Iterable<String> propertyValues)
	{
		JComboBox<String> comboBox = super.processEnumRow(value, row, model, propertyValues);
		comboBox.setEditable(true);
		comboBox.setSelectedItem(value);
		// The property values are converted to a list on each item event.
		comboBox.addItemListener(e -> handleComboBoxEvent(comboBox, Iterables.toList(propertyValues), row, model));
		return comboBox;
	}

	@Override
	protected JComboBox<String> processPredefinedConstRow(Object value, int row, M model,
		String[] propertyValues, String family)
	{
		JComboBox<String> comboBox = super.processPredefinedConstRow(value, row, model, propertyValues, family);
		comboBox.setEditable(true);
		comboBox.setSelectedItem(value);
		comboBox.addItemListener(e -> handleComboBoxEvent(comboBox, Arrays.asList(propertyValues), row, model));
		return comboBox;
	}

	@Override
	protected JSpinner processDoubleRow(Object value, int row, M model)
	{
		JSpinner spinner = createDoubleSpinner(value);
		// Unlike the edit variant, the spinner value is stored as the spinner returns it, without
		// conversion.
		spinner.addChangeListener(e -> updateModel(spinner.getValue(), row, model));
		return spinner;
	}

	@Override
	protected JComboBox<String> processPriceRow(Object value, int row, M model) {
		JComboBox<String> comboBox = super.processPriceRow(value, row, model);
		comboBox.setEditable(true);
		comboBox.setSelectedItem(value);
		comboBox.addItemListener(e -> updateModel(PRICE_FORMATTER.format(comboBox.getSelectedItem()), row, model));
		return comboBox;
	}

	@Override
	protected JSpinner createIntSpinner(Object value) {
		// The integer is kept as its string form and stepped by 1.
		SpinnerModel model = new IntegerAsStringSpinnerModel(1,  String.valueOf(value));
		return GuiUtils.createSpinner(model, false);
	}

	@Override
	protected Component processSymbolRow(Object value, int row, M model)
	{
		// Symbol rows use the plain string editor instead of a symbol selector.
		return processStringRow(value, row, model);
	}

	@Override
	protected void updateModel(Object value, int row, M model)
	{
		// Nothing beyond the model is notified, unlike the edit variant.
		if (model != null) {
			model.setValueAt(value, row, 1);
		}
	}
}
