/*
 * Builds a read-only two-row table with one column per custom colour: row 0 shows the colour's
 * index and row 1 shows a swatch taken from the look and feel.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.widgets.icons.ColorIcon;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class CustomColorsTable extends JTable{
    public static JTable getInstance(Color color, ThinkScriptLaf lookAndFeel){
        CustomColorsTable instance = new CustomColorsTable(lookAndFeel);
        // The given colour becomes the text colour of the cells.
        instance.setForeground(color);
        return instance;
    }

    private CustomColorsTable(ThinkScriptLaf lookAndFeel){
        super(new DefaultTableModel(2, CustomColor.getAllColors().length));
        for (CustomColor c : CustomColor.getAllColors()) {
            // Each colour's index is used as its column, so indices must lie between 0 and the
            // number of colours minus one.
            int i = c.getIndex();
            getModel().setValueAt(i, 0, i);
            getModel().setValueAt(new ColorIcon(lookAndFeel.getCustomColor(i), ""), 1, i);
        }
        setDefaultRenderer(Object.class, new TheTableCellRenderer());
        // Disabled so the table only displays the palette.
        setEnabled(false);
    }

    private static class TheTableCellRenderer extends DefaultTableCellRenderer {
        {
            setHorizontalAlignment(CENTER);
        }

        /**
         * Icons render without text, so the swatch row shows only the colour; other values show
         * their string, or nothing for null.
         */
        protected void setValue(Object value){
            if (value instanceof  JLabel) {
                setText(((JLabel)value).getText());
                setIcon(((JLabel)value).getIcon());
            } else if (value instanceof Icon){
                setText("");
                setIcon((Icon)value);
            } else {
                setText((value == null)? "" : value.toString());
                setIcon(null);
            }
        }
    }
}
