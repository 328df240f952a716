/*
 * Supplies the switches and current high and low item keys that the bubble mixin reads.
 */
package com.fenvetro.toschart.bubbles.api;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public interface BubblesMixinSettings {
    boolean showHighLowBubble();

    boolean fitBubbles();

    ItemObjectKey<Double> getCurrentHighKey();

    ItemObjectKey<Double> getCurrentLowKey();
}
