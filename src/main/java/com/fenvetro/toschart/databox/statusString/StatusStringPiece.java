/*
 * Abstract group of status string items that receives updates as a whole; the panel lays out each
 * of its items separately but updates only the piece itself.
 */
package com.fenvetro.toschart.databox.statusString;

import com.fenvetro.toschart.databox.DataBoxViewListener;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;

import java.util.Collections;
import java.util.List;

public abstract class StatusStringPiece<L extends StatusStringLaf> implements DataBoxViewListener<L> {
    protected final List<? extends StatusStringItem<?, L>> items;

    protected StatusStringPiece(List<? extends StatusStringItem<?, L>> items) {
        // Wraps the caller's list without copying it, so later changes made through that list
        // still show.
        this.items = Collections.unmodifiableList(items);
    }

    public final List<? extends StatusStringItem<?, L>> getItems() {
        return items;
    }
}
