/*
 * Creates the default floating panel and works out where to place it next to the crosshair. The
 * box goes to the right of the crosshair when there is no room for it on the left, and to the left
 * otherwise. Vertically it sits at one fifth of the spare parent height, and its height is clipped
 * to the parent.
 */
package com.fenvetro.toschart.databox.floating;

import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.model.DataBoxLafOwner;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

/**
 * Default implementation of {@link FloatingDataBoxCreator} that creates a {@link DefaultFloatingDataBoxComponent}.
 *
 */
public class DefaultFloatingDataBoxCreator<L extends DataBoxLafOwner> implements FloatingDataBoxCreator<L, DefaultFloatingDataBoxComponent<L>> {
    private static final Rectangle HIDDEN_BOUNDS = new Rectangle();
    private static final int DATA_BOX_OFFSET = 5;

    @Override
    public Rectangle calculateBounds(Dimension parentSize, Dimension size, CrosshairPoint point) {
        // Heights of 2 pixels or less return an empty shared rectangle instead of placing the box.
        if (size.height <= 2) {
            return HIDDEN_BOUNDS;
        }

        int x = point.getX();
        // For example, with a width of 120 and a crosshair x of 100, 125 > 100 puts the box at
        // 105; with a crosshair x of 300, it goes to 300-120-5 = 175.
        if (size.width + DATA_BOX_OFFSET > x) {
            x += DATA_BOX_OFFSET;
        } else {
            x = x - size.width - DATA_BOX_OFFSET;
        }

        int parentHeight = (int) parentSize.getHeight();
        // The offset constant also acts as the divisor here: with a parent height of 400 and a box
        // height of 100, y = 300/5 = 60. A box taller than the parent gets 0.
        int y = Math.max((parentHeight - size.height) / DATA_BOX_OFFSET, 0);

        return new Rectangle(x, y, size.width, Math.min(size.height, parentHeight));
    }

    @Override
    public DefaultFloatingDataBoxComponent<L> createPanel(List<Prioritized<FloatingDataBoxRow<L>>> rows) {
        return new DefaultFloatingDataBoxComponent<>(rows);
    }
}
