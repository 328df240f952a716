/*
 * Turns on the high/low bubble with fitting and takes the current high and low from the
 * close-based bubble keys, which suits a line that has only close values.
 */
package com.fenvetro.toschart.fundamentals;

import com.fenvetro.toschart.bubbles.api.BubbleKey;
import com.fenvetro.toschart.bubbles.api.BubblesMixinSettings;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public class FundamentalsChartBubblesSettings implements BubblesMixinSettings {

    @Override
    public boolean showHighLowBubble() {
        return true;
    }

    @Override
    public boolean fitBubbles() {
        return true;
    }

    @Override
    public ItemObjectKey<Double> getCurrentHighKey() {
        return BubbleKey.HIGH_CLOSE.getKey();
    }

    @Override
    public ItemObjectKey<Double> getCurrentLowKey() {
        return BubbleKey.LOW_CLOSE.getKey();
    }

}
