/*
 * Builds the fixed data-box items, floating rows, status-string items and hover tooltip lines for
 * seasonality indicators. For each indicator, every builder emits one entry per yearly plot,
 * walking the plot list from last to first, then one entry for the average plot if it exists.
 * Titles are the current calendar year plus the plot's year offset, or the localized "Average".
 * Items, rows and status-string items keep the plot and formatter and read values when they are
 * updated, while the tooltip reads values from the hovered item at once. The fixed-piece and
 * status-string-piece builders return empty lists.
 */
package com.fenvetro.toschart.seasonality.databox;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotPaintingSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The laf type must satisfy all four interfaces because the item, row and status-string types
 * created here each require a subset of them.
 */
public class SeasonalityDataBoxProvider<L extends StatusStringLaf & DataBoxLafOwner & FixedDataBoxLafOwner &
    PaletteLafOwner>
    implements DataBoxProvider<SeasonalityIndicatorModel, L>
{
    /**
     * Localized title for the average plot, with "Average" as the second argument to the lookup.
     */
    private static final String AVERAGE_TITLE =
        LocalizerHook.getString_u("toschart.seasonality.databox.SeasonalityDataBoxProvider.AverageTitle", "Average");

    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(
        SubgraphModel<SeasonalityIndicatorModel> subgraphModel,
        ConvertersAndFormatters converters)
    {
        // A single formatter from getYFormatter(null) serves every indicator here, whereas
        // getTooltipText asks for one per indicator model.
        ChartFormatter formatter = converters.getYFormatter(null);
        List<Prioritized<FixedDataBoxItem<L>>> result = new ArrayList<>();
        for (SeasonalityIndicatorModel indicatorModel : subgraphModel.getIndicators()) {

            List<SeasonalityPlotModel> seasonalityPlots = indicatorModel.getSeasonalityPlots();
            //iterates in reverse order
            for (int i = seasonalityPlots.size() - 1; i >= 0; i--) {
                SeasonalityPlotModel plot = seasonalityPlots.get(i);
                FixedDataBoxItem<L> item = new SeasonalityFixedDataBoxItem<>(extractTitle(plot), plot, formatter);
                // All fixed items get priority 0, so within this list they differ only by
                // position: yearly plots last-to-first, then the average.
                result.add(new Prioritized<FixedDataBoxItem<L>>(0, item));
            }

            RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> averagePlot = indicatorModel.getAveragePlot();
            if (averagePlot != null) {
                FixedDataBoxItem<L> average = new SeasonalityFixedDataBoxItem<>(AVERAGE_TITLE, averagePlot, formatter);
                result.add(new Prioritized<FixedDataBoxItem<L>>(0, average));
            }
        }
        return result;
    }

    /**
     * Adds the offset to the year from Calendar.getInstance() at call time. Offset 0 gives the
     * current year and -1 the previous one. The title is fixed once an item is built.
     */
    private static String extractTitle(SeasonalityPlotModel plot) {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + plot.getYearOffset());
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(
        SubgraphModel<SeasonalityIndicatorModel> subgraphModel,
        ConvertersAndFormatters converters)
    {
        // No fixed pieces for seasonality.
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(
        SubgraphModel<SeasonalityIndicatorModel> subgraphModel,
        ConvertersAndFormatters converters)
    {
        ChartFormatter formatter = converters.getYFormatter(null);
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<>();
        for (SeasonalityIndicatorModel indicatorModel : subgraphModel.getIndicators()) {

            List<SeasonalityPlotModel> seasonalityPlots = indicatorModel.getSeasonalityPlots();
            //Iterates in reverse order
            for (int i = seasonalityPlots.size() - 1; i >= 0; i--) {
                SeasonalityPlotModel plot = seasonalityPlots.get(i);
                FloatingDataBoxRow<L> item = new SeasonalityDataBoxRow<>(extractTitle(plot), plot, formatter);
                // Floating rows use priority 150 and the same order as the fixed items.
                result.add(new Prioritized<FloatingDataBoxRow<L>>(150, item));
            }

            RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> averagePlot = indicatorModel.getAveragePlot();
            if (averagePlot != null) {
                FloatingDataBoxRow<L> average = new SeasonalityDataBoxRow<>(AVERAGE_TITLE, averagePlot, formatter);
                result.add(new Prioritized<FloatingDataBoxRow<L>>(150, average));
            }
        }
        return result;
    }



    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?,L>>>> createStatusStringItems(SubgraphModel<SeasonalityIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        ChartFormatter formatter = converters.getYFormatter(null);
        List<Prioritized<CloseableValue<StatusStringItem<?,L>>>> result = new ArrayList<>();
        for (SeasonalityIndicatorModel indicatorModel : subgraphModel.getIndicators()) {

            final List<SeasonalityPlotModel> seasonalityPlots = indicatorModel.getSeasonalityPlots();
            //iterates in reverse order
            for (int i = seasonalityPlots.size() - 1; i >= 0; i--) {
                SeasonalityPlotModel plot = seasonalityPlots.get(i);
                StatusStringItem<?,L> item = new SeasonalityStatusStringItem<>(extractTitle(plot), plot, formatter);
                // Each status-string item is wrapped in a CloseableValue and given priority 1000.
                result.add(Prioritized.create(1000, new CloseableValue<StatusStringItem<?,L>>(item)));
            }

            RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> averagePlot = indicatorModel.getAveragePlot();
            if (averagePlot != null) {
                StatusStringItem<?,L> average = new SeasonalityStatusStringItem<>(AVERAGE_TITLE, averagePlot, formatter);
                result.add(Prioritized.create(1000, new CloseableValue<StatusStringItem<?,L>>(average)));
            }
        }
        return result;
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(
        SubgraphModel<SeasonalityIndicatorModel> subgraphModel,
        ConvertersAndFormatters converters)
    {
        // No status-string pieces for seasonality.
        return Collections.emptyList();
    }

    // for hover on chart canvas
    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<SeasonalityIndicatorModel> subgraphModel,
        ChartItem chartItem, CrosshairPoint mousePoint, ConvertersAndFormatters converters)
    {
        // Values come from the hovered chartItem, and plots that are NaN there are left out, so
        // only years with data at that point are listed.
        List<Prioritized<String>> result = new ArrayList<>();
        for (SeasonalityIndicatorModel model : subgraphModel.getIndicators()) {
            ChartFormatter yFormatter = converters.getYFormatter(model);

            //Iterates in reverse order
            List<SeasonalityPlotModel> seasonalityPlots = model.getSeasonalityPlots();
            for (int i = seasonalityPlots.size() - 1; i >= 0; i--) {
                SeasonalityPlotModel plotModel = seasonalityPlots.get(i);

                double price = chartItem.getValue(plotModel.getValuesKey());
                if (!Double.isNaN(price)) {
                    result.add(wrap(extractTitle(plotModel), price, yFormatter));
                }
            }

            RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> averagePlot = model.getAveragePlot();
            if (averagePlot != null) {
                double average = chartItem.getValue(averagePlot.getValuesKey());
                if (!Double.isNaN(average)) {
                    result.add(wrap(AVERAGE_TITLE, average, yFormatter));
                }
            }
        }
        return result;
    }

    /**
     * Builds one HTML line, such as "<br/>Average : " followed by the formatted full value. The
     * leading break puts each entry on its own line, and every entry gets priority 200.
     */
    private static Prioritized<String> wrap(String prefix, double value, ChartFormatter yFormatter) {
        String text = "<br/>" + prefix + " : " + yFormatter.formatValue(value).getFullValue();

        return new Prioritized<>(200, text);
    }

}
