/*
 * Holds the keys of two bubble-info lists, one for up and one for down, with no other state.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.bubbles.api.BubbleInfo;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

import java.util.List;

public class ThinkscriptBubbleModel {

    private final ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>> upSeqKey;
    private final ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>> downSeqKey;

    public ThinkscriptBubbleModel(ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>> upSeqKey,
        ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>> downSeqKey) {
        this.upSeqKey = upSeqKey;
        this.downSeqKey = downSeqKey;
    }

    public ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>> getUpSeqKey() {
        return upSeqKey;
    }

    public ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>> getDownSeqKey() {
        return downSeqKey;
    }

    /**
     * Each key is passed to the ItemObjectKey constructor, so the copy holds its own key objects
     * rather than sharing the source's.
     */
    public ThinkscriptBubbleModel copy() {
        return new ThinkscriptBubbleModel(new ItemObjectKey<>(getUpSeqKey()), new ItemObjectKey<>(getDownSeqKey()));
    }
}
