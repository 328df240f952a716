/*
 * Answers the seasonality layer's mode and highlight questions by reading the chart context's
 * common style settings and the seasonality palette on each call.
 */
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.seasonality.model.SeasonalityMixinModel;

public class SeasonalityMixinSettings implements SeasonalityMixinModel {

	private final ChartContext context;

	public SeasonalityMixinSettings(ChartContext context) {
		this.context = context;
	}

	@Override
	public boolean isPercentageMode() {
		// This is the chart's general percentage view flag, not a seasonality-specific setting.
		return context.getCommonStyleSettings().isPercentageView();
	}

	@Override
	public boolean isBackgroundColorEnabled() {
		// The seasonality palette lives under the common color settings, and season and earnings
		// highlighting are toggled separately there.
		return context.getCommonStyleSettings().getColorSettings().getSeasonalityPallete().isHighlightSeasons();
	}

	@Override
	public boolean isEarningHighlightEnabled() {
		return context.getCommonStyleSettings().getColorSettings().getSeasonalityPallete().isHighlightEarnings();
	}

	@Override
	public boolean isFitHighLow() {
		// This is the same auto-scale flag reported to the Likefolio layer.
		return context.getCommonStyleSettings().isAutoScaleFitToHighLowEnabled();
	}

}
