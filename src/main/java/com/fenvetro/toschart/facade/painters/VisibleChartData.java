package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

/**
 * Contains info about visible part of the chart data.
 */
public interface VisibleChartData extends Subscribable<VisibleChartData.Event>, CommonChartData {
    /**
     * ZOOM_CHANGED_MANUALLY lets listeners tell user zooming or scrolling apart from automatic
     * changes. size() counts padding items while getVisibleItems() does not, so the two counts can
     * differ.
     */
    enum Event {
        /**
         * Notified when visible part of chart data changes
         * not because of manual zooming or scrolling.
         */
        ZOOM_CHANGED,

        /**
         * Notified when visible part of chart data changes
         * after manual zooming or scrolling.
         */
        ZOOM_CHANGED_MANUALLY
    }

    /**
     * @return all visible items under current zoom and scroll.
     * Should not include padding items.
     */
    ReadOnlyList<ChartItem> getVisibleItems();

    /**
     * @return number of all visible items under current zoom and scroll
     * including left and/or right padding items if exists
     */
    int size();

    /**
     * @param index index on x axis
     * @return visible index
     */
    double convertToVisibleIndex(double index);
}
