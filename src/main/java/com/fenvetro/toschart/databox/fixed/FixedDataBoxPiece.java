/*
 * A titled group of data-box items that forwards each crosshair update to all its items in list
 * order; the constants are priorities that place pieces relative to the base piece.
 */
package com.fenvetro.toschart.databox.fixed;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.DataBoxViewListener;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FixedDataBoxPiece<L> implements DataBoxViewListener<L> {
    public static final int DATE_PIECE_PRIORITY = 1;
    public static final int Y_PIECE_PRIORITY = 100;
    public static final int BASE_PIECE_PRIORITY = 200;
    public static final int LIKEFOLIO_PIECE_PRIORITY = 250;
    public static final int STUDY_PIECE_PRIORITY = 300;

    private final List<FixedDataBoxItem<L>> items;
    private final FixedDataBoxTitle title;

    public FixedDataBoxPiece(FixedDataBoxTitle title, List<FixedDataBoxItem<L>> items) {
        this.title = title;
        // Copied so later changes to the caller's list don't alter this piece, and wrapped so
        // getItems can't modify it.
        this.items = Collections.unmodifiableList(new ArrayList<FixedDataBoxItem<L>>(items));
    }

    public List<FixedDataBoxItem<L>> getItems() {
        return items;
    }

    public FixedDataBoxTitle getTitle() {
        return title;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        for (FixedDataBoxItem<L> item : items) {
            item.update(chartItem, mousePoint, laf);
        }
    }
}
