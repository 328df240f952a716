/*
 * Builds the per-bar price widgets for study and symbol price bars in three forms: status-string
 * items, fixed data-box items and floating data-box rows. Each form has an overload taking a
 * ThinkscriptIndicatorModel, which reads the hloc list from its UI settings and delegates to a
 * list overload. The list overload walks the hlocs and emits open, high, low and close entries for
 * each one, all at one priority. A high-minus-low range widget exists in each form, and all three
 * compute their value through calculateRange. Two helpers pick the first visible plot and format
 * plot values into labels.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.studies.HlocDataBoxRow;
import com.fenvetro.toschart.databox.regular.studies.SimpleHlocDataBoxRow;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudiesDataBoxUtil {

    /**
     * Full labels for the fixed data-box items. Each is looked up once, when the class loads,
     * through the localizer, with the English text as the fallback.
     */
    private static final String HIGH = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.High",
            "High");
    private static final String LOW  = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.Low",
            "Low");
    private static final String OPEN = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.Open",
            "Open");
    private static final String CLOSE = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.Close",
            "Close");

    /**
     * Short prefixes for the status-string items. The trailing space separates the prefix from the
     * value that follows it.
     */
    private static final String HIGH_SHORT = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.HighShort",
            "H: ");
    private static final String LOW_SHORT  = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.LowShort",
            "L: ");
    private static final String OPEN_SHORT = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.OpenShort",
            "O: ");
    private static final String CLOSE_SHORT = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.CloseShort",
            "C: ");

    /**
     * Colon-suffixed labels for the floating data-box rows.
     */
    private static final String HIGH_COLON = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.HighColon",
            "High:");
    private static final String LOW_COLON  = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.LowColon",
            "Low:");
    private static final String OPEN_COLON = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.OpenColon",
            "Open:");
    private static final String CLOSE_COLON = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.CloseColon",
            "Close:");

    /**
     * Everything here is static, so the constructor is private and the class is never
     * instantiated.
     */
    private StudiesDataBoxUtil() {
    }

    /**
     * Walks the plots in UI-settings order and returns the first one that is not hidden for the
     * given chart data. It returns null when the plot list is empty or every plot is hidden, so
     * callers must handle null.
     */
    public static ThinkscriptPlotModel firstNonHiddenPlot(ThinkscriptIndicatorModel model, CommonChartData data) {
        for (ThinkscriptPlotModel plotModel : model.getUiSettings().getPlots()) {
            if (!ThinkscriptPlotRuntimeUtil.isHidden(plotModel, data)) {
                return plotModel;
            }
        }
        return null;
    }

    /**
     * The painting strategy decides the text. A plot with a boolean strategy renders the number
     * through formatBoolean, and every other plot goes through formatValue.
     */
    public static void setPriceValue(double plotValue, ChartFormatter formatter, ValueLabel label, ThinkscriptPlotModel plot) {
        if (plot.getPaintingSettings().isBooleanPaintingStrategy()) {
            label.setValue(formatter.formatBoolean(plotValue));
        } else {
            label.setValue(formatter.formatValue(plotValue));
        }
    }

    /**
     * Returns the full-text form of the formatted Value rather than the Value itself.
     */
    public static String formatValue(double value, ChartFormatter formatter) {
        final Value priceValue = formatter.formatValue(value);
        return priceValue.getFullValue();
    }

    public static <L extends StatusStringLaf & PaletteLafOwner>
    List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createHlocStatusStringItems(ThinkscriptIndicatorModel indicatorModel,
                                                                                            ChartFormatter formatter)
    {
        final List<RegularHlocModel<PaletteBasedColor>> hlocs = indicatorModel.getUiSettings().getHlocs();
        // Only the SYMBOL type counts as a symbol. Every other indicator type is built as a study,
        // with study priority and the hloc's own color key.
        final boolean isSymbol = indicatorModel.getType() == IndicatorType.SYMBOL;
        return createHlocStatusStringItems(hlocs, isSymbol, formatter);
    }

    public static <L extends StatusStringLaf & PaletteLafOwner>
    List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createHlocStatusStringItems(List<RegularHlocModel<PaletteBasedColor>> hlocs,
                                                                                             boolean isSymbol, ChartFormatter formatter)
    {
        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result = new ArrayList<>();
        // One priority is shared by every item this call creates, so all hlocs of one indicator
        // rank equally in the status string.
        final int priority = isSymbol ? StatusStringItem.SYMBOL : StatusStringItem.STUDY;

        for (RegularHlocModel<PaletteBasedColor> hlocModel : hlocs) {
            // Symbol items get a null color key. Study items carry the hloc's color key.
            final ItemObjectKey<PaletteBasedColor> colorKey = isSymbol ? null : hlocModel.getColorKey();

            final CloseableValue<StatusStringItem<?, L>> open = new CloseableValue<StatusStringItem<?, L>>(
                    new SimpleHlocStatusStringItem<L>(OPEN_SHORT, hlocModel.getOpenKey(), colorKey, formatter));
            final CloseableValue<StatusStringItem<?, L>> high = new CloseableValue<StatusStringItem<?, L>>(
                    new SimpleHlocStatusStringItem<L>(HIGH_SHORT, hlocModel.getHighKey(), colorKey, formatter));
            final CloseableValue<StatusStringItem<?, L>> low = new CloseableValue<StatusStringItem<?, L>>(
                    new SimpleHlocStatusStringItem<L>(LOW_SHORT, hlocModel.getLowKey(), colorKey, formatter));
            final CloseableValue<StatusStringItem<?, L>> close = new CloseableValue<StatusStringItem<?, L>>(
                    new SimpleHlocStatusStringItem<L>(CLOSE_SHORT, hlocModel.getCloseKey(), colorKey, formatter));
            // The items are added in the order open, high, low, close, so the result holds four
            // entries per hloc. For example, two hlocs give eight items, with the second hloc's
            // items at indexes 4 to 7.
            result.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, open));
            result.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, high));
            result.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, low));
            result.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, close));
        }
        return result;
    }

    public static <L extends DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner>
    List<FixedDataBoxItem<L>> createHlocFixedItems(ThinkscriptIndicatorModel model, ChartFormatter formatter) {
        final List<RegularHlocModel<PaletteBasedColor>> hlocs = model.getUiSettings().getHlocs();
        return createHlocFixedItems(hlocs, formatter);
    }

    public static <L extends DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner>
    List<FixedDataBoxItem<L>> createHlocFixedItems(List<RegularHlocModel<PaletteBasedColor>> hlocs, ChartFormatter formatter)
    {
        // An empty input returns the shared immutable empty list, so callers must not add to the
        // result. Non-empty input returns a mutable ArrayList.
        if (hlocs.isEmpty()) {
            return Collections.emptyList();
        }
        // The capacity is sized for exactly four items per hloc.
        final List<FixedDataBoxItem<L>> result = new ArrayList<>(hlocs.size() * 4);
        for (RegularHlocModel<PaletteBasedColor> hloc : hlocs) {
            // Unlike the status-string and floating builders, this path has no symbol flag. Every
            // hloc's own color key is always used.
            final ItemObjectKey<PaletteBasedColor> colorKey = hloc.getColorKey();
            result.addAll(createHlocFixedItems(hloc, colorKey, formatter));
        }
        return result;
    }

    public static <L extends DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner>
    List<FixedDataBoxItem<L>> createHlocFixedItems(RegularHlocModel<PaletteBasedColor> hloc,
                                                      ItemObjectKey<PaletteBasedColor> colorKey,
                                                      ChartFormatter formatter)
    {
        // Returns a new four-element list in the order open, high, low, close. Each item reads its
        // own key from the hloc, and all four share the given color key.
        List<FixedDataBoxItem<L>> result = new ArrayList<>(4);
        result.add(new SimpleColoredFixedDataBoxItem<>(OPEN, hloc.getOpenKey(), colorKey, formatter, null));
        result.add(new SimpleColoredFixedDataBoxItem<>(HIGH, hloc.getHighKey(), colorKey, formatter, null));
        result.add(new SimpleColoredFixedDataBoxItem<>(LOW, hloc.getLowKey(), colorKey, formatter, null));
        result.add(new SimpleColoredFixedDataBoxItem<>(CLOSE, hloc.getCloseKey(), colorKey, formatter, null));
        return result;
    }

    public static <L extends DataBoxLafOwner & PaletteLafOwner>
    List<Prioritized<FloatingDataBoxRow<L>>> createHlocFloatingRows(ThinkscriptIndicatorModel model,
                                                                                    ChartFormatter formatter)
    {
        final List<RegularHlocModel<PaletteBasedColor>> hlocs = model.getUiSettings().getHlocs();
        final boolean isSymbol = model.getType() == IndicatorType.SYMBOL;
        return createHlocFloatingRows(hlocs, isSymbol, formatter);
    }

    public static <L extends DataBoxLafOwner & PaletteLafOwner>
    List<Prioritized<FloatingDataBoxRow<L>>> createHlocFloatingRows(List<RegularHlocModel<PaletteBasedColor>> hlocs,
                                                                                    boolean isSymbol, ChartFormatter formatter)
    {
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<>();
        // Symbol rows use the HLOC priority and study rows use the study priority. The same value
        // applies to all rows built in this call.
        final int priority = isSymbol ? FloatingDataBoxRow.HLOC_PRIORITY : FloatingDataBoxRow.STUDY_PRIORITY;
        // A single converter is obtained per call and shared by every row created below.
        final ColorConverter<PaletteBasedColor, L> colorConverter = PaletteColorConverter.<PaletteBasedColor, L>converter();
        for (RegularHlocModel<PaletteBasedColor> hloc : hlocs) {
            // As in the status-string builder, symbol rows carry no color key, while study rows
            // carry the hloc's own key.
            final ItemObjectKey<PaletteBasedColor> colorKey = isSymbol ? null : hloc.getColorKey();
            result.add(new Prioritized<FloatingDataBoxRow<L>>(priority,
                    new SimpleHlocDataBoxRow<>(hloc.getOpenKey(), colorKey, OPEN_COLON, formatter, colorConverter)));
            result.add(new Prioritized<FloatingDataBoxRow<L>>(priority,
                    new SimpleHlocDataBoxRow<>(hloc.getHighKey(), colorKey, HIGH_COLON, formatter, colorConverter)));
            result.add(new Prioritized<FloatingDataBoxRow<L>>(priority,
                    new SimpleHlocDataBoxRow<>(hloc.getLowKey(), colorKey, LOW_COLON, formatter, colorConverter)));
            result.add(new Prioritized<FloatingDataBoxRow<L>>(priority,
                    new SimpleHlocDataBoxRow<>(hloc.getCloseKey(), colorKey, CLOSE_COLON, formatter, colorConverter)));
        }
        return result;
    }

    /**
     * The range item always uses the fixed HLOC priority. Through the two-argument constructor it
     * is colored with the hloc's own color key.
     */
    public static <L extends DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner>
    Prioritized<FixedDataBoxItem<L>> createRangeFixedDataBoxItem(RegularHlocModel<PaletteBasedColor> hloc,
                                                                                 ChartFormatter formatter)
    {
        final FixedDataBoxItem<L> rangeDataBoxItem = new RangeFixedDataBoxItem<>(hloc, formatter);
        return new Prioritized<FixedDataBoxItem<L>>(FixedDataBoxItem.HLOC_PRIORITY, rangeDataBoxItem);
    }

    /**
     * The floating range row also always uses the HLOC priority, whether the hloc belongs to a
     * symbol or a study. It passes no color key to its superclass.
     */
    public static <L extends DataBoxLafOwner & PaletteLafOwner>
    Prioritized<FloatingDataBoxRow<L>> createRangeFloatingDataBoxRow(RegularHlocModel<PaletteBasedColor> hloc,
                                                                                    ChartFormatter formatter)
    {
        final FloatingDataBoxRow<L> rangeDataBoxRow = new RangeDataBoxRow<>(formatter, hloc);
        return new Prioritized<FloatingDataBoxRow<L>>(FloatingDataBoxRow.HLOC_PRIORITY, rangeDataBoxRow);
    }

    /**
     * The status-string range item always ranks at SYMBOL priority. It is wrapped with the
     * single-argument CloseableValue constructor, unlike the title item, which supplies an
     * explicit close action.
     */
    public static <L extends StatusStringLaf & PaletteLafOwner>
    Prioritized<CloseableValue<StatusStringItem<?, L>>> createRangeStatusStringItem(RegularHlocModel<PaletteBasedColor> hloc,
                                                                                     ChartFormatter formatter)
    {
        RangeStatusStringItem<L> rangeItem = new RangeStatusStringItem<>(formatter, hloc);
        return new Prioritized<CloseableValue<StatusStringItem<?, L>>>(StatusStringItem.SYMBOL,
                new CloseableValue<StatusStringItem<?, L>>(rangeItem));
    }

    /**
     * Subtracts the low value from the high value in the given chart item. For example, high 105.5
     * and low 101.25 give 4.25. A NaN in either key produces NaN under double arithmetic.
     */
    private static double calculateRange(RegularHlocModel<?> hloc, ChartItem chartItem) {
        return chartItem.getValue(hloc.getHighKey()) - chartItem.getValue(hloc.getLowKey());
    }

    /**
     * A fixed data-box item whose value is not read from a single key. It is derived per chart
     * item as high minus low.
     */
    public static class RangeFixedDataBoxItem<L extends DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner>
            extends ColoredFixedDataBoxItem<L> {

        private static final String RANGE = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.RangeFixedDataBoxItem.Range",
                "Range");

        /**
         * Supplies the high and low keys for the range. The generic type is a wildcard because
         * only the keys are used.
         */
        private final RegularHlocModel<?> hloc;

        public RangeFixedDataBoxItem(RegularHlocModel<?> hloc, ItemObjectKey<PaletteBasedColor> colorKey, ChartFormatter formatter) {
            super(RANGE, formatter, colorKey, null);
            this.hloc = hloc;
        }

        /**
         * A convenience constructor that colors the item with the hloc's own color key.
         */
        public RangeFixedDataBoxItem(RegularHlocModel<PaletteBasedColor> hloc, ChartFormatter formatter) {
            this(hloc, hloc.getColorKey(), formatter);
        }

        @Override
        protected double calculateValue(ChartItem chartItem) {
            return StudiesDataBoxUtil.calculateRange(hloc, chartItem);
        }
    }

    /**
     * The floating-row counterpart of the range item, labelled with a trailing colon. It overrides
     * extractValue so that the row shows the computed range.
     */
    private static class RangeDataBoxRow<L extends DataBoxLafOwner & PaletteLafOwner>
            extends HlocDataBoxRow<PaletteBasedColor, L> {

        private static final String RANGE = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.RangeDataBoxRow.Range",
                "Range:");

        private final RegularHlocModel<?> hloc;

        public RangeDataBoxRow(ChartFormatter formatter, RegularHlocModel<?> hloc) {
            super(null, RANGE, formatter, PaletteColorConverter.<PaletteBasedColor, L>converter());
            this.hloc = hloc;
        }

        @Override
        protected double extractValue(ChartItem chartItem) {
            return StudiesDataBoxUtil.calculateRange(hloc, chartItem);
        }
    }

    /**
     * The status-string counterpart of the range item, shown with the short "R" prefix.
     */
    private static class RangeStatusStringItem<L extends StatusStringLaf & PaletteLafOwner>
            extends HlocStatusStringItem<L> {

        private static final String RANGE_SHORT = LocalizerHook.getString_u("toschart.databox.regular.StudiesDataBoxUtil.RangeStatusStringItem.Range",
                "R: ");

        private final RegularHlocModel<?> hloc;

        public RangeStatusStringItem(ChartFormatter formatter, RegularHlocModel<?> hloc) {
            super(RANGE_SHORT, null,  formatter);
            this.hloc = hloc;
        }

        @Override
        protected double extractValue(ChartItem chartItem) {
            return StudiesDataBoxUtil.calculateRange(hloc, chartItem);
        }
    }

}
