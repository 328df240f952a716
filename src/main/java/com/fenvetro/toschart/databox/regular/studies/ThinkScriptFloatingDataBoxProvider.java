/*
 * Builds the floating data box rows for the thinkscript indicators of a subgraph, walking them in
 * order. A thermo indicator gives one title row. For a study or strategy the rows depend on the
 * plot count. With one plot, a value row is named after the trimmed script text, unless the plot
 * is hidden (no row) or its title is hidden (a title row instead). With several plots, a title row
 * is followed by one row per visible, titled plot. When hlocs exist, a hloc title row colored from
 * the first hloc comes next, followed by the rows built by StudiesDataBoxUtil. Every row gets the
 * study priority.
 */
package com.fenvetro.toschart.databox.regular.studies;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxProvider;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.SimpleDataBoxRow;
import com.fenvetro.toschart.databox.regular.StudiesDataBoxUtil;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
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
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the floating data box rows for thinkscript indicators.
 */
public class ThinkScriptFloatingDataBoxProvider<L extends StatusStringLaf & DataBoxLafOwner & PaletteLafOwner> implements FloatingDataBoxProvider<ThinkscriptIndicatorModel, L> {

    /**
     * Study names longer than this limit are trimmed.
     */
    public static final int FLOATING_MAX_TEXT_LENGTH = 22;

    protected final ScriptsStorage storage;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final ChartContext context;
    private final CommonChartData commonChartData;

    public ThinkScriptFloatingDataBoxProvider(ScriptsStorage storage, ThinkscriptDescriptionStorage descriptionStorage, ChartContext context, CommonChartData commonChartData) {
        this.storage = storage;
        this.descriptionStorage = descriptionStorage;
        this.context = context;
        this.commonChartData = commonChartData;
    }

    /**
     * Hidden indicators, studies or strategies with neither visible plots nor hlocs, and any other
     * indicator type add no rows.
     */
    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<Prioritized<FloatingDataBoxRow<L>>>();
        for (final ThinkscriptIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            final ThinkscriptIndicatorUISettings uiSettings = indicatorModel.getUiSettings();
            final ChartFormatter formatter = converters.getYFormatter(indicatorModel);
            // Set only in the single-plot value branch, where it is added straight away; every
            // other path leaves it null.
            FloatingDataBoxRow<L> dataBoxRowToAdd = null;
            switch (indicatorModel.getType()) {
                case THERMO: {
                    if (ThinkScriptDataBoxProvider.isHidden(indicatorModel, descriptionStorage, context, commonChartData)) {
                        break;
                    }
                    TitleDataBoxRow<L> titleRow = new TitleDataBoxRow<>(indicatorModel, storage, descriptionStorage, formatter);
                    result.add(new Prioritized<FloatingDataBoxRow<L>>(FloatingDataBoxRow.STUDY_PRIORITY, titleRow));
                    break;
                }
                case STUDY:
                case STRATEGY: {
                    if (ThinkScriptDataBoxProvider.isHidden(indicatorModel, descriptionStorage, context, commonChartData)) {
                        break;
                    }
                    List<ThinkscriptPlotModel> plots = uiSettings.getPlots();
                    final int plotsCount = plots.size();
                    List<RegularHlocModel<PaletteBasedColor>> hlocs = uiSettings.getHlocs();
                    // For example, a study with two plots that are both hidden and no hlocs is
                    // skipped here. A study with zero plots passes only when it has hlocs, and
                    // then it gets hloc rows alone.
                    if (!ThinkScriptDataBoxUtil.containsVisiblePlots(plots, commonChartData) && hlocs.isEmpty()) {
                        break;
                    }
                    if (plotsCount == 1) {
                        ThinkscriptPlotModel plot = plots.get(0);
                        // A hidden plot adds no row of its own, while the hloc rows below still
                        // appear.
                        if (ThinkscriptPlotRuntimeUtil.isHidden(plot, commonChartData)) {
                            // no plot row
                        } else if (plot.isTitleHidden()) {
                            // A single plot whose title is hidden still marks the indicator with a
                            // title row, while no value row is built for it.
                            TitleDataBoxRow<L> studyTitleRow = new TitleDataBoxRow<>(indicatorModel, storage, descriptionStorage, formatter);
                            result.add(new Prioritized<FloatingDataBoxRow<L>>(FloatingDataBoxRow.STUDY_PRIORITY, studyTitleRow));
                        } else {
                            // one plot item
                            dataBoxRowToAdd = createSinglePlotIndicator(indicatorModel, plot, formatter);
                            result.add(new Prioritized<FloatingDataBoxRow<L>>(FloatingDataBoxRow.STUDY_PRIORITY, dataBoxRowToAdd));
                        }
                    } else if (plotsCount > 1) {
                        // several plots
                        result.addAll(createSeveralPlots(indicatorModel, formatter));
                    }
                    // The hloc title row always comes before the per-hloc rows, so the group reads
                    // as a header followed by its entries.
                    if (!hlocs.isEmpty()) {
                        // The row's color lookup reads the first hloc, and the surrounding
                        // emptiness check is what keeps that element present.
                        HlocDataBoxRow hlocDataBoxRow = new HlocDataBoxRow(indicatorModel, hlocs, formatter);
                        result.add(new Prioritized<FloatingDataBoxRow<L>>(FloatingDataBoxRow.STUDY_PRIORITY, hlocDataBoxRow));
                        result.addAll(StudiesDataBoxUtil.<L>createHlocFloatingRows(indicatorModel, formatter));
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Gives a title row followed by the rows from createPlots. If every plot is hidden or
     * title-hidden, only the title row remains. It is reached only when there is more than one
     * plot, and the assert states that precondition only when assertions are enabled.
     */
    private List<Prioritized<FloatingDataBoxRow<L>>> createSeveralPlots(ThinkscriptIndicatorModel model, ChartFormatter formatter) {
        final List<ThinkscriptPlotModel> plots = model.getUiSettings().getPlots();
        assert !plots.isEmpty();
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<Prioritized<FloatingDataBoxRow<L>>>();
        TitleDataBoxRow<L> titleRow = new TitleDataBoxRow<>(model, storage, descriptionStorage, formatter);
        result.add(new Prioritized<FloatingDataBoxRow<L>>(FloatingDataBoxRow.STUDY_PRIORITY, titleRow));
        List<Prioritized<FloatingDataBoxRow<L>>> plotsRows = createPlots(plots, formatter);
        result.addAll(plotsRows);
        return result;
    }

    /**
     * Skips both hidden and title-hidden plots. Unlike the single-plot case, a title-hidden plot
     * here yields nothing, because the indicator's title row is already present.
     */
    private List<Prioritized<FloatingDataBoxRow<L>>> createPlots(List<ThinkscriptPlotModel> plots, ChartFormatter formatter) {
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<Prioritized<FloatingDataBoxRow<L>>>(plots.size());
        for (final ThinkscriptPlotModel plot : plots) {
            if (ThinkscriptPlotRuntimeUtil.isHidden(plot, commonChartData) || plot.isTitleHidden()) {
                continue;
            }
            PlotDataBoxRow<L> plotRow = new PlotDataBoxRow<>(plot, formatter);
            result.add(new Prioritized<FloatingDataBoxRow<L>>(FloatingDataBoxRow.STUDY_PRIORITY, plotRow));
        }
        return result;
    }

    /**
     * The row text is the trimmed script name with a trailing space separating it from the value.
     * For each chart item the value is read under the plot's values key and formatted through
     * setPriceValue with the plot.
     */
    private FloatingDataBoxRow<L> createSinglePlotIndicator(final ThinkscriptIndicatorModel model, final ThinkscriptPlotModel plot, final ChartFormatter chartFormatter) {
        return new SimpleDataBoxRow<L>(plot, chartFormatter) {

            @Override
            protected String getText() {
                return ThinkScriptFloatingDataBoxProvider.this.getName(model) + " ";
            }

            @Override
            protected void setValue(ChartItem chartItem, ChartFormatter formatter, ValueLabel value) {
                StudiesDataBoxUtil.setPriceValue(chartItem.getValue(plot.getValuesKey()), formatter, value, plot);
            }
        };
    }

    /**
     * Uses the provider's own storages. The anonymous single-plot row reaches this method through
     * the enclosing instance.
     */
    protected String getName(ThinkscriptIndicatorModel model) {
        return getName(model, storage, descriptionStorage);
    }

    /**
     * Takes the script text for the indicator and passes it to trimToLength with the limit of 22,
     * so longer names are shortened before they reach a floating row.
     */
    public static String getName(ThinkscriptIndicatorModel model, ScriptsStorage storage, ThinkscriptDescriptionStorage descriptionStorage) {
        String name = ThinkscriptUiIntegrationUtil.getScriptText(model, storage, descriptionStorage);
        return UiUtils.trimToLength(name, FLOATING_MAX_TEXT_LENGTH);
    }

    /**
     * A title row for the indicator whose color follows the first hloc's color value on the
     * hovered chart item instead of a fixed color.
     */
    private class HlocDataBoxRow extends TitleDataBoxRow<L> {
        private final List<RegularHlocModel<PaletteBasedColor>> hlocs;

        public HlocDataBoxRow(ThinkscriptIndicatorModel indicatorModel, List<RegularHlocModel<PaletteBasedColor>> hlocs, ChartFormatter formatter) {
            super(indicatorModel, ThinkScriptFloatingDataBoxProvider.this.storage, ThinkScriptFloatingDataBoxProvider.this.descriptionStorage, formatter);
            this.hlocs = hlocs;
        }

        @Override
        protected Color chooseColor(ChartItem chartItem, L laf) {
            // Only the first hloc is consulted; the chart item may carry no color under that key.
            PaletteBasedColor color = chartItem.getValue(hlocs.get(0).getColorKey());
            if (color == null) {
                // With no color on the item, the row falls back to the look-and-feel's floating
                // OHLC name color.
                return laf.getDataBoxLookAndFeel().getFloatingDataBoxOhlcNameColor();
            }
            // A palette-based color becomes a concrete AWT color only through the look-and-feel's
            // palette, so theme changes are honored.
            return color.getColor(laf.getPaletteLookAndFeel());
        }
    }
}
