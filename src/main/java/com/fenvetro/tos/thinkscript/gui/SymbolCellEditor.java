/*
 * TableCellEditor that reuses one SymbolSelector as its editor. It loads the cell value into the
 * selector when editing starts and reads the selector's symbol back as the edited value. Stopping
 * always succeeds and notifies listeners; cancelling only notifies them.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.toschart.widgets.SymbolSelector;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class SymbolCellEditor implements TableCellEditor {

    /**
     * Since this is 1, any mouse click starts editing; non-mouse events always may.
     */
    private static final int CLICK_TO_EDIT = 1;// number of clicks that starts editing
    /**
     * Copy-on-write lets a listener remove itself while events are being fired without a
     * ConcurrentModificationException.
     */
    private final List<CellEditorListener> listeners = new CopyOnWriteArrayList<>();
    private final SymbolSelector symbolSelector;

    public SymbolCellEditor(SymbolSelector symbolSelector) {
        this.symbolSelector = symbolSelector;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // String.valueOf turns a null cell value into the text "null".
        symbolSelector.setSymbol(String.valueOf(value));
        return symbolSelector.getView();
    }

    @Override
    public Object getCellEditorValue() {
        return symbolSelector.getSymbol();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            return ((MouseEvent)anEvent).getClickCount() >= CLICK_TO_EDIT;
        }
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        // Always returns true, so the table accepts whatever symbol the selector holds.
        fireEditingStopped();
        return true;
    }

    @Override
    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    @Override
    public void addCellEditorListener(CellEditorListener cel) {
        listeners.add(cel);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener cel) {
        listeners.remove(cel);
    }

    private void fireEditingStopped() {
        ChangeEvent e = new ChangeEvent(this);
        for (CellEditorListener listener: listeners)
            listener.editingStopped(e);
    }

    private void fireEditingCanceled() {
        ChangeEvent e = new ChangeEvent(this);
        for (CellEditorListener listener: listeners)
            listener.editingCanceled(e);
    }
}
