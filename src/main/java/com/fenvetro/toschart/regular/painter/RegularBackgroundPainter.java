/*
 * Paints the background layer of a subgraph by handing every HLOC model of every indicator to the
 * painter registered for that model's style. The x converter is fetched once per paint and shared,
 * while the y converter and formatter are looked up per indicator and passed with the model to the
 * painter. Indicators and their models are painted in list order, so later ones are drawn over
 * earlier ones.
 */
package com.fenvetro.toschart.regular.painter;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.RegularIndicatorModel;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.painter.hloc.HlocPaintersByType;
import com.fenvetro.toschart.regular.painter.hloc.RegularHlocPainter;

import java.awt.Color;
import java.util.Map;

public class RegularBackgroundPainter<I extends RegularIndicatorModel<Color, ?>, L extends PaletteLafOwner>
	implements BackgroundPainter<L> {

	/**
	 * Painters keyed by HLOC style, built once per instance with the simple color converter.
	 */
	private final Map<ChartHlocStyle, RegularHlocPainter<Color, L>> hlocPainterMap = HlocPaintersByType.create(SimpleColorConverter.converter());
	private final SubgraphModel<I> subgraphModel;

	private final ConvertersAndFormatters converters;

	public RegularBackgroundPainter(SubgraphModel<I> subgraphModel,
									ConvertersAndFormatters converters) {
		this.subgraphModel = subgraphModel;
		this.converters = converters;
	}

	@Override
	public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData) {
		XAxisConverter xConverter = converters.getXConverter();

		// Each indicator gets its own y converter and formatter, looked up here before its models
		// are painted.
		for (I indicator : subgraphModel.getIndicators()) {
			YAxisConverter yConverter = converters.getYConverter(indicator);
			ChartFormatter yFormatter = converters.getYFormatter(indicator);

			for (RegularHlocModel<Color> hlocModel : indicator.getUiSettings().getHlocs()) {
				// The painter is chosen by the model's style, so models of one indicator may be
				// drawn by different painters.
				RegularHlocPainter<Color, L> hlocPainter = hlocPainterMap.get(hlocModel.getType());

				hlocPainter.paintBackground(chartGraphics, hlocModel, visibleData, xConverter, yConverter, yFormatter);
			}
		}
	}
}
