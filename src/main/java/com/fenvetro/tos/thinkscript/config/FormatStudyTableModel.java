/*
 * Table model for editing a study's inputs. setValueAt turns editor input into a typed value for
 * each InputType row and keeps a sticky flag that records whether any value differed from the
 * stored one. applyNewValuesToScript writes every row back to the study through the private
 * applyNewValue and clears the flag. The public applyNewValue writes a single row from its cell
 * editor. PRICE, BOOLEAN, ENUM and PREDEFINED_CONST rows show their editor's value rather than the
 * stored one.
 */
package com.fenvetro.tos.thinkscript.config;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.parameter.PriceScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.StringScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.awt.Font;

import javax.swing.table.TableCellEditor;

/**
 * Encapsulates study settings format table model
 */
public class FormatStudyTableModel extends FormatStudyTableModelBase {

	private static final long serialVersionUID = -2079655041320963748L;

	private boolean table_changed;

	/**
	 * Creates a table model for the given study.
	 */
	public FormatStudyTableModel(ScriptPublicApi study, Font font) {
		super(study, font);
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Only the value column is stored; edits to any other column are ignored.
		if (col != VALUE_COLUMN)
			return;
		try {
			InputType type = getParameterType(row);
			Object newValue;
			if (type == InputType.INTEGER) {
				if (value instanceof Integer) {
					newValue = value;
				} else {
					// String input is trimmed before parsing, so " 12 " gives 12; "abc" throws
					// NumberFormatException, which is caught below.
					newValue = new Integer(((String)value).trim());
				}
			} else if (type == InputType.DOUBLE) {
				if (value instanceof Double) {
					newValue = value;
				} else {
					newValue = new Double(((String)value).trim());					
				}			
			} else if (type == InputType.BOOLEAN) {
				if (value instanceof Boolean) {
					newValue = value;
				} else {
					// Only "yes" in any case gives true; every other string gives false.
					newValue = string2bool(((String)value).trim());
				}
			} else if (type == InputType.ENUM) {
				newValue = value;
			} else {
				newValue = ((String)value).trim();
			}

			// The flag never goes back to false here: once one row changes it stays true until
			// applyNewValuesToScript. A null old value counts as a change, so old 10 and new 10
			// leave the flag as it was.
			table_changed = table_changed || getValue(row) == null || !getValue(row).equals(newValue);
			setValue(row, newValue);	
			fireTableCellUpdated(row, col);	
		} catch (NumberFormatException ignore) {
			fireTableCellUpdated(row, col);
		}
	}

	@Override
	public Object getInternalOrEditorValue(int row, TableCellEditor editor) {
		// For these types the live editor value is shown, so a pending choice appears before it is
		// stored.
		switch (getParameterType(row)) {
		case PRICE:
		case BOOLEAN:
		case ENUM:
		case PREDEFINED_CONST:
			return editor.getCellEditorValue();
		default:
			return getValue(row);
		}
	}

	public void applyNewValuesToScript(ScriptPublicApi study) {
		for (int row = 0; row < getRowCount(); row++) {
			applyNewValue(study, row, getPropertyName(row), getParameterType(row), getValue(row)); 
		}
		// Cleared only after every row has been written.
		table_changed = false;	
	}

	public void applyNewValue(ScriptPublicApi study, int row, TableCellEditor valueEditor) {
		String inputName = getPropertyName(row);
		InputType type = getParameterType(row);
		// Takes the value from the row's editor instead of the stored value.
		applyNewValue(study, row, inputName, type, valueEditor.getCellEditorValue());
	}

	/**
	 * Applies values to the script come from getValue(row) or valueEditor.getCellEditorValue()
	 * This method checks applied value for consistency with other values
	 */
	private void applyNewValue(ScriptPublicApi study, int row, String inputName, InputType parameterType, Object newValue) {

		switch (parameterType) {
		case PRICE:
			String editedValue = (String) newValue;												
			PriceScriptParameterValue oldValue = (PriceScriptParameterValue) study.getInputValue(inputName);						
			// Compares by name with the current FundamentalType and writes only when the name
			// differs, mapping the name back to a type first.
			if ( !editedValue.equals(oldValue.getValue().getName()) ) {
				FundamentalType type = FundamentalType.getFundamentalTypeByName(editedValue);
				study.setInputValue(inputName, ScriptParameterValue.of(type));
			}										
			break;
		case BOOLEAN:
			Boolean new_value;
			if (newValue instanceof Boolean) {
				new_value = (Boolean)newValue;
			} else {
				editedValue = (String)newValue;
				new_value = string2bool(editedValue);
			}
			study.setInputValue(inputName, ScriptParameterValue.of(new_value));
			break;
		case ENUM:
		case PREDEFINED_CONST:
		case SYMBOL:
		case TEXT:
			String value = (String) newValue; 
			study.setInputValue(inputName, (ScriptParameterValue) new StringScriptParameterValue(parameterType, value));
			break;
		case INTEGER: 
			// A numeric row must already hold newValue in the model (setValueAt stores the parsed
			// number first); any mismatch throws IllegalStateException and nothing is written.
			if ( !getValue(row).equals(newValue) ) {
				throw new IllegalStateException("this is unexpected: new/old " + newValue + "/" + getValue(row) + " row=" + row + " inputName=" + inputName + " parameterType=" + parameterType.name());
			}
			// Any Number is accepted and narrowed with intValue.
			study.setInputValue(inputName, ScriptParameterValue.of(((Number) newValue).intValue()));
			break;
		case DOUBLE:
			if ( !getValue(row).equals(newValue) ) {
				throw new IllegalStateException("this is unexpected: " + newValue + "/" + getValue(row));
			}
			study.setInputValue(inputName, ScriptParameterValue.of(((Number) newValue).doubleValue()));
			break;
		// Input types not listed are not written to the study.
		default:
			break;
		}
	}

	private static Boolean string2bool(String value) {
		return "Yes".equalsIgnoreCase(value) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * True if any stored value changed since the model was built or last applied.
	 */
	public boolean isTableChanged() {
		return table_changed;
	}

}
