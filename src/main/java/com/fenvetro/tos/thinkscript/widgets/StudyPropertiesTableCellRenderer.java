/*
 * Serves as a single column renderer that hands each row to its own TableCellRenderer, kept in a
 * map keyed by row index, so one column can mix combos, spinners and text. setCellRenderer must
 * fill the map before painting. getTableCellRendererComponent looks up the row and forwards every
 * argument to that row's renderer.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.thinkscript.gui.JSpinnerCellRendererWrapper;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class StudyPropertiesTableCellRenderer extends DefaultTableCellRenderer {
    private final Map<Integer, TableCellRenderer> renderers = new HashMap<>();

    @Override
    public void updateUI() {
        super.updateUI();
        if (renderers == null)
            // This method may be called from super constructor, at the time when object attributes have not been initialized.
            return;
        // On a look-and-feel change, the spinner held by a spinner wrapper is refreshed
        // explicitly, while other delegates are left as they are.
        for (TableCellRenderer renderer : renderers.values()) {
            if (renderer instanceof JSpinnerCellRendererWrapper)
                SwingUtilities.updateComponentTreeUI(((JSpinnerCellRendererWrapper) renderer).getSpinner());
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final TableCellRenderer renderer = getRendererForRow(row);
        // A row with no registered renderer yields null here, and with assertions off the next
        // line throws NullPointerException.
        assert renderer != null;
        return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    public TableCellRenderer getRendererForRow(int cellRow) {
        return renderers.get(cellRow);
    }

    public void setCellRenderer(TableCellRenderer renderer, int row) {
        renderers.put(row, renderer);
    }
}
