/*
 * Lays out form rows in a three-column GridBagLayout: a right-aligned label, a cell holding the
 * editor plus an optional shortcut checkbox and help button, and a stretching filler. Every addRow
 * overload ends in the four-argument JComponent one, which reuses a single GridBagConstraints and
 * advances its gridy, so rows stack in call order. Glue kept below the last row takes spare height
 * and pushes the rows to the top.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows label & child component vertically, with left alignment.
 */

public class VerticalFlowPanel extends JPanel {

    private static final long serialVersionUID = -2116802264344845499L;

    /**
     * Number of grid columns in a row: label, right cell and filler; the bottom spring spans all
     * of them.
     */
    private static final int ROW_LENGTH = 3;

    /**
     * Gaps are in font-size units and turned into pixels by the converter, so they scale with the
     * font.
     */
    private static final float GAP_BETWEEN_COLUMNS = 1f;
    private static final float GAP_BETWEEN_COMPONENTS = 0.5f;

    /**
     * Reused and changed by every addRow; its gridy points at the row the next call will fill.
     */
    private final GridBagConstraints gbc;
    private final Component bottomSpring;
    private final FontSizeConverter fontSizeConverter;

    private boolean needBottomSpring = true;

    public VerticalFlowPanel(FontSizeConverter fontSizeConverter) {
        super(new GridBagLayout());
        this.bottomSpring = Box.createGlue();
        this.fontSizeConverter = fontSizeConverter;
        this.gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagConstraints gbc = this.gbc;
        gbc.gridy = 0;
        gbc.gridx = 0;
    }

    public Row addRow(JComponent left, JComponent right, ShortcutCheckbox shortCut) {
        return addRow(left, right, shortCut, null);
    }

    public Row addRow(JComponent left, JComponent right, ShortcutCheckbox shortCut, JButton helpButton) {
        // A disabled pair adds nothing and yields an empty Row whose setVisible does nothing.
        if (DisabledSettings.isDisabled(left, right))
            return new Row();
        boolean hasLeftComponent = left != null;
        if (!hasLeftComponent)
            left = (JComponent) Box.createHorizontalGlue();
        // The spring occupies the slot this row takes, so it is removed and re-added one row
        // lower: row one fills gridy 0 and puts the spring at 1, row two fills 1 and moves it to
        // 2.
        remove(bottomSpring);
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.insets.left = 10;
        gbc.insets.top = 10;
        if (hasLeftComponent) {
            // The BorderLayout wrapper is stretched to the column width by the horizontal fill, so
            // the label sits against the right cell.
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(left, BorderLayout.EAST);
            add(panel, gbc);
        } else {
            add(left, gbc);
        }
        gbc.gridx++;
        gbc.insets.left = fontSizeConverter.convertFontSizeToPixels(GAP_BETWEEN_COLUMNS);
        JComponent fullRight = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fullRight.add(right);
        int gap = fontSizeConverter.convertFontSizeToPixels(GAP_BETWEEN_COMPONENTS);
        if (shortCut != null) {
            fullRight.add(Box.createHorizontalStrut(gap));
            fullRight.add(shortCut);
        }
        if (helpButton != null) {
            fullRight.add(Box.createHorizontalStrut(gap));
            fullRight.add(helpButton);
        }
        add(fullRight, gbc);
        gbc.gridx++;
        // Only this column's cell in the row has horizontal weight, so spare width goes here
        // rather than to the label and editor cells.
        gbc.weightx = 1;
        Component horizontalGlue = Box.createHorizontalGlue();
        add(horizontalGlue, gbc);
        gbc.gridy++;
        if (needBottomSpring) {
            gbc.gridwidth = ROW_LENGTH;
            gbc.gridx = 0;
            gbc.weighty = 1;
            gbc.weightx = 1;
            add(bottomSpring, gbc);
        }
        // Without a left component the glue stands in its place, so setVisible on the Row still
        // covers three cells.
        return new Row(left, fullRight, horizontalGlue);
    }

    public Row addRow(JComponent left, JComponent right) {
        return addRow(left, right, null);
    }

    public Row addRow(String labelText, JComponent right) {
        return addRow(labelText, right, null, null);
    }

    public Row addRow(String labelText, JComponent right, ShortcutCheckbox shortCut) {
        return addRow(new JLabel(labelText), right, shortCut, null);
    }

    public Row addRow(String labelText, JComponent right, ShortcutCheckbox shortCut, JButton helpButton) {
        return addRow(new JLabel(labelText), right, shortCut, helpButton);
    }

    /**
     * Adds a vertical gap with the height {@code height} pixels to the panel.
     */
    public void addVerticalGap(int height) {
        // The row also gets the 10-pixel top inset, so the total gap is height plus 10.
        addRow("", new VerticalGap(height));
    }

    public static class Row {
        private final Component[] components;

        private Row(Component... components) {
            this.components = components;
        }

        public void setVisible(boolean visible) {
            for (Component component : components) {
                if (component != null)
                    component.setVisible(visible);
            }
        }
    }

    /**
     * Fixed at 1 by height pixels for minimum, preferred and maximum size, so layouts neither grow
     * nor shrink it.
     */
    private static class VerticalGap extends JComponent {
        private VerticalGap(int height) {
            Dimension dim = new Dimension(1, height);
            setMinimumSize(dim);
            setMaximumSize(dim);
            setPreferredSize(dim);
        }
    }
}
