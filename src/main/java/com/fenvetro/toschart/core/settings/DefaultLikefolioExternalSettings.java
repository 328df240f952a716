/*
 * Exposes two display flags to the Likefolio layer, each read live from the chart context's other
 * and common style settings.
 */
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.likefolio.model.LikefolioExternalSettings;

public class DefaultLikefolioExternalSettings implements LikefolioExternalSettings {

	private final ChartContext chartContext;

	public DefaultLikefolioExternalSettings(ChartContext chartContext) {
		this.chartContext = chartContext;
	}

	@Override
	public boolean isLikefolioShown() {
		return chartContext.getOtherStyleSettings().isShowLikefolio();
	}

	@Override
	public boolean isFitHighLow() {
		// The same auto-scale flag is what the seasonality settings report as their fit flag.
		return chartContext.getCommonStyleSettings().isAutoScaleFitToHighLowEnabled();
	}
}
