package com.fenvetro.toschart.databox.floating;

import com.fenvetro.toschart.databox.DataBoxViewListener;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;

/**
 * Creates DataBox component and calculates it's bounds.
 * Is used by {@link FloatingDataBoxPainter} to provide logic for data box rows
 * extracted from {@link FloatingDataBoxProvider}'s.
 *
 */
public interface FloatingDataBoxCreator<L, C extends JComponent & DataBoxViewListener<L>> {
    /**
     * Receives the combined rows of all providers. The returned component is created once per
     * painter and reused for every paint.
     */
    C createPanel(List<Prioritized<FloatingDataBoxRow<L>>> rows);

    /**
     * parentSize is the chart size and size is the panel's preferred size. The result is where the
     * panel is painted.
     */
    Rectangle calculateBounds(Dimension parentSize, Dimension size, CrosshairPoint point);
}
