/*
 * Generic three-column table model (name, value, hint) held in parallel per-row arrays whose size
 * is fixed at construction. Subclasses provide rows through the abstract getInit* hooks and must
 * call init(font) after their own fields are set. init fills names, types and values and records
 * the widest strings used for column sizing. getValueAt serves the value column through
 * getInternalOrEditorValue and the hint column through getWarningFor. getThinkscriptRepresentation
 * renders non-default values as a thinkScript argument list, and clone gives the copy its own
 * values array and listener list.
 */
package com.fenvetro.tos.thinkscript.config;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public abstract class ThinkScriptParameterModel<E extends Enum<?>> extends AbstractTableModel implements Cloneable {

	private static final long serialVersionUID = 204495098599949331L;

	// table columns indexes
	public static final int NAME_COLUMN = 0;
	/**
	 * Column indexes follow the order of columnNames below.
	 */
	public static final int VALUE_COLUMN = 1;	
	public static final int HINT_ICON_COLUMN = 2;

	private static final String NAME = LocalizerHook.getString_u("toschart.thinkscript.config.ThinkScriptParameterModel.Name", "Name");
	private static final String VALUE = LocalizerHook.getString_u("toschart.thinkscript.config.ThinkScriptParameterModel.Value", "Value");
	private static final String HINT_BUTTON = LocalizerHook.getString_u("toschart.thinkscript.config.ThinkScriptParameterModel.HintButton", "HintButton");

	private final String[] columnNames = new String[] {
			NAME, VALUE, HINT_BUTTON
	};

	private final String[] parameterNames;
	/**
	 * Kept as Object[] because a generic E[] cannot be created; getParameterType casts back to E.
	 */
	private final Object[] parameterTypes;
	private Object[] values;
	private final TableCellEditor[] editors;
	/**
	 * The longest possible values of each column. Used to compute the
	 * column widths.
	 */
	private final String[] longValues = new String[] {"",""};

	/**
	 * Keeps records of longest enums per row to calc correct width
	 */
	private final String[] longestEnumValue;


	public abstract Object getInitValue(int row);

	protected abstract String getInitParameterName(int row);

	protected abstract E getInitParameterType(int row);

	public abstract String[] getInitComboValues(int row);

	public abstract boolean isDefaultValueAt(int row);

	public String getWarningFor(int row) {
		return null;
	}

	/**
	 * Every slot stays null until init fills it.
	 */
	protected ThinkScriptParameterModel(int length) {
		parameterNames = new String[length];
		parameterTypes = new Object[length];
		values = new Object[length];
		editors = new TableCellEditor[length];
		longestEnumValue = new String[length];
	}	

	/**
	 * A helper method to initialize this model with given rows.
	 */
	protected void init(Font font) {
		for (int i = 0; i < parameterNames.length; i++) {
			parameterNames[i] = getInitParameterName(i);;
			parameterTypes[i] = getInitParameterType(i);
			values[i] = getInitValue(i);

			// Remember the longest possible string for column size computations.
			longValues[NAME_COLUMN] =
					longestString(longValues[NAME_COLUMN], parameterNames[i], font);

			String longValue;
			String[] names = getInitComboValues(i);
			// Combo rows are measured by their longest option rather than the current value, and
			// that option is also kept in longestEnumValue; other rows measure their value's
			// toString and leave longestEnumValue null.
			if (names != null) { // Deal with combo box values
				longValue = "";
				for (String name : names) {
					longValue = longestString(longValue, name, font);
				} 
				longestEnumValue[i] = longValue;
			} else {
				longValue = values[i].toString();
			}
			longValues[VALUE_COLUMN] =
					longestString(longValues[VALUE_COLUMN], longValue, font);

		}
	}

	private static String longestString(String text1, String text2, Font font) {
		// Measured with no transform, no antialiasing and no fractional metrics, then rounded; on
		// equal widths text1 is kept, so the first widest string wins.
		FontRenderContext frc = new FontRenderContext(null, false, false);
		int width1 = GuiUtils.round(font.getStringBounds(text1, frc).getWidth());
		int width2 = GuiUtils.round(font.getStringBounds(text2, frc).getWidth());
		if (width1 < width2) {
			return text2;
		}
		return text1;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public int getRowCount() {
		return parameterNames.length;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column != VALUE_COLUMN) {
			return;
		}
		// An equal non-null value is skipped, so no update event fires; null is always stored.
		if ( value != null && value.equals(getValue(row)) ) {
			return;
		}
		setValue(row, value);
		fireTableCellUpdated(row, column);
	}		
	
	public String getParameterName(int row) {
		return parameterNames[row];
	}

	public Object getValue(int row) {
		if (values == null)
			throw new IllegalStateException("No value for " + row);
		return values[row];
	}

	public void setValue(int row, Object value) {
		values[row] = value;
	}

	@Override
	public Object getValueAt(int row, int column) {
		switch (column) {
		case NAME_COLUMN:
			return getParameterName(row);
		case VALUE_COLUMN:
			// The subclass decides, using the row's assigned editor, what the value column shows.
			return getInternalOrEditorValue(row, getValueEditor(row));
		case HINT_ICON_COLUMN: 
			return getWarningFor(row);		
		default:
			throw new IllegalStateException("Unknown column: " + column);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == VALUE_COLUMN;
	}

	/**
	 *  Returns the value shown in the value column. Subclasses may take it
	 *  from the row's editor instead of the stored value.
	 */
	public Object getInternalOrEditorValue(int row, TableCellEditor valueEditor) {
		return values[row];
	}

	public E getParameterType(int index) {
		@SuppressWarnings("unchecked")
		E result = (E)parameterTypes[index];
		// The assert is checked only when assertions are enabled.
		assert result != null;
		return result;
	}

	public TableCellEditor getValueEditor(int row) {
		return editors[row];
	}

	public String[] getLongestValues() {
		return longValues;
	}

	public void assignValueEditor(TableCellEditor editor, int row) {
		editors[row] = editor;
	}

	public String getLongestEnumValue(int index) {
		return longestEnumValue[index];
	}
	
	/**
	 * @return non-default inputs values in ThinkScript representation
	 * example:
	 * ("length" = 33, "displace" = 0, "calculation method" = "Midpoint", "price" = open)
	 * after user-modification:
	 * ("displace" = 5, "calculation method" = "Modified", "price" = low)
	 * after reverting every parameter back to default:
	 * ()
	 */
	public String getThinkscriptRepresentation() {
		// With rows length=14 (not default) and displace=0 (default), the loop gives ("Length" =
		// 14, and the last ", " is then swapped for ")".
		StringBuilder result = new StringBuilder("(");
		int length = values.length;
		// With zero rows the loop is skipped and "()" is returned whatever
		// needBracketsIfNoParameters says.
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if(!isDefaultValueAt(i)) {
					Object value = getValue(i);
					result.append('\"')
					.append(getInitParameterName(i))
					.append("\" = ")
					.append(value).append(", ");      			
				}
			}
			// The builder still holding only "(" means every row was default.
			boolean needToRemoveCommaAndSpace = result.length() <= 2;
			if (needToRemoveCommaAndSpace) {
				// all parameters set to default, return '()' or an empty string
				return needBracketsIfNoParameters() ? "()" : ""; 
			}
			// replace last ", " with ")"
			result.delete(result.length() - 2, result.length());
		}			
		return result.append(')').toString();
	}
	
	/**
	 * Subclasses can override this to get "" instead of "()" when every value is default.
	 */
	protected boolean needBracketsIfNoParameters() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ThinkScriptParameterModel<E> clone() throws CloneNotSupportedException {
		// super.clone is shallow, so names, types and editors stay shared. values is copied so
		// edits to one model do not reach the other, and a fresh listener list stops the clone
		// from notifying the original's listeners.
		ThinkScriptParameterModel<E> clone = (ThinkScriptParameterModel<E>)super.clone();
		clone.values = values.clone();
		clone.listenerList = new EventListenerList();
		return clone;
	}

}
