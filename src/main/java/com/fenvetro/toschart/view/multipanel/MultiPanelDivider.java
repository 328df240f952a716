/*
 * A thin horizontal splitter that paints itself by copying the shared striped image from a
 * MultiPanelDividerBuffer, re-rendering that image first if its width has changed.
 */
package com.fenvetro.toschart.view.multipanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Represents a splitter between chart subgraphs.
 */
class MultiPanelDivider extends JComponent {

    /**
     * This value is also the buffer's image height and the height the layout gives each divider,
     * since dividers carry zero weight.
     */
    public static final int SPLITTER_HEIGHT = 7;

    private final MultiPanelDividerBuffer buffer;

    MultiPanelDivider(MultiPanelDividerBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Painting works on a copy of the graphics so the buffer's drawing does not change the
        // caller's context state; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        super.paintComponent(g2);
        buffer.resize(getWidth(), g2);
        buffer.paint(g2);
        g2.dispose();
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(1, SPLITTER_HEIGHT);
    }
}
