/*
 * Builds the value editors for editable study inputs. For each row kind it takes the widget from
 * the base class, selects the current value and, for most kinds, adds a listener that passes the
 * new value to updateModel. updateModel writes the value into column 1 of the table model and then
 * calls the owning panel's ModelUpdateAction. When the model is null, nothing is written and no
 * notification is sent.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModelBase;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.parameter.BooleanScriptParameterValue;
import com.fenvetro.toschart.widgets.SymbolSelector;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Creates editors for study custom parameters.
 */
public class StudyInputComponents<M extends FormatStudyTableModelBase> extends StudyParameters<M>
{
	/**
	 * Supplied by the owning panel. It is called after every write that updateModel performs, so
	 * it must be non-null whenever a non-null model is edited.
	 */
	StudyInputPanelEdit.ModelUpdateAction modelUpdateAction;

	/**
	 * Width, in text columns, of the integer spinner's text field. It keeps the field's width
	 * fixed regardless of how many digits the value has.
	 */
	private static final int JSPINNER_COL_SIZE = 8;

	public StudyInputComponents(ThinkScriptLafOwner lafOwner, StudyInputPanelEdit.ModelUpdateAction modelUpdateAction)
	{
		super(lafOwner);
		this.modelUpdateAction = modelUpdateAction;
	}

	@Override
	protected JComboBox<String> processBoolRow(Object value, int row, M model)
	{
		JComboBox<String> comboBox = super.processBoolRow(value, row, model);
		// The stored value is converted by getInputBooleanValue into the form the combo lists.
		// This override adds no listener, so it writes nothing to the model itself.
		comboBox.setSelectedItem(BooleanScriptParameterValue.getInputBooleanValue(value));
		return comboBox;
	}

	@Override
	protected JComboBox<String> processEnumRow(Object value, int row, M model, Iterable<String> propertyValues)
	{
		JComboBox<String> comboBox = super.processEnumRow(value, row, model, propertyValues);
		comboBox.setSelectedItem(value);
		// Item events arrive for both deselection and selection. The listener ignores the event
		// and always reads the combo's current selection.
		comboBox.addItemListener(e -> updateModel(comboBox.getSelectedItem(), row, model));
		return comboBox;
	}

	@Override
	protected JComboBox<String> processPredefinedConstRow(Object value, int row, M model,
		String[] propertyValues, String family)
	{
		JComboBox<String> comboBox = super.processPredefinedConstRow(value, row, model, propertyValues, family);
		comboBox.setSelectedItem(value);
		comboBox.addItemListener(e -> updateModel(comboBox.getSelectedItem(), row, model));
		return comboBox;
	}

	@Override
	protected JComboBox<String> processPriceRow(Object value, int row, M model)
	{
		JComboBox<String> comboBox = super.processPriceRow(value, row, model);
		comboBox.setSelectedItem(value);
		// The shown price label is mapped through toFundamentalTypeName and upper-cased, so the
		// model stores that upper-case type name rather than the displayed text.
		comboBox.addItemListener(
			e -> updateModel(FundamentalType.toFundamentalTypeName(String.valueOf(comboBox.getSelectedItem()))
				.toUpperCase(), row, model));
		return comboBox;
	}

	@Override
	protected JSpinner createIntSpinner(Object value)
	{
		// The value must be an Integer; any other type fails the cast. The spinner accepts the
		// whole int range and steps by 1.
		SpinnerNumberModel model = new SpinnerNumberModel(((Integer)value).intValue(), Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
		JSpinner spinner = GuiUtils.createIntegerSpinner(model, false);
		// The cast assumes that GuiUtils returns a spinner whose editor is a
		// JSpinner.DefaultEditor.
		JFormattedTextField textField = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
		textField.setColumns(JSPINNER_COL_SIZE);
		return spinner;
	}

	@Override
	protected JSpinner processDoubleRow(Object value, int row, M model)
	{
		JSpinner spinner = createDoubleSpinner(value);
		// The value is parsed back from its string form, so any Number the spinner holds is stored
		// as a Double. For example, a value printed as "2.5" is stored as 2.5.
		spinner.addChangeListener(e -> updateModel(Double.valueOf(spinner.getValue().toString()), row, model));
		return spinner;
	}

	@Override
	protected Component processSymbolRow(Object value, int row, M model)
	{
		SymbolSelector symbolSelector = lafOwner.getComponentFactory().createSymbolSelector();
		symbolSelector.setSymbol(String.valueOf(value));
		symbolSelector.addListener(symbol -> updateModel(symbol, row, model));
		// The selector's view, not the selector itself, is returned for placement in the grid.
		return symbolSelector.getView();
	}

	@Override
	protected void updateModel(Object value, int row, M model)
	{
		// Column 1 holds parameter values, and the notification follows only a real write.
		if (model != null) {
			model.setValueAt(value, row, 1);
			modelUpdateAction.onModelUpdate();
		}
	}
}
