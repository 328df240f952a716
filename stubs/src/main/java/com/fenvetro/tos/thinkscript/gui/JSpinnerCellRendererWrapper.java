// Stand-in for the thinkScript engine's table cell renderer showing a spinner.
package com.fenvetro.tos.thinkscript.gui;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

/**
 * Renders a table cell with a spinner set to the cell's value.
 */
public class JSpinnerCellRendererWrapper implements TableCellRenderer {
    private final JSpinner spinner;

    public JSpinnerCellRendererWrapper(JSpinner spinner) {
        this.spinner = spinner;
    }

    public JSpinner getSpinner() {
        return spinner;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        if (value != null) {
            try {
                spinner.setValue(value);
            } catch (IllegalArgumentException e) {
                // a value the spinner's model does not take is shown as the last valid one
            }
        }
        return spinner;
    }
}
