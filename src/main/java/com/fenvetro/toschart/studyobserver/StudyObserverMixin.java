/*
 * Reports the latest values of visible script studies to a listener while the price subgraph is
 * painted. Before each background paint it collects data for each script-based, visible study at
 * the base location that has plots. For each displayable plot it takes the name, plus the value,
 * color and formatted text at the last real bar, and it drops studies left with no plots. The
 * listener is called only when the collected list differs from the one sent last, so repeated
 * paints with unchanged values produce no callbacks.
 */
package com.fenvetro.toschart.studyobserver;

import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.studyobserver.api.PlotInfo;
import com.fenvetro.toschart.studyobserver.api.StudiesValuesListener;
import com.fenvetro.toschart.studyobserver.api.StudyInfo;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@SuppressWarnings("unchecked")
public class StudyObserverMixin<L extends PaletteLafOwner> extends SubgraphMixin<ThinkscriptIndicatorModel, L> {

    private final ChartData chartData;
    private final Supplier<PaletteLookAndFeel> paletteLafSupplier;
    private final ScriptsStorage scriptsStorage;
    private final StudiesValuesListener studiesValuesListener;
    /**
     * Null until the first export, so the first paint of a price subgraph always notifies the
     * listener, even with an empty list.
     */
    private List<StudyInfo> lastExportedValues;

    public StudyObserverMixin(
        ChartData chartData,
        Supplier<PaletteLookAndFeel> paletteLafSupplier,
        ScriptsStorage scriptsStorage,
        StudiesValuesListener studiesValuesListener) {
        this.chartData = chartData;
        this.paletteLafSupplier = paletteLafSupplier;
        this.scriptsStorage = scriptsStorage;
        this.studiesValuesListener = studiesValuesListener;
    }

    @Override
    public void beforeBackgroundPaint(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
        ConvertersAndFormatters converters) {
        ReadOnlyList<ThinkscriptIndicatorModel> indicators = subgraphModel.getIndicatorsByClass(ThinkscriptIndicatorModel.class);

        // The check sees only the thinkscript indicators fetched above; the subgraph qualifies
        // when one of them has SYMBOL type.
        if (!isOnPriceSubgraph(indicators.stream())) { //export values only on price subgraph
            return;
        }

        // Each study gets the Y formatter that the converters assign to its own indicator model.
        List<StudyInfo> valuesToExport = indicators.stream()
            .filter(StudyObserverMixin::needExportValues)
            .map(indicatorModel -> createStudyInfo(indicatorModel, converters.getYFormatter(indicatorModel)))
            .filter(studyInfo -> !studyInfo.getPlots().isEmpty())
            .collect(Collectors.toList());

        // List equality relies on the equals of StudyInfo and PlotInfo; when nothing changed, the
        // stored list and the listener are left untouched.
        if (!Objects.equals(lastExportedValues, valuesToExport)) {
            lastExportedValues = valuesToExport;
            studiesValuesListener.onValuesChanged(valuesToExport);
        }
    }

    private StudyInfo createStudyInfo(ThinkscriptIndicatorModel indicatorModel, ChartFormatter formatter) {
        String name = getStudyName(indicatorModel);
        List<PlotInfo> plots = createPlotInfoList(indicatorModel, formatter);
        return new StudyInfo(name, plots);
    }

    private String getStudyName(ThinkscriptIndicatorModel indicatorModel) {
        ScriptCode scriptCode = scriptsStorage.findById(indicatorModel.getCalculateSettings().getId());
        return ThinkscriptUiIntegrationUtil.getScriptName(indicatorModel, scriptCode);
    }

    /**
     * формирование списка plotов
     *
     * @param indicatorModel модель исследования из которого вычленяем данные по плотам
     * @param formatter форматтер отображения стоимости
     * @return список plot-ов для соответствующей studyInfo
     */
    private List<PlotInfo> createPlotInfoList(ThinkscriptIndicatorModel indicatorModel, ChartFormatter formatter) {
        // Plots are visited in their UI-settings order, and the result keeps that order.
        final List<ThinkscriptPlotModel> plots = indicatorModel.getUiSettings().getPlots();
        final List<PlotInfo> result = new ArrayList<>();
        for (ThinkscriptPlotModel plotModel : plots) {
            // Plots hidden at runtime for the current chart data, and plots painted with a boolean
            // strategy, are left out of the export.
            if (ThinkscriptPlotRuntimeUtil.isHidden(plotModel, chartData)) {
                continue;
            }
            if (plotModel.getPaintingSettings().isBooleanPaintingStrategy()) {
                continue;
            }
            // Every plot reads its value from the same last real bar, under the plot's own values
            // key.
            ChartItem lastItem = getLastRealItem(chartData);
            double lastPrice = lastItem.getValue(plotModel.getValuesKey());
            // NaN or infinite values are skipped, so a study can end up with no plots and then be
            // dropped by the caller.
            if (Double.isNaN(lastPrice) || Double.isInfinite(lastPrice)) {
                continue;
            }
            //достаем цвет
            final PaletteLookAndFeel laf = paletteLafSupplier.get();
            final Color plotColor = getPlotColor(lastItem, plotModel, laf);
            final String formattedValue = formatter.formatValue(lastPrice).getFullValue();
            result.add(new PlotInfo(plotModel.getName(), plotColor, lastPrice, formattedValue));
        }
        return result;
    }

    private static boolean needExportValues(ThinkscriptIndicatorModel indicatorModel) {
        final ThinkscriptIndicatorUISettings uiSettings = indicatorModel.getUiSettings();
        // Only studies at the BASE location qualify; beyond that, the type must be script based,
        // the study must not be hidden and its plot list must not be empty.
        if (indicatorModel.getIndicatorLocation() != IndicatorLocation.BASE) {
            return false;
        }
        return indicatorModel.getType().isScriptBased() && !uiSettings.isHidden() && !uiSettings.getPlots().isEmpty();
    }

    private static Color getPlotColor(ChartItem item, ThinkscriptPlotModel plotModel, PaletteLookAndFeel laf) {
        // A per-bar color stored under the plot's color key wins; when the bar has none, the
        // plot's configured color is used. Either one is then resolved against the palette.
        PaletteBasedColor paletteBasedColor = item.getValue(plotModel.getColorKey());
        if (paletteBasedColor == null) {
            paletteBasedColor = plotModel.getPaintingSettings().getColor();
        }
        return paletteBasedColor.getColor(laf);
    }

    private static ChartItem getLastRealItem(ChartData chartData) {
        // Index of the last real item: with 100 real items this is 99.
        final int lastIndex = chartData.getRealItemsSize() - 1;
        return chartData.getItem(lastIndex);
    }

    private static boolean isOnPriceSubgraph(Stream<? extends IndicatorModel> modelsStream) {
        return modelsStream.anyMatch(indicatorModel -> indicatorModel.getType() == IndicatorType.SYMBOL);
    }
}
