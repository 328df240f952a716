/*
 * Builds the fixed data box pieces for the thinkscript indicators of a subgraph.
 * createFixedDataBoxPieces makes at most one titled piece per indicator. A thermo indicator gets a
 * title with no items. A study or strategy gets a title, then value items for its plots, then its
 * hloc items, but only when it has a non-hidden plot or at least one hloc. Hidden indicators and
 * other indicator types add nothing, and every piece carries the study piece priority.
 */
package com.fenvetro.toschart.databox.regular.studies;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.databox.fixed.DefaultFixedDataBoxTitle;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxProvider;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxTitle;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.regular.SimpleColoredFixedDataBoxItem;
import com.fenvetro.toschart.databox.regular.StudiesDataBoxUtil;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * L must combine palette, data box and fixed data box look-and-feel, so the items built here can
 * resolve plot colors and layout from one owner.
 */
public class ThinkScriptFixedDataBoxProvider<L extends PaletteLafOwner & DataBoxLafOwner & FixedDataBoxLafOwner> implements FixedDataBoxProvider<ThinkscriptIndicatorModel, L> {
    private final ScriptsStorage storage;
    /**
     * Used only for the hidden checks; the script title text is read through the description
     * storage of the chart context's configuration provider instead.
     */
    private final ThinkscriptDescriptionStorage propertiesProvider;
    private final ChartContext chartContext;
    private final CommonChartData commonChartData;

    public ThinkScriptFixedDataBoxProvider(ScriptsStorage storage, ThinkscriptDescriptionStorage propertiesProvider, ChartContext chartContext, CommonChartData commonChartData) {
        this.storage = storage;
        this.propertiesProvider = propertiesProvider;
        this.chartContext = chartContext;
        this.commonChartData = commonChartData;
    }

    /**
     * Thinkscript indicators add nothing to the base piece, so all of their fixed data box output
     * comes from createFixedDataBoxPieces.
     */
    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        List<Prioritized<FixedDataBoxPiece<L>>> result = new ArrayList<Prioritized<FixedDataBoxPiece<L>>>();
        for (ThinkscriptIndicatorModel model : subgraphModel.getIndicators()) {
            // The y formatter is looked up per indicator and shared by every plot and hloc item of
            // that indicator's piece.
            ChartFormatter formatter = converters.getYFormatter(model);
            DialogComponentFactoryOwner factoryOwner = chartContext.getLookAndFeel();
            // A thermo indicator shows only its script title, with an empty item list, so no
            // values are tracked for it.
            if (model.getType() == IndicatorType.THERMO) {
                // The hidden check comes before the script text lookup, so a hidden indicator
                // costs no title work.
                if (ThinkScriptDataBoxProvider.isHidden(model, propertiesProvider, chartContext, commonChartData)) {
                    continue;
                }
                String text = ThinkscriptUiIntegrationUtil.getScriptText(model, storage, chartContext.getConfigurationProvider().getDescriptionStorage());
                FixedDataBoxTitle title = new DefaultFixedDataBoxTitle<>(text, factoryOwner);
                FixedDataBoxPiece<L> piece = new FixedDataBoxPiece<>(title, Collections.<FixedDataBoxItem<L>>emptyList());
                result.add(new Prioritized<FixedDataBoxPiece<L>>(FixedDataBoxPiece.STUDY_PIECE_PRIORITY, piece));
            } else if ((model.getType() == IndicatorType.STUDY) || (model.getType() == IndicatorType.STRATEGY)) {
                if (ThinkScriptDataBoxProvider.isHidden(model, propertiesProvider, chartContext, commonChartData)) {
                    continue;
                }
                // The plot itself is not used further; a null result only signals that no plot
                // qualifies. For example, a study whose single plot is hidden and which has no
                // hlocs gets no piece at all.
                ThinkscriptPlotModel plotModel = StudiesDataBoxUtil.firstNonHiddenPlot(model, commonChartData);
                List<RegularHlocModel<PaletteBasedColor>> hlocs = model.getUiSettings().getHlocs();
                boolean hasPlot = plotModel != null;
                // A piece can still end up with no items, such as when the one visible plot has a
                // hidden title and there are no hlocs, because createPlotItems skips title-hidden
                // plots.
                if (hasPlot || !hlocs.isEmpty()) {
                    String text = ThinkscriptUiIntegrationUtil.getScriptText(model, storage, chartContext.getConfigurationProvider().getDescriptionStorage());
                    FixedDataBoxTitle title = new DefaultFixedDataBoxTitle<>(text, factoryOwner);
                    List<FixedDataBoxItem<L>> items = new ArrayList<FixedDataBoxItem<L>>();
                    // Plot items are added before hloc items, and that order is the order they
                    // appear inside the piece.
                    items.addAll(createPlotItems(model, formatter));
                    items.addAll(StudiesDataBoxUtil.<L>createHlocFixedItems(model, formatter));
                    FixedDataBoxPiece<L> piece = new FixedDataBoxPiece<>(title, items);
                    result.add(new Prioritized<FixedDataBoxPiece<L>>(FixedDataBoxPiece.STUDY_PIECE_PRIORITY, piece));
                }
            }
        }
        return result;
    }

    /**
     * Returns one colored item per plot that is neither hidden for the current chart data nor
     * title-hidden. With three plots where the second is hidden, two items are returned, in plot
     * order.
     */
    private List<FixedDataBoxItem<L>> createPlotItems(ThinkscriptIndicatorModel model, final ChartFormatter chartFormatter) {
        List<ThinkscriptPlotModel> plots = model.getUiSettings().getPlots();
        if (plots.isEmpty()) {
            return Collections.emptyList();
        }
        // The capacity is the plot count, an upper bound, since skipped plots add nothing.
        List<FixedDataBoxItem<L>> result = new ArrayList<FixedDataBoxItem<L>>(plots.size());
        for (final ThinkscriptPlotModel plot : plots) {
            if (ThinkscriptPlotRuntimeUtil.isHidden(plot, commonChartData) || plot.isTitleHidden()) {
                continue;
            }
            // Each item binds the plot's values key, color key and painting color. The override
            // sends every value through setPriceValue together with the plot, so the plot's own
            // settings shape the text written into the inherited valueLabel.
            result.add(new SimpleColoredFixedDataBoxItem<L>(plot.getName(), plot.getValuesKey(), plot.getColorKey(), chartFormatter, plot.getPaintingSettings().getColor()) {
                @Override
                protected void updateValue(double value, ChartFormatter formatter) {
                    StudiesDataBoxUtil.setPriceValue(value, formatter, valueLabel, plot);
                }
            });
        }
        return result;
    }
}
