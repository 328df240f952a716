/*
 * Storage keys for charted videos. Each constant owns one ItemObjectKey typed to ChartedVideo.
 */
package com.fenvetro.toschart.corporateactions.api;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public enum VideoKey {
    CNBC;

    private final ItemObjectKey<ChartedVideo> key = new ItemObjectKey<>(ChartedVideo.class);

    public ItemObjectKey<ChartedVideo> getKey() {
        return key;
    }
}
