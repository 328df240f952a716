/*
 * Lays out four components in one, two or four columns, depending on the panel's own width, and
 * rebuilds the grid only when the column count changes. A component listener reacts to each resize
 * and converts a font-relative minimum column width to pixels. From that it picks a ColumnsState;
 * when the state differs from the last one, it clears the panel and re-adds the components with
 * GridBagLayout, using zero-size filler panels as weighted side and inter-column gaps. The layout
 * helpers share one mutable GridBagConstraints whose gridx and gridy they advance, so the order of
 * the calls fixes each component's cell.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * @see GridBagLayout
 */
class SplitPanel extends JPanel {
    // must be font dependent so minimum size of column would change when bigger font size is applied
    private static final int MIN_WIDTH_FOND_DEPEND_SIZE = 18;
    /**
     * Weights are shares of extra width. In the four-column layout they sum to 0.025 + 4 × 0.2 + 3
     * × 0.05 + 0.025 = 1.0, and in the two-column one to 0.025 + 2 × 0.45 + 0.05 + 0.025 = 1.0.
     * Each single-column row uses 0.025 + 0.9 + 0.025.
     */
    private static final double GAP_BETWEEN_COLUMN_WEIGHT = 0.05;
    private static final double SIDE_GAP_WEIGHT = 0.025;
    private static final int TWO_COLUMNS = 2;
    private static final int FOUR_COLUMNS = 4;
    private static final float TOP_GAP = 0.6f;
    private static final double QUARTER_SIZE_COLUMN_WEIGHT = 0.2;
    private static final double HALF_SIZE_COLUMN_WEIGHT = 0.45;
    private static final double ONE_COLUMN_WEIGHT = 0.9;
    /**
     * Shared preferred size of every gap filler, so a gap's width comes from its weight and not
     * from any content.
     */
    private static final Dimension DIMENSION = new Dimension(0, 0);

    /**
     * Kept in the given order, which decides placement: in every layout the reading order across
     * rows is first, second, third, fourth.
     */
    private final JComponent first, second, third, fourth;

    /**
     * Expects exactly four components. The listener is registered here, and nothing is added to
     * the panel until the first resize event triggers a layout.
     */
    SplitPanel(FontSizeConverter fontSizeConverter, JComponent ... components) {
        assert components.length == 4;

        first = components[0];
        second = components[1];
        third = components[2];
        fourth = components[3];
        addComponentListener(new Adapter(fontSizeConverter));
    }

    private class Adapter extends ComponentAdapter {
        private final FontSizeConverter fontSizeConverter;
        /**
         * Last applied layout. It starts null, so the first resize always differs from it and
         * builds the layout.
         */
        private ColumnsState state;

        Adapter(FontSizeConverter fontSizeConverter) {
            this.fontSizeConverter = fontSizeConverter;
        }

        @Override
        public void componentResized(ComponentEvent e) {
            updateContentAlignment(getWidth());
        }

        /**
         * Checks width of a component and update state
         *
         * @param width component width
         */
        private void updateContentAlignment(int width) {
            // The thresholds are multiples of this pixel width. If the converter turns 18 into 20
            // px, a width of 100 gives FOUR (100 > 80), 60 gives TWO (60 > 40), and 40 or less
            // gives ONE.
            int minColumnWidth = fontSizeConverter.convertFontSizeToPixels(MIN_WIDTH_FOND_DEPEND_SIZE);
            ColumnsState newState;
            if (width > FOUR_COLUMNS * minColumnWidth) {
                newState = ColumnsState.FOUR;
            } else if (width <= FOUR_COLUMNS * minColumnWidth && width > TWO_COLUMNS * minColumnWidth) {
                newState = ColumnsState.TWO;
            } else {
                newState = ColumnsState.ONE;
            }
            // Skipping an unchanged state avoids tearing down and re-adding the components on
            // every resize event that keeps the same column count.
            if (newState == state) {
                return;
            }
            state = newState;
            applyLayout();
        }

        /**
         * Attaches two JComponents vertically and returns constructed JPanel
         *
         * @param top    top component
         * @param bottom bottom component
         * @return joined components in JPanel
         */
        private JPanel joinVertically(JComponent top, JComponent bottom) {
            // Used by the two-column layout so first sits above third and second above fourth,
            // which keeps the same reading order as the other layouts.
            JPanel left = new JPanel(new GridBagLayout());
            GridBagConstraints lc = createGridBagConstraints();
            left.add(top, lc);
            lc.gridy++;
            left.add(bottom, lc);
            return left;
        }

        /**
         * Fresh constraints start at cell (0, 0). HORIZONTAL fill stretches each component to its
         * column's width, and FIRST_LINE_START pins it to the top-left of its cell.
         */
        private GridBagConstraints createGridBagConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            return gbc;
        }

        /**
         * Applies current layout (1,2,4 columns) based on state.
         */
        private void applyLayout() {
            // Old children must be removed first, because every layout re-adds the same components
            // at new cells.
            SplitPanel.this.removeAll();
            SplitPanel.this.setLayout(new GridBagLayout());
            // The top border scales with font size through the converter, like the column
            // thresholds do.
            int gap = fontSizeConverter.convertFontSizeToPixels(TOP_GAP);
            SplitPanel.this.setBorder(BorderFactory.createEmptyBorder(gap, 0, 0, 0));
            GridBagConstraints gbc = createGridBagConstraints();
            switch (state) {
                case ONE:
                    addRow(gbc, first);
                    addRow(gbc, second);
                    addRow(gbc, third);
                    addRow(gbc, fourth);
                    break;
                case TWO:
                    JPanel left = joinVertically(first, third);
                    JPanel right = joinVertically(second, fourth);
                    addGap(gbc, SIDE_GAP_WEIGHT);
                    addColumn(gbc, left, HALF_SIZE_COLUMN_WEIGHT);
                    addGap(gbc, GAP_BETWEEN_COLUMN_WEIGHT);
                    addColumn(gbc, right, HALF_SIZE_COLUMN_WEIGHT);
                    addGap(gbc, SIDE_GAP_WEIGHT);
                    break;
                case FOUR:
                    addGap(gbc, SIDE_GAP_WEIGHT);
                    addColumn(gbc, first, QUARTER_SIZE_COLUMN_WEIGHT);
                    addGap(gbc, GAP_BETWEEN_COLUMN_WEIGHT);
                    addColumn(gbc, second, QUARTER_SIZE_COLUMN_WEIGHT);
                    addGap(gbc, GAP_BETWEEN_COLUMN_WEIGHT);
                    addColumn(gbc, third, QUARTER_SIZE_COLUMN_WEIGHT);
                    addGap(gbc, GAP_BETWEEN_COLUMN_WEIGHT);
                    addColumn(gbc, fourth, QUARTER_SIZE_COLUMN_WEIGHT);
                    addGap(gbc, SIDE_GAP_WEIGHT);
                    break;
                default:
                    throw new IllegalStateException("State may be ONE, TWO or FOUR");
            }
            // revalidate makes Swing lay out the new children, and repaint redraws the area the
            // old arrangement covered.
            SplitPanel.this.revalidate();
            SplitPanel.this.repaint();
        }

        /**
         * Resets gridx to 0 for a new row and advances gridy afterwards, placing a gap, a
         * 0.9-weight column and a gap in each row. Four calls therefore stack the components
         * vertically.
         */
        private void addRow(GridBagConstraints gbc, JComponent first) {
            gbc.gridx = 0;
            addGap(gbc, SIDE_GAP_WEIGHT);
            addColumn(gbc, first, ONE_COLUMN_WEIGHT);
            addGap(gbc, SIDE_GAP_WEIGHT);
            gbc.gridy++;
        }

        /**
         * Adds a gap to the {@link SplitPanel} using {@code gbc}
         *
         * @param gbc      constraints to use
         * @param weightx  width weight of the gap
         */
        private void addGap(GridBagConstraints gbc, double weightx) {
            gbc.weightx = weightx;
            JPanel comp = new JPanel() {
                @Override
                public Dimension getPreferredSize() {
                    return DIMENSION;
                }
            };
            // Here add resolves to the enclosing SplitPanel, since the adapter has no add method.
            // gridx then moves on, so the next helper call lands in the next cell.
            add(comp, gbc);
            gbc.gridx++;
        }

        /**
         * Adds a column to the {@link SplitPanel}
         *
         * @param gbc    constraints to use
         * @param column component to add
         * @param weigth width weight of the column
         */
        private void addColumn(GridBagConstraints gbc, JComponent column, double weigth) {
            gbc.weightx = weigth;
            add(column, gbc);
            gbc.gridx++;
        }
    }

    private enum ColumnsState {
        ONE, TWO, FOUR
    }
}
