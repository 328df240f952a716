package com.fenvetro.toschart.markinglines.api;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;

/**
 * Enum that holds {@link ItemObjectKey}s related to new day lines, new year lines
 * and option expirations lines support.
 */
public enum MarkingKey {
    DAY_END,
    YEAR_END,
    THIRD_FRIDAY;

    /**
     * Each constant has its own key instance, so the three line kinds are stored and read
     * separately.
     */
    ItemObjectKey<String> key = new ItemObjectKey<>(String.class);

    public ItemObjectKey<String> getKey() {
        return key;
    }
}
