/*
 * Names the bubble kinds; each constant owns its own Double-typed item key.
 */
package com.fenvetro.toschart.bubbles.api;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public enum BubbleKey {
    LOW,
    HIGH,
    LOW_CLOSE,
    HIGH_CLOSE,
    LOW_NO_WICKS,
    HIGH_NO_WICKS;

    /**
     * Created once per constant, so each constant's key is a separate instance.
     */
    private final ItemObjectKey<Double> key = new ItemObjectKey<>(Double.class);

    public ItemObjectKey<Double> getKey() { return key; }


}
