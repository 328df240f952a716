package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;

/**
 * This class treats indicator values as boolean expressions and returns close stored value of chart item when the expression is true.
 * If indicator value treated as false (== 0 or NaN) method returns NaN.
 * It means that such chart items will not be painted in the chart
 */
public class BooleanPointPainter extends PointPainter {
	private final AnchorKeyProvider anchorKeyProvider;

	public BooleanPointPainter(AnchorKeyProvider anchorKeyProvider) {
		this.anchorKeyProvider = anchorKeyProvider;
	}

	@Override
	protected double getPriceAtIndex(ChartItem chartItem, DoubleKey valuesKey) {
		// True values are plotted at the close anchor. False ones return NaN, which
		// ItemPlotPainter.paint skips, so no point appears.
		return BooleanPainterUtil.calculatePrice(chartItem, valuesKey, anchorKeyProvider.getCloseAnchorKey());
	}
}
