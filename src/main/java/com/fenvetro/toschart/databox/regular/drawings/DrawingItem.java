/*
 * Bare status-string label whose text and colour are set from outside by DrawingPiece before each
 * update.
 */
package com.fenvetro.toschart.databox.regular.drawings;

import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;

import javax.swing.JLabel;

/**
 * {@link StatusStringItem} implementation for drawing modification definition.
 */
class DrawingItem<L extends StatusStringLaf> extends StatusStringItem<JLabel, L> {
    public DrawingItem() {
        super(new JLabel());
    }

    /**
     * The text stays on the label until the next call; DrawingPiece calls this only for labels it
     * makes visible.
     */
    public void setText(String text) {
        getOriginal().setText(text);
    }
}
