/*
 * Answers the bubble layer's display questions by reading the chart context's common style
 * settings and painting state on each call, so nothing is cached and results follow the current
 * settings; the high and low methods choose which item value the bubbles use.
 */
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.bubbles.api.BubbleKey;
import com.fenvetro.toschart.bubbles.api.BubblesMixinSettings;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public class BubblesSettings implements BubblesMixinSettings {
	private final ChartContext context;

	public BubblesSettings(ChartContext context) {
		this.context = context;
	}

	@Override
	public boolean showHighLowBubble() {
		return context.getCommonStyleSettings().isShowBubbles();
	}

	@Override
	public boolean fitBubbles() {
		// Bubbles are fitted only when both study fitting and arrow fitting are on; either flag
		// alone yields false.
		return context.getCommonStyleSettings().isFitStudiesToScreen() &&
			   context.getCommonStyleSettings().isFitArrowsToScreen();
	}

	@Override
	public ItemObjectKey<Double> getCurrentHighKey() {
		// A wickless candle kind takes precedence over the painting type, so a wickless chart uses
		// the no-wicks keys whatever its painting type.
		if (context.isCandleKindWithoutWicks())
			return BubbleKey.HIGH_NO_WICKS.getKey();

		// Line and area charts are keyed on the close value; every other painting type falls
		// through to the plain high and low keys.
		switch (context.getChartPaintingType()) {
			case LINE:
			case AREA:
				return BubbleKey.HIGH_CLOSE.getKey();
			default:
				return BubbleKey.HIGH.getKey();
		}
	}

	@Override
	public ItemObjectKey<Double> getCurrentLowKey() {
		if (context.isCandleKindWithoutWicks())
			return BubbleKey.LOW_NO_WICKS.getKey();

		switch (context.getChartPaintingType()) {
			case LINE:
			case AREA:
				return BubbleKey.LOW_CLOSE.getKey();
			default:
				return BubbleKey.LOW.getKey();
		}
	}
}
