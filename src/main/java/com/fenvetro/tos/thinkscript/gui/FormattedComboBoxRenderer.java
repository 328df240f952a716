/*
 * A combo box that rewrites a value picked from its list into the formatter's text, and doubles as
 * a table cell renderer by placing each cell value in its editor. Two pieces of state link the
 * listeners: manuallyTypedValue holds editor text after ordinary typing and is cleared on
 * selection or action keys, while actionKeyWasPressed is set by arrow and page keys. The wrapped
 * list renderer consumes that flag on its next paint of a selected cell, copying that item into
 * the editor. setEditor attaches the key listener, and setRenderer wraps every renderer so the
 * paint notification keeps working.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.logging.Logging;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Makes it possible to:
 * <ul>
 * <li>Re-format values that are selected from drop down list</li>
 * <li>Enforce similar behavior regardless of that who consumes the combo-box's selection change events</li>
 * </ul>
 * Simple usage example:
 * <pre>
 * FormattedComboBoxRenderer renderer = new FormattedComboBoxRenderer(new Formatter() {
 *     String format(Object value) {return value == null ? null : String.valueOf(value).toUpperCase();}
 * });
 * </pre>
 * Also takes care of renderer to be shown via {@link javax.swing.table.TableCellRenderer}
 */
public class FormattedComboBoxRenderer extends JComboBox implements TableCellRenderer {

    private static final Logging log = Logging.getLogging(FormattedComboBoxRenderer.class);

    private final Formatter formatter;
    /**
     * Content of the editor captured on the last non-action key, or null once a list selection or
     * action key has superseded typing.
     */
    private final AtomicReference<Object> manuallyTypedValue = new AtomicReference<Object>(null);
    /**
     * Raised by page or arrow keys and cleared by the first painting of a selected list cell that
     * follows.
     */
    private final AtomicBoolean actionKeyWasPressed = new AtomicBoolean(false);

    public FormattedComboBoxRenderer() {
        this(null);
    }

    public FormattedComboBoxRenderer(Formatter formatter) {
        this.formatter = formatter;
        init();
    }

    private void init() {
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                Object value = getSelectedItem();
                // Deselection events and empty selections are ignored, so only the newly selected
                // item is processed.
                if (value == null || e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                manuallyTypedValue.set(null);

                value = shouldBeFormatted(value) ? fixValue(value) : value;

                getEditor().setItem(value);
                setSelectedItem(value);
            }
        });

        // Calls super directly because the overridden setRenderer would wrap the renderer as well,
        // and one wrapper is enough.
        super.setRenderer(new ListCellRenderedDelegate(this, getRenderer()));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The same component paints every cell, so only the editor content changes per row.
        getEditor().setItem(value);
        return this;
    }

    /**
     * With no formatter the value passes through unchanged; subclasses may override to format
     * differently.
     */
    protected Object fixValue(Object value) {
        if (formatter == null) {
            return value;
        }
        return formatter.format(value);
    }

    @Override
    public void setEditor(ComboBoxEditor anEditor) {
        super.setEditor(anEditor);
        if (anEditor == null) {
            return;
        }
        Component editorComponent = anEditor.getEditorComponent();
        // An editor without a component cannot receive the key listener, so it fails at once.
        if (editorComponent == null) throw new NullPointerException("editorComponent");

        editorComponent.addKeyListener(
                new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        onKey(e);
                    }
                    @Override
                    public void keyTyped(KeyEvent e) {
                        onKey(e);
                    }

                    // Key-typed events always report VK_UNDEFINED and are never action keys, so
                    // each typed character takes the first branch.
                    private void onKey(KeyEvent e) {
                        if (!e.isActionKey()) {
                            // Enter with nothing typed leaves the state null instead of recording
                            // the editor's current content.
                            if (e.getKeyCode() == KeyEvent.VK_ENTER && manuallyTypedValue.get() == null) {
                                return;
                            }
                            Object content = anEditor.getItem();
                            manuallyTypedValue.set(content);
                            if (log.debugEnabled()) {
                                log.info("onKey " + content);
                            }
                        } else {
                            // Any action key such as Home or F1 discards typed text, but only the
                            // four navigation keys below request an editor update.
                            manuallyTypedValue.set(null);
                            switch (e.getKeyCode()) {
                                case KeyEvent.VK_PAGE_UP:
                                case KeyEvent.VK_PAGE_DOWN:
                                case KeyEvent.VK_DOWN:
                                case KeyEvent.VK_UP:
                                    actionKeyWasPressed.set(true);
                            }
                        }
                    }
                });
    }

    private void informAboutListComponentDrawing(int index, boolean isSelected) {
        // Out-of-range indexes such as -1 still clear the flag but copy nothing into the editor.
        if (isSelected && actionKeyWasPressed.get()) {
            actionKeyWasPressed.set(false);
            if (index >= 0 && index < getItemCount()) {
                getEditor().setItem(getItemAt(index));
            }
        }
    }

    /**
     * A linear scan of the items by equals, and ignoring case when both sides are strings.
     */
    public boolean shouldBeFormatted(Object value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < getItemCount(); i++) {
            Object item = getItemAt(i);
            if (value.equals(item)) {
                return true;
            }
            if (value instanceof String && item instanceof String && ((String)item).equalsIgnoreCase((String)value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setRenderer(ListCellRenderer aRenderer) {
        super.setRenderer(new ListCellRenderedDelegate(this, aRenderer));
    }

    public static class Formatter {
        public String format(Object value) {
            // String.valueOf turns null into "null"; the item listener only reaches here with a
            // non-null value.
            return String.valueOf(value);
        }
    }

    /**
     * Lets the combo box see which list cell is painted before the real renderer draws it.
     */
    private static class ListCellRenderedDelegate implements ListCellRenderer {

        private final FormattedComboBoxRenderer comboBox;
        private final ListCellRenderer realRenderer;

        private ListCellRenderedDelegate(FormattedComboBoxRenderer comboBox, ListCellRenderer realRenderer) {
            this.comboBox = comboBox;
            this.realRenderer = realRenderer;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            comboBox.informAboutListComponentDrawing(index, isSelected);
            return realRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
}
