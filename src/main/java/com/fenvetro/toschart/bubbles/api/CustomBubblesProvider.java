/*
 * Supplies any extra bubbles to show for one indicator at one chart item.
 */
package com.fenvetro.toschart.bubbles.api;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;

import java.util.List;

public interface CustomBubblesProvider<I extends IndicatorModel, C> {
    List<BubbleInfo<C>> getCustomBubbles(I indicatorModel, ChartItem item);
}
