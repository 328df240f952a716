/*
 * Builds the buffer-layer painters for a sparkline subgraph: a fill, a line for each indicator's
 * plot, and, depending on the settings, a dashed initial price line and a last-price dot per
 * indicator. The settings supplier is read while the painters are being created, so a flag that is
 * off at that moment adds no painter until the set is built again. One static line painter both
 * draws every plot and feeds the y-range, so the drawn line and the y scale go through the same
 * painter.
 */
package com.fenvetro.toschart.simplechart;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.facade.painters.fill.SimpleFillPainter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.simplechart.laf.SparklineLaf;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.simplechart.painters.InitialPriceLinePainter;
import com.fenvetro.toschart.simplechart.painters.LastPriceDotPainter;
import com.fenvetro.toschart.simplechart.painters.LastPricePainter;
import com.fenvetro.toschart.thinkscript.painter.plot.SimpleLinePainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

class SparklineMixin extends SubgraphMixin<SinglePlotIndicatorModel, SparklineLaf> {

	private final ChartData data;
	/**
	 * Shared by PlotPainter for drawing and by fillYDataAccumulator for the y-range.
	 */
	private static final SimpleLinePainter<Color, SparklineLaf, PlotPaintingSettings<Color>, SimplePlotModel> LINE_PAINTER = new SimpleLinePainter<>(SimpleColorConverter.converter());
	private final SparklineLaf laf;
	/**
	 * Width in font-size units, converted to pixels for each converter owner in createStroke.
	 */
	private static final float INITIAL_STROKE_SIZE = 0.1f;
	private static final float DIAMETER_SIZE = 0.2f;

	private final Supplier<BaseSparkline.SparklineSettings> settingsProvider;

	SparklineMixin(ChartData data, SparklineLaf laf, Supplier<BaseSparkline.SparklineSettings> settingsProvider) {
		this.data = data;
		this.settingsProvider = settingsProvider;
		this.laf = laf;
	}

	@Override
	public Set<Prioritized<? extends BackgroundPainter<? super SparklineLaf>>> createBufferLayerPainters(SubgraphModel<SinglePlotIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {

		Set<Prioritized<? extends BackgroundPainter<? super SparklineLaf>>> painters = new HashSet<>();
		painters.add(Prioritized.create(0, SimpleFillPainter.INSTANCE));
		painters.add(Prioritized.create(1000, new PlotPainter(converters, subgraphModel)));

		// Settings are read again for each indicator, so with both flags on every indicator adds
		// one initial price line at 500 and one last-price painter at 4000.
		subgraphModel.getIndicators().forEach(indicator -> {
			DoubleKey key = indicator.getPlot().getValuesKey();
			if (settingsProvider.get().isShowInitialPriceLine()) {
				painters.add(Prioritized.create(500, new InitialPriceLinePainter<>(key, laf.getInitialPriceLineColor(), converters, SparklineMixin::createStroke)));
			}
			if (settingsProvider.get().isShowLastPricePoint()) {
				// Each last-price painter wraps a single dot painter whose colour comes from the
				// look-and-feel rather than the plot's painting settings.
				painters.add(Prioritized.create(4000, new LastPricePainter<>(data, Collections.singletonList(
						new LastPriceDotPainter<SparklineLaf>(converters, key, laf::getLastPriceDotColor, DIAMETER_SIZE)
				))));
			}
		});
		return painters;
	}

	private static Stroke createStroke(FontSizeConverterOwner converterOwner) {
		// Worked example: if the converter turns 0.1 into 2 pixels, the line is 2 wide and the
		// dash runs 4 on, 2 off.
		float size = converterOwner.getFontSizeConverter().convertFontSizeToPixels(INITIAL_STROKE_SIZE);
		float[] dash = {2 * size, size};
		// Butt caps and bevel joins with dash phase 0, so each line starts on a full dash.
		return new BasicStroke(size, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, dash, 0);
	}

	@Override
	public void fillYDataAccumulator(YDataAccumulator result, Set<SinglePlotIndicatorModel> indicators,
	                              VisibleChartData visibleData, ChartData chartData, TimeAxisConverter timeConverter,
	                              SparklineLaf laf) {
		// Uses the same painter that draws the line, so the y-range matches what PlotPainter
		// paints.
		indicators.stream().map(SinglePlotIndicatorModel::getPlot)
				.forEach(plot -> LINE_PAINTER.fillYDataAccumulator(result, plot, visibleData, timeConverter, laf));

	}

	/**
	 * Asks the subgraph model for its indicators on every paint and draws each plot as a line with
	 * that indicator's y converter and formatter; the x converter is fetched once at construction.
	 */
	private static class PlotPainter implements BackgroundPainter<SparklineLaf> {

		private final ConvertersAndFormatters cf;
		private final SubgraphModel<SinglePlotIndicatorModel> subgraphModel;
		private final XAxisConverter xConverter;

		private PlotPainter(ConvertersAndFormatters cf, SubgraphModel<SinglePlotIndicatorModel> subgraphModel) {
			this.cf = cf;
			this.subgraphModel = subgraphModel;
			this.xConverter = cf.getXConverter();
		}

		@Override
		public void paint(ChartGraphics<? extends SparklineLaf> graphics, VisibleChartData visibleData) {
			subgraphModel.getIndicators().stream().forEach(indicator -> {
				YAxisConverter yConverter = cf.getYConverter(indicator);
				ChartFormatter formatter = cf.getYFormatter(indicator);
				SparklineMixin.LINE_PAINTER.paintBackground(graphics, indicator.getPlot(), visibleData, xConverter, yConverter, formatter);
			});
		}
	}

}
