/*
 * Read-side contract for everything produced by running studies and strategies on a chart. This
 * covers data holders keyed by DoubleKey, cloud, HLOC and price colors, bubbles, labels, vertical
 * lines keyed by bar index, last-price bubbles, hiding flags and the HLOC style. Implementations
 * also receive a subscription key through setSubscriptionKey.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.data.PlainIDataHolder;
import com.fenvetro.toschart.bubbles.api.BubbleInfo;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.thinkscript.model.ChartLabelModel;
import com.fenvetro.toschart.thinkscript.model.ChartVerticalLineModel;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;

/**
 * Provides all data that should be captured from running studies and strategies.
 */
public interface ScriptData {
    Map<DoubleKey, PlainIDataHolder> getDataHolders();

    Map<CommonObjectKey<PaletteBasedColor>, PaletteBasedColor> getCloudColors();

    Map<ItemObjectKey<PaletteBasedColor>, PaletteBasedColor> getHlocsColors();

    /**
     * Returns nothing, so results come back through the two caller-supplied maps of upper and
     * lower bubbles, keyed by Integer.
     */
    void fetchBubbles(Map<Integer, List<BubbleInfo<PaletteBasedColor>>> upperBubbles, Map<Integer, List<BubbleInfo<PaletteBasedColor>>> lowerBubbles);

    List<ChartLabelModel> getLabels();

    SortedMap<Integer, ChartVerticalLineModel> getVerticalLines();

    List<LastPriceBubbleModel> getLastPriceBubbles(int index);

    /**
     * Returns a boxed Boolean, so null is a possible result and must be checked before unboxing.
     */
    Boolean isHidden(CommonObjectKey<Boolean> dataKey);

    ChartHlocStyle getHlocStyle();

    boolean isPricePlotHidden();

    NavigableMap<Integer, PaletteBasedColor> getPriceColors();

    void setSubscriptionKey(RegularSubscriptionKey subscriptionKey);
}
