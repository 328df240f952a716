/*
 * Builds the data box, status-string and tooltip entries for the symbol (price bar) and volume
 * indicators of a chart subgraph. Each public create method walks the subgraph's indicators, skips
 * those whose UI settings are hidden, takes the indicator's y formatter from the converters and
 * switches on the indicator type; any other type adds nothing. Symbol entries use only the first
 * HLOC model and add open/high/low/close entries followed by a range entry, while volume entries
 * use the first plot's values key. Every entry is wrapped in Prioritized with a priority constant,
 * and the fixed-piece and status-string-piece methods always return empty lists.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.databox.statusString.items.TextStatusStringItem;
import com.fenvetro.toschart.databox.statusString.items.ValueStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.util.StringEscapeUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bound on L combines the look-and-feel owners needed by the fixed items, the floating rows
 * and the status-string items, so one laf object serves all of them.
 */
public class RegularDataBoxProvider<L extends StatusStringLaf & DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner> implements DataBoxProvider<ThinkscriptIndicatorModel, L> {

    /**
     * Localized labels, each with a default text used as the fallback value of the lookup.
     */
    private static final String VOLUME_LABEL = LocalizerHook.getString_u("toschart.databox.regular.RegularDataBoxProvider.VolumeLabel", "Volume: %s");
    private static final String VOLUME = LocalizerHook.getString_u("toschart.databox.regular.RegularDataBoxProvider.Volume", "Volume");
    private static final String VOLUME_WITH_SPACE = LocalizerHook.getString_u("toschart.databox.regular.RegularDataBoxProvider.VolumeWithSpace", "Volume ");
    /**
     * Positional arguments 1 to 5 are open, high, low, close and range, in the order
     * getTooltipText passes them.
     */
    private static final String SYMBOL_LABEL =
            LocalizerHook.getString_u("toschart.databox.regular.RegularDataBoxProvider.SymbolLabel", "O: %1$s H: %2$s L: %3$s C: %4$s R: %5$s");

    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<ThinkscriptIndicatorModel> base,
            ConvertersAndFormatters converters) {
        // The capacity of 2 is only a size hint, because a symbol indicator alone adds its HLOC
        // items plus a range item and the list grows as needed.
        List<Prioritized<FixedDataBoxItem<L>>> result = new ArrayList<>(2);
        for (ThinkscriptIndicatorModel indicator : base.getIndicators()) {
            if (indicator.getUiSettings().isHidden()) {
                continue;
            }
            ChartFormatter yFormatter = converters.getYFormatter(indicator);
            switch (indicator.getType()) {
                case SYMBOL:
                    final List<RegularHlocModel<PaletteBasedColor>> hlocs = indicator.getUiSettings().getHlocs();
                    // This continue applies to the loop, not the switch, so a symbol indicator
                    // with no HLOC models adds nothing and the next indicator is processed.
                    if (hlocs.isEmpty()) {
                        continue;
                    }
                    // Only the first HLOC model is shown, even when the settings hold several.
                    RegularHlocModel<PaletteBasedColor> regularHlocModel = hlocs.get(0);

                    // The HLOC items and the range item added below all carry HLOC_PRIORITY.
                    for (FixedDataBoxItem<L> item : StudiesDataBoxUtil.<L>createHlocFixedItems(regularHlocModel, null, yFormatter)) {
                        result.add(new Prioritized<>(FixedDataBoxItem.HLOC_PRIORITY, item));
                    }
                    FixedDataBoxItem<L> resultItem = new StudiesDataBoxUtil.RangeFixedDataBoxItem<>(regularHlocModel, null, yFormatter);
                    result.add(new Prioritized<>(FixedDataBoxItem.HLOC_PRIORITY, resultItem));
                    break;
                case VOLUME:
                    // The volume indicator must have at least one plot, because get(0) on an empty
                    // list throws IndexOutOfBoundsException.
                    ThinkscriptPlotModel volumePlotModel = indicator.getUiSettings().getPlots().get(0);
                    if (volumePlotModel.isHiddenStatic()) {
                        continue;
                    }
                    // No color key and no constant color are given, so only the name, the values
                    // key and the formatter define this item.
                    FixedDataBoxItem<L> volume = new SimpleColoredFixedDataBoxItem<>(VOLUME, volumePlotModel.getValuesKey(), null, yFormatter, null);
                    result.add(new Prioritized<>(FixedDataBoxItem.VOLUME_PRIORITY, volume));
                    break;
                default:
                    //nothing
            }
        }
        return result;
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<ThinkscriptIndicatorModel> base,
            ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(SubgraphModel<ThinkscriptIndicatorModel> base,
            ConvertersAndFormatters converters) {
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<>();
        for (ThinkscriptIndicatorModel indicator : base.getIndicators()) {
            ThinkscriptIndicatorUISettings uiSettings = indicator.getUiSettings();
            if (uiSettings.isHidden()) {
                continue;
            }
            ChartFormatter yFormatter = converters.getYFormatter(indicator);
            switch (indicator.getType()) {
                case SYMBOL:
                    // createSymbolRow returns an empty list when there is no HLOC model, so no
                    // extra check is needed here.
                    result.addAll(createSymbolRow(indicator, yFormatter));
                    break;
                case VOLUME:
                    ThinkscriptPlotModel volumeModel = uiSettings.getPlots().get(0);
                    if (volumeModel.isHiddenStatic()) {
                        continue;
                    }
                    result.add(new Prioritized<FloatingDataBoxRow<L>>(FloatingDataBoxRow.VOLUME_PRIORITY, new VolumeDataBoxRow<L>(volumeModel, yFormatter)));
                default:
                    //nothing
            }
        }
        return result;
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(SubgraphModel<ThinkscriptIndicatorModel> base,
            ConvertersAndFormatters converters) {
        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result = new ArrayList<>();
        for (ThinkscriptIndicatorModel indicator : base.getIndicators()) {
            if (indicator.getUiSettings().isHidden()) {
                continue;
            }
            ChartFormatter yFormatter = converters.getYFormatter(indicator);
            switch (indicator.getType()) {
                case SYMBOL:
                    final List<RegularHlocModel<PaletteBasedColor>> hlocs = indicator.getUiSettings().getHlocs();
                    if (hlocs.isEmpty()) {
                        continue;
                    }

                    result.addAll(StudiesDataBoxUtil.createHlocStatusStringItems(indicator, yFormatter));
                    result.add(StudiesDataBoxUtil.createRangeStatusStringItem(hlocs.get(0), yFormatter));
                    break;
                case VOLUME:
                    // The Volume text item is added before the hidden check, so a statically
                    // hidden volume plot still leaves its label in the status string, just without
                    // a value item.
                    TextStatusStringItem<L> volume = new TextStatusStringItem<>(VOLUME, null);
                    result.add(new Prioritized<>(StatusStringItem.VOLUME, new CloseableValue<StatusStringItem<?, L>>(volume)));
                    final ThinkscriptPlotModel volumePlotModel = indicator.getUiSettings().getPlots().get(0);
                    if (volumePlotModel.isHiddenStatic())
                        continue;
                    // The anonymous item captures volumePlotModel and yFormatter. On each update
                    // it reads the volume at the crosshair's chart item and formats it into the
                    // inherited valueLabel.
                    ValueStatusStringItem<L> valueItem = new ValueStatusStringItem<L>("") {
                        @Override
                        public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
                            // The superclass update runs first, and then the value label is
                            // overwritten with the formatted volume.
                            super.update(chartItem, mousePoint, laf);
                            double value = chartItem.getValue(volumePlotModel.getValuesKey());
                            valueLabel.setValue(yFormatter.formatValue(value));
                        }
                    };
                    result.add(new Prioritized<>(StatusStringItem.VOLUME, new CloseableValue<StatusStringItem<?, L>>(valueItem)));
                    break;
                default:
                    //nothing
            }
        }
        return result;
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(SubgraphModel<ThinkscriptIndicatorModel> base,
            ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<ThinkscriptIndicatorModel> base, ChartItem chartItem,
            CrosshairPoint crosshairPoint, ConvertersAndFormatters converters) {
        List<Prioritized<String>> result = new ArrayList<>();
        for (ThinkscriptIndicatorModel indicator : base.getIndicators()) {
            if (indicator.getUiSettings().isHidden()) {
                continue;
            }
            ChartFormatter yFormatter = converters.getYFormatter(indicator);
            switch (indicator.getType()) {
                case SYMBOL:
                    final List<RegularHlocModel<PaletteBasedColor>> hlocs = indicator.getUiSettings().getHlocs();
                    if (hlocs.isEmpty()) {
                        continue;
                    }
                    RegularHlocModel<PaletteBasedColor> regularHlocModel = hlocs.get(0);
                    // The close price is the gate: a chart item with no close value (NaN) produces
                    // no symbol line in the tooltip.
                    double closePrice = chartItem.getValue(regularHlocModel.getCloseKey());
                    if (Double.isNaN(closePrice)) {
                        continue;
                    }
                    double highPrice = chartItem.getValue(regularHlocModel.getHighKey());
                    double lowPrice = chartItem.getValue(regularHlocModel.getLowKey());
                    String openString = StudiesDataBoxUtil.formatValue(chartItem.getValue(regularHlocModel.getOpenKey()), yFormatter);
                    String highString = StudiesDataBoxUtil.formatValue(highPrice, yFormatter);
                    String lowString = StudiesDataBoxUtil.formatValue(lowPrice, yFormatter);
                    String closeString = StudiesDataBoxUtil.formatValue(closePrice, yFormatter);
                    // The range is high minus low. For example, a high of 105.50 and a low of
                    // 101.25 give 4.25, which is then formatted like the prices.
                    String rangeString = StudiesDataBoxUtil.formatValue(highPrice - lowPrice, yFormatter);
                    // The formatted text is HTML-escaped before the line break is appended, so the
                    // br tag itself is not escaped.
                    String symbol = StringEscapeUtils.escapeHTML(String.format(SYMBOL_LABEL, openString, highString, lowString, closeString, rangeString)) + "<br/>";
                    result.add(new Prioritized<String>(SYMBOL_TOOLTIP_PRIORITY, symbol));
                    break;
                case VOLUME:
                    // Like the symbol case, this reads the first plot and skips the tooltip line
                    // when the chart item holds NaN for it.
                    double volume = chartItem.getValue(indicator.getUiSettings().getPlots().get(0).getValuesKey());
                    if (Double.isNaN(volume)) {
                        continue;
                    }
                    String tooltip = StringEscapeUtils.escapeHTML(String.format(VOLUME_LABEL, StudiesDataBoxUtil.formatValue(volume, yFormatter))) + "<br/>";
                    result.add(new Prioritized<>(VOLUME_TOOLTIP_PRIORITY, tooltip));
                    break;
                default:
                    //nothing
            }
        }
        return result;
    }

    /**
     * The HLOC floating rows come first, followed by one range row built from the first HLOC
     * model. An empty HLOC list yields an empty result.
     */
    private static <L extends DataBoxLafOwner & PaletteLafOwner> List<Prioritized<FloatingDataBoxRow<L>>> createSymbolRow(ThinkscriptIndicatorModel base,
            ChartFormatter yFormatter) {
        final List<RegularHlocModel<PaletteBasedColor>> hlocs = base.getUiSettings().getHlocs();
        if (hlocs.isEmpty())
            return Collections.emptyList();
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<>();
        result.addAll(StudiesDataBoxUtil.createHlocFloatingRows(base, yFormatter));
        result.add(StudiesDataBoxUtil.createRangeFloatingDataBoxRow(hlocs.get(0), yFormatter));
        return result;
    }

    /**
     * Volume row with the fixed localized label and no color of its own.
     */
    private static class VolumeDataBoxRow<L extends DataBoxLafOwner & PaletteLafOwner> extends SimpleDataBoxRow<L> {

        public VolumeDataBoxRow(ThinkscriptPlotModel plot, ChartFormatter formatter) {
            super(plot, formatter);
        }

        @Override
        protected String getText() {
            return VOLUME_WITH_SPACE;
        }

        @Override
        protected Color calculateColor(Color actualColor, L laf) {
            // Returning null discards both the item's palette color and the plot color. In Swing,
            // a null foreground makes each label use its parent's foreground.
            return null;
        }

    }

}
