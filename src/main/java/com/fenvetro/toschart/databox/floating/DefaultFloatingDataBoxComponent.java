package com.fenvetro.toschart.databox.floating;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.DataBoxViewListener;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;

/**
 * Panel that lays out floating data box rows in a two-column GridBagLayout, sorted by priority,
 * with a hidden "..." label in the last grid row. When it is given bounds, setBounds first hides
 * every row from the first one that does not fit the offered height. It shows the dots when
 * anything is cut off and hides the whole panel if no non-empty row fits. It then takes its own
 * preferred size. update applies the background, foreground, dots color and a bordered, padded
 * outline from the data box look-and-feel.
 */
final class DefaultFloatingDataBoxComponent<L extends DataBoxLafOwner> extends JPanel implements DataBoxViewListener<L> {
    private final List<Prioritized<FloatingDataBoxRow<L>>> rows;
    @NonNls
    private final JLabel dots = new JLabel("...");

    public DefaultFloatingDataBoxComponent(List<Prioritized<FloatingDataBoxRow<L>>> rows) {
        super(new GridBagLayout());
        // Sorts the caller's list in place, so the caller sees the new order too; the field then
        // keeps a copy in that same order.
        Collections.sort(rows, Prioritized.COMPARATOR);
        this.rows = new ArrayList<>(rows);
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        for (Prioritized<FloatingDataBoxRow<L>> prioritizedRow : rows) {
            FloatingDataBoxRow<L> row = prioritizedRow.getValue();
            JComponent name = row.getNameComponent();
            JComponent value = row.getValueComponent();
            // A row without a value component lets its name span both columns.
            gbc.gridwidth = value == null ? 2 : 1;
            // Leaves a 4-pixel gap between the name and value columns; the value column gets none.
            gbc.insets.right = 4;
            name.setOpaque(false);
            add(name, gbc);
            gbc.gridx++;
            gbc.insets.right = 0;
            if (value != null) {
                value.setAlignmentX(LEFT_ALIGNMENT);
                value.setOpaque(false);
                add(value, gbc);
            }
            gbc.gridy++;
            gbc.gridx = 0;
        }
        // The dots take the grid row after the last data row, at column 0, and keep the gridwidth
        // left over from the last row.
        add(dots, gbc);
        dots.setVisible(false);
    }

    @Override
    public void paint(Graphics g) {
        // The painter draws this panel by direct paint calls, so the panel checks the visibility
        // flag itself; setBounds may have cleared that flag when nothing fits.
        if (!isVisible()) {
            return;
        }
        super.paint(g);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D graphics = (Graphics2D) g;
        graphics.setColor(getBackground());
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // A zero or negative height skips the row fitting, so the row visibility from the previous
        // call stays as it was.
        if (height > 0) {
            updateRowsVisibility(height);
        }
        Dimension preferredSize = getPreferredSize();
        // The requested size is ignored in favor of the preferred size, which is measured after
        // rows were hidden above, so the panel shrinks to the rows that remain.
        super.setBounds(x, y, preferredSize.width, preferredSize.height);
    }

    private void updateRowsVisibility(int availableHeight) {
        Insets insets = getInsets();
        int verticalInsets = insets.top + insets.bottom;
        availableHeight -= verticalInsets;

        // Compares the content height of all currently visible rows, without insets, against the
        // offered height, also without insets.
        double prefferedHeight = getPreferredSize().getHeight() - verticalInsets;
        boolean allRowsFit = prefferedHeight <= availableHeight;
        dots.setVisible(!allRowsFit);

        // The dots' height is reserved before any row is counted. For example, with 50 pixels
        // free, 15 for the dots and 20-pixel rows: 15+20=35 fits, 55 does not, so every row from
        // index 1 on is hidden.
        int totalRowsHeight = dots.isVisible() ? dots.getPreferredSize().height : 0;

        int rowIndex = 0;
        int rowsFit = 0;

        for (Prioritized<FloatingDataBoxRow<L>> prioritizedRow : rows) {
            FloatingDataBoxRow<L> row = prioritizedRow.getValue();
            JComponent nameComponent = row.getNameComponent();
            JComponent valueComponent = row.getValueComponent();
            int nameHeight = getComponentHeight(nameComponent);
            int valueHeight = getComponentHeight(valueComponent);
            int rowHeight = Math.max(nameHeight, valueHeight);
            totalRowsHeight += rowHeight;

            // if the row doesn't fit exit the loop
            if (totalRowsHeight > availableHeight) {
                // Stops at the first row that overflows, so later rows are hidden even if they are
                // small enough to fit.
                break;
            }

            ++rowIndex;
            // ignore empty rows
            if (rowHeight != 0) {
                ++rowsFit;
            }
        }

        // Empty rows before the cut still advance rowIndex, so they are kept and not hidden.
        hideRows(rows.subList(rowIndex, rows.size()));
        // The panel hides itself when no row with a height fits, for example when the offered
        // height is less than the dots plus the first row.
        setVisible(rowsFit != 0);
    }

    private void hideRows(List<Prioritized<FloatingDataBoxRow<L>>> rowsToHide) {
        for (Prioritized<FloatingDataBoxRow<L>> prioritizedRow : rowsToHide) {
            FloatingDataBoxRow<L> row = prioritizedRow.getValue();
            hideComponent(row.getNameComponent());
            hideComponent(row.getValueComponent());
        }
    }

    private static void hideComponent(JComponent component) {
        if (component != null) {
            component.setVisible(false);
        }
    }

    private static int getComponentHeight(JComponent component) {
        // Null or already hidden components count as zero height, so rows hidden by a row's own
        // update add nothing to the total.
        return component == null || !component.isVisible()
                ? 0 : component.getPreferredSize().height;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        DataBoxLookAndFeel dataBoxLaf = laf.getDataBoxLookAndFeel();
        setBackground(dataBoxLaf.getFloatingDataBoxBackgroundColor());
        Color foregroundColor = dataBoxLaf.getFloatingDataBoxOhlcValueColor();
        setForeground(foregroundColor);
        dots.setForeground(foregroundColor);

        Color floatingDataBoxBorderColor = dataBoxLaf.getFloatingDataBoxBorderColor();
        Border outsideBorder = BorderFactory.createLineBorder(floatingDataBoxBorderColor);
        // Adds 5 pixels of padding on the left and right inside a one-pixel line border.
        setBorder(BorderFactory.createCompoundBorder(outsideBorder, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
    }
}
