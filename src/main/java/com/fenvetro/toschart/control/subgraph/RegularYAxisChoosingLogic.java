/*
 * Chooses, for each indicator model, how a subgraph's values are formatted and how they map to and
 * from Y pixels. A null indicator model stands for the subgraph's base indicator; any other model
 * is resolved to its Indicator by scanning the view model's indicators. Indicators placed in
 * volume or lower areas get plain value formatting, and the rest get price formatting. Comparison
 * studies on a percentage scale get a converter that normalizes values around a zero level before
 * the axis sees them. mapConverters groups indicators that share one YAxisModel so that each group
 * uses one converter.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.base.DummyYAxisConverter;
import com.fenvetro.toschart.base.ZeroLevelValueProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.settings.DefaultZeroLevelValueProvider;
import com.fenvetro.toschart.elstudies.ComparisonStudyHelper;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.YAxisChoosingLogic;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.model.ValueUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.ticksize.SimpleCurrentTickSize;
import com.fenvetro.toschart.utils.PercentageUtils;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegularYAxisChoosingLogic implements YAxisChoosingLogic {
    /**
     * Locations whose values are shown as plain numbers instead of prices; any other location,
     * including a null one, falls to PriceFormatter.
     */
    private static final Set<IndicatorLocation> SIMPLE_VALUE_LOCATIONS = EnumSet.of(IndicatorLocation.VOLUME,
            IndicatorLocation.LOWER, IndicatorLocation.LOWER_OR_SUPERIMPOSE);
    private final SubgraphViewModel viewModel;
    private final SimpleValueFormatter simpleValueFormatter;
    /**
     * Single converter used whenever there is no Y model to wrap, that is, when there is no base
     * indicator or when a group's indicators have no model.
     */
    private final YAxisConverter fakeConverter;

    @SuppressWarnings("ThisEscapedInObjectConstruction")
    public RegularYAxisChoosingLogic(SubgraphViewModel viewModel) {
        this.viewModel = viewModel;
        ChartContext context = this.viewModel.getContext();
        fakeConverter = new DummyYAxisConverter(new RegularCurrentTickSize(context), 0);
        this.simpleValueFormatter = new SimpleValueFormatter(context);
    }

    @Override
    public ChartFormatter chooseFormatter(IndicatorModel indicatorModel) {
        Indicator baseIndicator = viewModel.getBaseIndicator();
        ChartContext context = viewModel.getContext();

        // Without a base indicator every model gets the plain formatter, and this happens before
        // any lookup that could throw.
        if (baseIndicator == null) {
            return simpleValueFormatter;
        }

        if (indicatorModel == null) {
            if (SIMPLE_VALUE_LOCATIONS.contains(baseIndicator.getPreferredIndicatorLocation())) {
                return simpleValueFormatter;
            } else {
                return new PriceFormatter(context, baseIndicator.hasOnlyIntegerOnYAxis());
            }
        } else {
            Indicator indicator = getIndicator(indicatorModel);
            YAxisModel yModel = indicator.getYModel();
            if (ComparisonStudyHelper.isComparison(indicator.takeName())
                    && indicator instanceof CompiledStudy
                    && yModel != null
                    && yModel.isPersentScale()) {
                CompiledStudy study = (CompiledStudy) indicator;
            }
            IndicatorLocation location = indicator.getPreferredIndicatorLocation();
            if (SIMPLE_VALUE_LOCATIONS.contains(location)) {
                return simpleValueFormatter;
            } else {
                // The integer-only flag comes from the base indicator even for another indicator's
                // model, so every price-formatted model in a subgraph rounds the same way.
                return new PriceFormatter(context, baseIndicator.hasOnlyIntegerOnYAxis());
            }
        }
    }

    @Override
    public YAxisConverter chooseConverter(IndicatorModel indicatorModel) {
        if (indicatorModel == null) {
            Indicator baseIndicator = viewModel.getBaseIndicator();
            if (baseIndicator == null) {
                return fakeConverter;
            } else {
                return new YAxisConverterWrapper(baseIndicator.getYModel());
            }
        } else {
            Indicator indicator = getIndicator(indicatorModel);
            YAxisModel yModel = indicator.getYModel();
            // The plain wrapper is built first and is wrapped again only when the percentage case
            // below applies.
            YAxisConverter converter = new YAxisConverterWrapper(indicator.getYModel());
            // All four conditions must hold; a null Y model is ruled out before isPersentScale is
            // called.
            if (ComparisonStudyHelper.isComparison(indicator.takeName())
                    && indicator instanceof CompiledStudy
                    && yModel != null
                    && yModel.isPersentScale()) {
                // The cast assumes that a comparison CompiledStudy's model is a
                // ThinkscriptIndicatorModel, and get(0) needs at least one HLOC. The first HLOC's
                // close key is handed to the percentage conversion together with the zero-level
                // provider.
                ThinkscriptIndicatorModel model = (ThinkscriptIndicatorModel) indicatorModel;
                DoubleKey closeKey = model.getUiSettings().getHlocs().get(0).getCloseKey();
                ZeroLevelValueProvider zeroLevelValueProvider = new DefaultZeroLevelValueProvider(viewModel.getContext());
                converter = new PercentageYAxisConverterWrapper(converter, zeroLevelValueProvider, closeKey);
            }
            return converter;
        }
    }


    @Override
    public <T extends IndicatorModel> List<Pair<YAxisConverter, Iterable<T>>> mapConverters(Iterable<T> indicators) {
        // LinkedHashMap keeps the groups in the order in which each Y model first appears. Like
        // HashMap, it accepts a null key, which collects the models whose indicator or Y model is
        // missing.
        Map<YAxisModel, List<T>> yModelMapping = new LinkedHashMap<>();
        for (T indicatorModel : indicators) {
            // A null model is grouped under the base indicator's Y model, which matches
            // chooseConverter; a model that is not in this subgraph makes getIndicator throw.
            Indicator indicator = indicatorModel == null ? viewModel.getBaseIndicator() : getIndicator(indicatorModel);

            YAxisModel yModel = indicator == null ? null : indicator.getYModel();
            yModelMapping.computeIfAbsent(yModel, yAxisModel1 -> new ArrayList<>()).add(indicatorModel);
        }

        List<Pair<YAxisConverter, Iterable<T>>> result = new ArrayList<>(yModelMapping.size());
        for (Map.Entry<YAxisModel, List<T>> yModelMapEntry : yModelMapping.entrySet()) {
            YAxisModel yAxisModel = yModelMapEntry.getKey();
            // For example, models A and B sharing Y model M1, plus C on M2, give [(wrapper of M1,
            // [A, B]), (wrapper of M2, [C])]. This grouping applies no percentage wrapping.
            YAxisConverter converter = yAxisModel == null ? fakeConverter : new YAxisConverterWrapper(yAxisModel);
            result.add(new Pair(converter, yModelMapEntry.getValue()));
        }
        return result;
    }

    /**
     * Linear search using IndicatorModel.equals over the view model's indicators. It throws
     * IllegalArgumentException when nothing matches, so callers must pass models that belong to
     * this subgraph.
     */
    protected Indicator getIndicator(IndicatorModel indicatorModel) {
        for (Indicator indicator : viewModel.takeIndicators()) {
            if (indicator.getIndicatorModel().equals(indicatorModel)) {
                return indicator;
            }
        }
        throw new IllegalArgumentException("Given indicator is not from given subgraph");
    }

    /**
     * Converter for percentage-scale comparison studies. The delegate works on normalized values,
     * so values are normalized before they reach it, and the values it produces from pixels are
     * denormalized on the way back.
     */
    private static final class PercentageYAxisConverterWrapper implements YAxisConverter {
        private final YAxisConverter delegate;
        private final ZeroLevelValueProvider zeroLevelProvider;
        private final DoubleKey closeKey;

        private PercentageYAxisConverterWrapper(YAxisConverter delegate, ZeroLevelValueProvider zeroLevelProvider, DoubleKey closeKey) {
            this.delegate = delegate;
            this.zeroLevelProvider = zeroLevelProvider;
            this.closeKey = closeKey;
        }

        @Override
        public double convertCoordinateToValue(double pixel) {
            double normalizedValue = delegate.convertCoordinateToValue(pixel);
            return PercentageUtils.denormalizeValue(normalizedValue, zeroLevelProvider, closeKey);
        }

        @Override
        public double convertValueToCoordinate(double value) {
            double normalizedValue = PercentageUtils.normalizeValue(value, zeroLevelProvider, closeKey);
            return delegate.convertValueToCoordinate(normalizedValue);
        }

        @Override
        public int getPixelHeight() {
            return delegate.getPixelHeight();
        }
    }

    /**
     * Formats values as plain numbers through ValueUtil.createSimpleValue, without any price
     * handling.
     */
    private static final class SimpleValueFormatter extends DefaultFormatter {

        private SimpleValueFormatter(ChartContext chartContext) {
            super(chartContext);
        }

        @Override
        public Value formatValue(double value) {
            return ValueUtil.createSimpleValue(context, value);
        }
    }

    /**
     * Tick-size lookup that reads the symbol from the chart context on each call instead of
     * holding a fixed symbol.
     */
    private static class RegularCurrentTickSize extends SimpleCurrentTickSize {
        private final ChartContext context;

        protected RegularCurrentTickSize(ChartContext context) {
            super(context.getTickSizeProvider());
            this.context = context;
        }

        @Override
        protected String getSymbol() {
            return context.getSymbolName();
        }
    }
}
