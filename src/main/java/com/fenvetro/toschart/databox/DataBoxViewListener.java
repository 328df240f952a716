package com.fenvetro.toschart.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;

/**
 * Notified when the data box must show values for an item at a mouse point.
 */
public interface DataBoxViewListener<L> {

    /**
     * @param chartItem item which forms databox
     * @param point point of mouse when update for this indicator was requested
     */
    void update(ChartItem chartItem, CrosshairPoint point, L forView);
}
