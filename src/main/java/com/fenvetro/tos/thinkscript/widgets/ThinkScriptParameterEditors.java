/*
 * Serves as the base for building a renderer and editor per row of a parameter table column, where
 * each row's type is a constant of enum E. initCells installs one StudyPropertiesTableCellRenderer
 * on the column. For each model row it calls the abstract createRendererAndEditor, styles and
 * wires the renderer, registers it for that row, and hands the editor to the model through
 * assignValueEditor. The static builders for text, price, boolean and enum rows, along with the
 * symbol builder, give subclasses ready-made pairs. The combo builders use one combo box both as
 * the renderer and as the editor component. RendererAndEditor is the fixed pair passed between
 * these steps.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.config.ThinkScriptParameterModel;
import com.fenvetro.tos.thinkscript.gui.FormattedComboBoxRenderer;
import com.fenvetro.tos.thinkscript.gui.SymbolCellEditor;
import com.fenvetro.tos.thinkscript.gui.SymbolCellRenderer;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.toschart.widgets.SymbolSelector;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * <p>Manager of table cell renderers and editors. Each ThinkScript property type is related
 * to it's own renderer and editor.
 *
 * @param <E> type of parameter type
 * @param <M> Type of the model which is represented in the table
 */
public abstract class ThinkScriptParameterEditors<E extends Enum<?>, M extends ThinkScriptParameterModel<E>> {

    protected final ThinkScriptLafOwner lafOwner;

    protected ThinkScriptParameterEditors(ThinkScriptLafOwner lafOwner) {
        this.lafOwner = lafOwner;
    }

    /**
     * Create cell renderers and editors for table column, which contains values of study properties.
     * @param column index of the column in the table
     * @param table {@link javax.swing.JTable JTable} of properties
     * @param model {@link ThinkScriptParameterModel model} of properties
     * @param itemListener listener for variable input components
     */
    public final void initCells(int column, JTable table, M model, ItemListener itemListener) {
        // A new delegating renderer is made on each call and replaces whatever renderer the column
        // had.
        StudyPropertiesTableCellRenderer cellRenderer = new StudyPropertiesTableCellRenderer();
        table.getColumnModel().getColumn(column).setCellRenderer(cellRenderer);

        for (int row = 0; row < model.getRowCount(); row++) {
            Object value = model.getValue(row);

            ThinkScriptParameterEditors.RendererAndEditor rendererAndEditor
                    = createRendererAndEditor(table, value, row, column, model);
            TableCellRenderer renderer = rendererAndEditor.getRenderer();

            // Component renderers take the table's background and foreground colors from
            // UIManager, so they blend with ordinary cells.
            if (renderer instanceof Component)
                setLF((Component) renderer);

            // Item-selectable renderers, such as the combo boxes, report selection changes to the
            // caller's listener, and since the same combo is the editor component, edits reach
            // that listener too.
            if (renderer instanceof ItemSelectable)
                ((ItemSelectable) renderer).addItemListener(itemListener);

            cellRenderer.setCellRenderer(renderer, row);
            // The model keeps the editor for this row.
            model.assignValueEditor(rendererAndEditor.getEditor(), row);
        }
    }

    public abstract RendererAndEditor createRendererAndEditor(JTable table, Object value, int row, int column, M model);

    protected static RendererAndEditor processStringRow(Object value) {
        final JTextField field = new JTextField(String.valueOf(value));
        final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            // Returning the text field border makes a cell that is not being edited look like an
            // input field.
            private final Border plainBorder = UIManager.getBorder("TextField.border");

            @Override
            public Border getBorder() {
                return plainBorder;
            }
        };
        final DefaultCellEditor editor = new DefaultCellEditor(field);
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Losing focus ends editing, so typed text is committed without pressing Enter.
                editor.stopCellEditing();
            }
        });
        // DefaultCellEditor normally needs two clicks for a text field, and this lowers it to one.
        editor.setClickCountToStart(1);
        return new RendererAndEditor(renderer, editor);
    }

    protected RendererAndEditor processSymbolRow(Object value) {
        // One symbol selector is shared by the renderer and the editor, so both show the same
        // symbol.
        final SymbolSelector symbolSelector = lafOwner.getComponentFactory().createSymbolSelector();
        symbolSelector.setSymbol(String.valueOf(value));
        SymbolCellRenderer renderer = new SymbolCellRenderer(symbolSelector);
        final SymbolCellEditor editor = new SymbolCellEditor(symbolSelector);
        // Picking a new symbol ends editing at once, which commits it.
        symbolSelector.addListener(newSymbol -> editor.stopCellEditing());
        return new RendererAndEditor(renderer, editor);
    }

    protected static RendererAndEditor processPriceRow(FormattedComboBoxRenderer renderer, int row, JTable table,
                                                       Object value, int column){
        for (FundamentalType type : FundamentalType.TS_CONSTANTS) {
            renderer.addItem(type.getName());
        }
        TableCellEditor editor = new DefaultCellEditor(renderer);
        // This priming call selects the current value in the combo that also paints the cell. It
        // must come after the items are added.
        editor.getTableCellEditorComponent(table, value, true, row, column);
        return new RendererAndEditor(renderer, editor);
    }

    protected static RendererAndEditor processBoolRow(FormattedComboBoxRenderer renderer, int row, JTable table,
                                                      String value, int column) {
        // The String value selects "Yes" or "No" when it equals one of them.
        renderer.addItem("Yes");
        renderer.addItem("No");

        TableCellEditor editor = new DefaultCellEditor(renderer);
        editor.getTableCellEditorComponent(table, value, true, row, column);
        return new RendererAndEditor(renderer, editor);
    }

    protected static RendererAndEditor processEnumRow(FormattedComboBoxRenderer renderer, int row, JTable table,
                                                      Object value, Iterable<String> propertyValues, int column) {
        for (String propertyValue : propertyValues) {
            renderer.addItem(propertyValue);
        }
        TableCellEditor editor = new DefaultCellEditor(renderer);
        // As with the other combo builders, the items are added first, so this call can select the
        // current value.
        editor.getTableCellEditorComponent(table, value, true, row, column);
        return new RendererAndEditor(renderer, editor);
    }

    /**
     * Holds the renderer and editor built for one row, and never changes after it is created.
     */
    public static class RendererAndEditor {
        private final TableCellRenderer renderer;
        private final TableCellEditor editor;

        public RendererAndEditor(TableCellRenderer renderer, TableCellEditor editor) {
            this.renderer = renderer;
            this.editor = editor;
        }

        public TableCellRenderer getRenderer() {
            return renderer;
        }

        public TableCellEditor getEditor() {
            return editor;
        }
    }

    /**
     * Copies the table's colors from UIManager onto a renderer component.
     */
    private static void setLF(Component component) {
        component.setBackground(UIManager.getColor("Table.background"));
        component.setForeground(UIManager.getColor("Table.foreground"));
    }
}
