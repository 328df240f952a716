/*
 * Paints symbol cells by loading each value into one shared SymbolSelector and returning its view,
 * so a single component draws every cell; the selection and focus flags are ignored.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.toschart.widgets.SymbolSelector;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SymbolCellRenderer implements TableCellRenderer {

    private final SymbolSelector symbolSelector;

    public SymbolCellRenderer(SymbolSelector symbolSelector) {
        this.symbolSelector = symbolSelector;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        symbolSelector.setSymbol(String.valueOf(value));
        return symbolSelector.getView();
    }
}
