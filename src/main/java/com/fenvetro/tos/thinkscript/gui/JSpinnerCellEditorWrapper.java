/*
 * Adapts a JSpinner to serve as a table cell editor whose edits are written straight into a
 * FormatStudyTableModelBase, at the row given by setIndex and column 1. Editing ends on Enter in
 * the text field, on loss of focus, or on a mouse release over a spinner arrow. Every spinner
 * value change also pushes to the model. Before each push, adjustSpinner commits the typed text
 * and reverts to the last good value if parsing fails. Until setModel is called, values stay in
 * the spinner only.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.config.FormatStudyTableModelBase;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.TableCellEditor;

public class JSpinnerCellEditorWrapper implements TableCellEditor {
    /**
     * A copy-on-write list means the fire methods iterate over a snapshot, so a listener that adds
     * or removes listeners while being notified does not disturb the loop.
     */
    private final List<CellEditorListener> listeners = new CopyOnWriteArrayList<>();

    private final JSpinner spinner;
    private final JFormattedTextField textField;
    /**
     * One event instance, with this editor as its source, is reused for every notification.
     */
    private final ChangeEvent changeEvent = new ChangeEvent(this);
    private int index;
    /**
     * Holds the last value that parsed successfully and starts as the spinner's initial value. It
     * is restored when typed text cannot be committed.
     */
    private Object fallbackValue;
    private FormatStudyTableModelBase model;

    /**
     * Recursively walks the spinner's component tree and attaches the listener to each
     * BasicArrowButton found, so releasing the mouse on an arrow ends editing.
     */
    private static void addArrowButtonMouseListeners(Container container, MouseListener listener) {
        if (container instanceof BasicArrowButton) {
            container.addMouseListener(listener);
        }
        for (Component component : container.getComponents()) {
            if (component instanceof Container) {
                addArrowButtonMouseListeners((Container) component, listener);
            }
        }
    }

    public JSpinnerCellEditorWrapper(JSpinner spinner) {
        this.spinner = spinner;
        this.fallbackValue = spinner.getValue();
        // This cast assumes the spinner's editor is a JSpinner.DefaultEditor; any other editor
        // type makes it throw ClassCastException.
        this.textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent focusEvent) {
                stopCellEditing();
            }
        });
        // Each value change, including arrow clicks, is written through to the model at once
        // rather than waiting for editing to stop.
        spinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                pushToModel();
            }
        });
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                stopCellEditing();
            }
        };
        addArrowButtonMouseListeners(spinner, mouseAdapter);
    }

    public void setModel(FormatStudyTableModelBase model) {
        this.model = model;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The value argument is ignored; the spinner keeps showing whatever value it already
        // holds.
        return spinner;
    }

    @Override
    public Object getCellEditorValue() {
        return spinner.getValue();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        pushToModel();
        fireEditingStopped();
        return true;
    }

    private void pushToModel() {
        adjustSpinner();
        if (model != null) {
            model.setValueAt(spinner.getValue(), index, 1);
        }
    }

    public void adjustSpinner() {
        try {
            // commitEdit parses the text field. If the last valid value was 5 and the text cannot
            // be parsed, the catch sets the spinner back to 5.
            spinner.commitEdit();
            fallbackValue = spinner.getValue();
        } catch (ParseException ignored) {
            spinner.setValue(fallbackValue);
        }
        textField.setText(spinner.getValue().toString()); // do not use formatted value from text field
    }

    @Override
    public void cancelCellEditing() {
        // Discards any unparsed typed text by redisplaying the current value, and leaves the model
        // untouched.
        textField.setText(spinner.getValue().toString());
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
        for (CellEditorListener listener : listeners) {
            listener.editingStopped(changeEvent);
        }
    }

    private void fireEditingCanceled() {
        for (CellEditorListener listener : listeners) {
            listener.editingCanceled(changeEvent);
        }
    }
}
