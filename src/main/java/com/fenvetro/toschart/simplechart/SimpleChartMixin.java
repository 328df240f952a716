/*
 * Builds the layered painters for a simple chart subgraph: a background fill, vertical x-axis
 * scale lines, an initial price line, the plots themselves and a last-price layer, each tagged
 * with a priority by createBufferLayerPainters. Each plot is drawn by looking up, for every
 * PlotType it lists, a shared painter in a static map that holds painters for AREA and LINE.
 * Before background painting the x-axis controller is recalculated. The y-range is filled from the
 * values key of every plot.
 */
package com.fenvetro.toschart.simplechart;

import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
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
import com.fenvetro.toschart.facade.painters.painter.BubblePainterWrapper;
import com.fenvetro.toschart.simplechart.laf.SimpleChartLaf;
import com.fenvetro.toschart.simplechart.models.PlotType;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.simplechart.painters.InitialPriceLinePainter;
import com.fenvetro.toschart.simplechart.painters.LastPriceBubblePainter;
import com.fenvetro.toschart.simplechart.painters.LastPriceDotPainter;
import com.fenvetro.toschart.simplechart.painters.LastPricePainter;
import com.fenvetro.toschart.simplechart.painters.SimpleAreaPainter;
import com.fenvetro.toschart.thinkscript.painter.plot.SimpleLinePainter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.xaxis.XAxisController;
import com.fenvetro.toschart.xaxis.painter.VerticalScaleLinesPainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.BasicStroke;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class SimpleChartMixin<L extends SimpleChartLaf> extends SubgraphMixin<SinglePlotIndicatorModel, L> {

	/**
	 * Shared by every instance and looked up per plot type in PlotsPainter, so one painter object
	 * serves all plots of a given type.
	 */
	private static final Map<PlotType, DataSequencePainter<SimpleChartLaf, SimplePlotModel>> PAINTERS = new EnumMap<>(PlotType.class);
	/**
	 * Dot size handed to each LastPriceDotPainter; how it is scaled is up to that painter.
	 */
	private static final float DIAMETER_SIZE = 0.5f;
	private final XAxisController<String> xAxisController;
	private final ChartData data;
	private final DoubleKey baseKey;
	private final SimpleChartLaf laf;

	static {
		PAINTERS.put(PlotType.AREA, new SimpleAreaPainter<>(SimpleColorConverter.converter()));
		PAINTERS.put(PlotType.LINE, new SimpleLinePainter<>(SimpleColorConverter.converter()));
	}

	private static final BasicStroke BASIC_STROKE = new BasicStroke();

	SimpleChartMixin(XAxisController<String> xAxisController, ChartData data, DoubleKey baseKey, SimpleChartLaf laf) {
		this.xAxisController = xAxisController;
		this.data = data;
		this.baseKey = baseKey;
		this.laf = laf;
	}

	@Override
	public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<SinglePlotIndicatorModel> subgraphModel, ConvertersAndFormatters cf) {
		Set<Prioritized<? extends BackgroundPainter<? super L>>> result = new HashSet<>();
		result.add(Prioritized.create(0, SimpleFillPainter.INSTANCE));
		result.add(Prioritized.create(400, new VerticalScaleLinesPainter(xAxisController.getModel())));
		result.add(Prioritized.create(401, createInitialPriceLinePainter(cf)));
		result.add(Prioritized.create(1000, new PlotsPainter(subgraphModel, cf)));
		result.add(Prioritized.create(11000, createLastPricePainter(cf, subgraphModel)));
		return result;
	}

	private InitialPriceLinePainter<SimpleChartLaf> createInitialPriceLinePainter(ConvertersAndFormatters cf) {
		// The stroke function ignores its argument and returns the one shared default BasicStroke,
		// so this line's width does not follow the font size converter, unlike the dashed stroke
		// built in SparklineMixin.
		return new InitialPriceLinePainter<>(baseKey, laf.getInitialPriceLineColor(), cf, converterOwner -> BASIC_STROKE);
	}

	private BackgroundPainter<SimpleChartLaf> createLastPricePainter(ConvertersAndFormatters cf, SubgraphModel<SinglePlotIndicatorModel> subgraphModel) {
		// The plot list is collected when the painters are created, so the dot and bubble painters
		// work on the plots present at that moment.
		List<SimplePlotModel> plots = subgraphModel.getIndicatorsByClass(SinglePlotIndicatorModel.class)
				.stream()
				.map(SinglePlotIndicatorModel::getPlot)
				.collect(Collectors.toList());

		// One dot painter per plot, coloured through a method reference bound to that plot's
		// painting settings; collected into an ArrayList so the bubble wrapper can be appended
		// afterwards.
		List<BackgroundPainter<SimpleChartLaf>> allPainters = plots.stream()
				.map(plot -> new LastPriceDotPainter<SimpleChartLaf>(cf, plot.getValuesKey(), plot.getPaintingSettings()::getColor, DIAMETER_SIZE))
				.collect(Collectors.toCollection(ArrayList::new));

		// A single bubble painter receives every plot, and the wrapper is given the
		// current-subgraph crosshair location.
		BubblePainterWrapper<String, SimpleChartLaf> painterWrapper = new BubblePainterWrapper<>(
				new LastPriceBubblePainter<>(plots), cf, CrosshairPoint.Location.IN_CURRENT_SUBGRAPH);

		allPainters.add(painterWrapper);

		// The dots come first in the list and the bubble wrapper last; LastPricePainter also
		// receives the chart data.
		return new LastPricePainter<>(data, allPainters);
	}

	@Override
	public void beforeBackgroundPaint(SubgraphModel<SinglePlotIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
		// Recalculating here, before the background layers paint, means painters that read this
		// controller's model, such as the vertical scale lines, see the recalculated values.
		xAxisController.recalculate();
	}


	@Override
	public void fillYDataAccumulator(YDataAccumulator result, Set<SinglePlotIndicatorModel> indicators, VisibleChartData visibleData,
	                                 ChartData chartData, TimeAxisConverter timeConverter, L laf) {
		// Each plot contributes only its values key over the visible data; the plot types it lists
		// do not change the y-range.
		indicators.stream().map(SinglePlotIndicatorModel::getPlot).forEach(plot -> BaseDataSequencePainter.fillAccumulatorByKey(result, plot.getValuesKey(), visibleData));
	}

	/**
	 * Draws every SinglePlotIndicatorModel with that indicator's own y converter and formatter
	 * from cf, while the x converter is shared and fetched once in the constructor.
	 */
	private static class PlotsPainter implements BackgroundPainter<SimpleChartLaf> {

		private final ReadOnlyList<SinglePlotIndicatorModel> indicators;
		private final ConvertersAndFormatters cf;
		private final XAxisConverter xConverter;

		public PlotsPainter(SubgraphModel<SinglePlotIndicatorModel> subgraph, ConvertersAndFormatters cf) {
			this.cf = cf;
			this.xConverter = cf.getXConverter();
			// Fetched once here and iterated on every paint.
			indicators = subgraph.getIndicatorsByClass(SinglePlotIndicatorModel.class);
		}

		@Override
		public void paint(ChartGraphics<? extends SimpleChartLaf> graphics, VisibleChartData visibleData) {
			for (SinglePlotIndicatorModel indicator : indicators) {
				YAxisConverter yConverter = cf.getYConverter(indicator);
				ChartFormatter formatter = cf.getYFormatter(indicator);
				SimplePlotModel plot = indicator.getPlot();
				// A plot listing several types is painted once per type, in the order getPlotTypes
				// yields them, each by the painter mapped to that type.
				plot.getPlotTypes()
						.stream()
						.map(PAINTERS::get)
						.forEach(p -> p.paintBackground(graphics, plot, visibleData, xConverter, yConverter, formatter));
			}
		}
	}
}
