/*
 * Gathers the bubbles an indicator shows at one chart item. Each bubble model in the indicator's
 * UI settings is mapped to a key by the instance's key function, and the item's value for that key
 * is read. Missing values are skipped, and the remaining lists are joined in bubble model order.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.bubbles.api.BubbleInfo;
import com.fenvetro.toschart.bubbles.api.CustomBubblesProvider;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptBubbleModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ThinkscriptCustomBubblesProvider implements
	CustomBubblesProvider<ThinkscriptIndicatorModel, PaletteBasedColor> {

    /**
     * The constructor is private, so these two shared instances are the only ones; they differ
     * only in reading each bubble model's up or down key.
     */
    public static final ThinkscriptCustomBubblesProvider UP_BUBBLES =
	new ThinkscriptCustomBubblesProvider(ThinkscriptBubbleModel::getUpSeqKey);
    public static final ThinkscriptCustomBubblesProvider DOWN_BUBBLES =
	new ThinkscriptCustomBubblesProvider(ThinkscriptBubbleModel::getDownSeqKey);

    private final Function<ThinkscriptBubbleModel, ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>>> keyProvider;

    private ThinkscriptCustomBubblesProvider(Function<ThinkscriptBubbleModel,
	    ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>>> keyProvider) {
	this.keyProvider = keyProvider;
    }

    @Override
    public List<BubbleInfo<PaletteBasedColor>> getCustomBubbles(ThinkscriptIndicatorModel indicatorModel, ChartItem chartItem) {
	ThinkscriptIndicatorUISettings uiSettings = indicatorModel.getUiSettings();
	// A bubble model with no value at this item adds nothing, so the result is an empty list when
	// no model has data there.
	return uiSettings.getBubbleModels().stream().map(keyProvider).map(chartItem::getValue)
		.filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toList());
    }
}
