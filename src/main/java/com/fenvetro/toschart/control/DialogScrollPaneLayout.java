package com.fenvetro.toschart.control;

import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneLayout;

/**
 * ScrollPaneLayout implementation which adjusts the preferred width of the scroll pane if needed.
 * This is done so that vertical scroll bar do not cover the main component,
 * but occupy its own place in scroll pane.
 */
public class DialogScrollPaneLayout extends ScrollPaneLayout {
    private static final float TOS_VIEWPORT_INSET = 0.1f;
    private final int viewportInset; // offset of viewport in pixels

    public DialogScrollPaneLayout(FontSizeConverter converter) {
        // The inset is converted to pixels once, at construction.
        viewportInset = converter.convertFontSizeToPixels(TOS_VIEWPORT_INSET);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Dimension size = super.preferredLayoutSize(parent);
        // The parent must be a JScrollPane, or the cast throws.
        JScrollPane scrollPane = (JScrollPane) parent;
        // Should add size of scroll bar and the inset (the inset is needed to avoid the situation,
        // when the horizontal scroll bar shows up after the vertical one).
        size.width += scrollPane.getVerticalScrollBar().getPreferredSize().width + viewportInset;
        return size;
    }
}
