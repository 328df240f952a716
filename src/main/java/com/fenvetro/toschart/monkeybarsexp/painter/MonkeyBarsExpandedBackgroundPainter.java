/*
 * Paints the monkey bars expanded background for the symbol indicators of one subgraph. On each
 * paint it takes the single x converter once. Then, for every indicator of type SYMBOL, it fetches
 * that indicator's own y converter and y formatter and passes them to the injected data-sequence
 * painter. The painter also receives the indicator's monkey bars expanded profile settings and the
 * visible data. Indicators of other types are skipped, so a subgraph without a symbol indicator
 * paints nothing.
 */
package com.fenvetro.toschart.monkeybarsexp.painter;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;

public class MonkeyBarsExpandedBackgroundPainter<L extends ToschartThinkScriptLafOwner>
        implements BackgroundPainter<L> {
    private final SubgraphModel<ThinkscriptIndicatorModel> subgraphModel;
    private final ConvertersAndFormatters converters;
    private final DataSequencePainter<ToschartThinkScriptLafOwner, MonkeyBarsExpandedProfileModel> painter;

    public MonkeyBarsExpandedBackgroundPainter(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
                                               ConvertersAndFormatters converters,
                                               DataSequencePainter<ToschartThinkScriptLafOwner,
                                                       MonkeyBarsExpandedProfileModel> painter) {
        this.subgraphModel = subgraphModel;
        this.converters = converters;
        this.painter = painter;
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData) {
        // The x axis is the same for every indicator, so it is fetched once outside the loop.
        XAxisConverter xConverter = converters.getXConverter();
        for (ThinkscriptIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                // The y axis and formatter are looked up per indicator, since each symbol
                // indicator can have its own price scale.
                YAxisConverter yConverter = converters.getYConverter(indicatorModel);
                ChartFormatter formatter = converters.getYFormatter(indicatorModel);

                painter.paintBackground(chartGraphics, indicatorModel.getUiSettings().getMonkeyBarsExp(),
                        visibleData, xConverter, yConverter, formatter);
            }
        }
    }
}
