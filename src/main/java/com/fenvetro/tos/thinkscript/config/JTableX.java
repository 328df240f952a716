package com.fenvetro.tos.thinkscript.config;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * A JTable that lets subclasses supply a cell editor per row.
 */
public class JTableX extends JTable {

	/**
	 * Create a table with the supplied data model
	 */
	public JTableX(TableModel tm) {
		super(tm);
	}

	/**
	 * Uses the row-specific editor if one is provided, otherwise the default one.
	 */
	@Override
	public TableCellEditor getCellEditor(int row, int col) {
		// A row-specific editor takes precedence. A null result falls back to the normal column or
		// class editor.
		TableCellEditor editor = getCellEditor(row);
		if ( editor != null )
			return editor; 
		return super.getCellEditor( row, col );
	}

	/**
	 * Subclasses override this to supply per-row editors. Returning null keeps the default editor.
	 */
	protected TableCellEditor getCellEditor(int row) {
		// default implementation returns null so the super class is used
		return null;
	}	

	/**
	 * The enclosing scroll pane is intentionally left unconfigured.
	 */
	@Override
	protected void configureEnclosingScrollPane() {
		// do nothing
	}
}
