/*
 * Collects label/component rows and, when build() is called, lays them out in order in a
 * two-column grid-bag panel. A labelled row puts its label in column 0 and its component in column
 * 1, and both get a preferred width of COMPONENT_PREFERRED_WIDTH font units converted to pixels. A
 * row with only a component spans both columns and stretches horizontally. The spacing between
 * rows is one font unit, converted to pixels at build time.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.util.Pair;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class TimeFrameTwoColumnsLayoutBuilder {
    /**
     * Expressed in font-size units and converted to pixels in addRow, so the row width scales with
     * the font size.
     */
    private static final float COMPONENT_PREFERRED_WIDTH = 10.9f;

    private final List<Pair<JLabel, JComponent>> rows = new ArrayList<>();
    private final FontSizeConverterOwner converterOwner;

    public TimeFrameTwoColumnsLayoutBuilder(FontSizeConverterOwner converterOwner) {
        this.converterOwner = converterOwner;
    }

    /**
     * The same constraints object is reused for the component, so it keeps gridy, weightx 1, the
     * top gap and the EAST anchor; only the column, right inset and fill change.
     */
    private static void buildRow(JPanel container, JLabel label, JComponent component, int rowNumber, int inset) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = rowNumber;
        if (rowNumber != 0) {
            gbc.insets.top = inset; //gap above every row but the first
        }
        gbc.insets.right = inset;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.weightx = 1;
        container.add(label, gbc);

        // Right inset goes back to 0 so the gap appears only between the label and its component.
        gbc.insets.right = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.NONE;
        container.add(component, gbc);
    }

    private static void buildRow(JPanel container, JComponent component, int rowNumber, int inset) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = rowNumber;
        if (rowNumber != 0) {
            gbc.insets.top = inset; //gap above every row but the first
        }
        gbc.gridx = 0;
        // Spans both columns and fills horizontally, so an unlabelled component stretches to the
        // full row width.
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        container.add(component, gbc);
    }

    public void addRow(String label, JComponent component) {
        addRow(new JLabel(label, JLabel.RIGHT), component);
    }

    public void addRow(JLabel label, JComponent component) {
        // Label and component get the same converted width, while each keeps its own preferred
        // height.
        int componentWidth = converterOwner.getFontSizeConverter().convertFontSizeToPixels(COMPONENT_PREFERRED_WIDTH);
        component.setPreferredSize(new Dimension(componentWidth, component.getPreferredSize().height));
        label.setPreferredSize(new Dimension(componentWidth, label.getPreferredSize().height));
        rows.add(new Pair<>(label, component));
    }

    public void addRow(JComponent component) {
        // A null label marks a full-width row in build().
        rows.add(new Pair<>(null, component));
    }

    public JPanel build() {
        JPanel container = new JPanel(new EnhancedGridBagLayout());
        // One font unit of spacing; for example, if the converter maps 1.0 to 12 pixels, every row
        // after the first sits 12 pixels below the row above it.
        final int inset = converterOwner.getFontSizeConverter().convertFontSizeToPixels(1.0f);
        int rowNumber = 0;
        // Rows are placed in insertion order, and the loop counter becomes each row's gridy.
        for (Pair<JLabel, JComponent> row : rows) {
            if (row.getFirst() != null) {
                buildRow(container, row.getFirst(), row.getSecond(), rowNumber, inset);
            } else {
                buildRow(container, row.getSecond(), rowNumber, inset);
            }
            rowNumber++;
        }
        return container;
    }
}
