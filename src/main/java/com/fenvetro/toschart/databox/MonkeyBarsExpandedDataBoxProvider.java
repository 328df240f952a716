/*
 * Data box provider that only reacts to subgraphs holding a symbol indicator. For such a subgraph
 * it adds open, high, low and close entries plus a range entry to the fixed data box, to the
 * floating data box rows and to the status string. Each of those three builders first scans the
 * subgraph's indicators, then builds a fresh HLOC model over the symbol's OPEN, HIGH, LOW and
 * CLOSE series. It takes the Y formatter from the converters and hands both to StudiesDataBoxUtil.
 * Other subgraphs, fixed pieces, status string pieces and tooltips get empty lists.
 */
package com.fenvetro.toschart.databox;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.regular.StudiesDataBoxUtil;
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
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonkeyBarsExpandedDataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner & StatusStringLaf & FixedDataBoxLafOwner & PaletteLafOwner>
        implements DataBoxProvider<I, L> {

    /**
     * Each HLOC item is wrapped with HLOC_PRIORITY here, while the range item arrives already
     * prioritized from StudiesDataBoxUtil.
     */
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(
        SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {

        // Subgraphs without a symbol indicator contribute nothing, so callers get an empty
        // immutable list.
        if (!containsIndicatorType(subgraphModel, IndicatorType.SYMBOL))
            return Collections.emptyList();

        RegularHlocModel<PaletteBasedColor> hloc = createHlocModel();

        // The capacity of 5 is only a sizing hint; the list grows if the utility returns more
        // items.
        List<Prioritized<FixedDataBoxItem<L>>> result = new ArrayList<>(5);

        ChartFormatter formatter = converters.getYFormatter(null);

        // The utility takes a list of HLOC models, so the single model is wrapped in a one-element
        // list.
        for (FixedDataBoxItem<L> fixedDataBoxItem : StudiesDataBoxUtil.<L>createHlocFixedItems(Collections.singletonList(hloc), formatter)) {
            result.add(new Prioritized<>(FixedDataBoxItem.HLOC_PRIORITY, fixedDataBoxItem));
        }

        // The range item is added after the HLOC items, so it comes last in list order.
        result.add(StudiesDataBoxUtil.createRangeFixedDataBoxItem(hloc, formatter));

        return result;
    }

    /**
     * This provider adds nothing as separate pieces; its fixed data box content goes only through
     * createItemsForBasePiece.
     */
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    /**
     * Same steps as createItemsForBasePiece, but the HLOC rows come already prioritized from
     * StudiesDataBoxUtil, so they are added as a group.
     */
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(
        SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {

        if (!containsIndicatorType(subgraphModel, IndicatorType.SYMBOL))
            return Collections.emptyList();

        RegularHlocModel<PaletteBasedColor> hloc = createHlocModel();

        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<>(5);

        ChartFormatter formatter = converters.getYFormatter(null);

        result.addAll(StudiesDataBoxUtil.createHlocFloatingRows(
            Collections.singletonList(hloc),
            true,
            formatter));

        result.add(StudiesDataBoxUtil.createRangeFloatingDataBoxRow(
            hloc,
            formatter));

        return result;
    }

    /**
     * Mirrors the floating-row builder: the HLOC status string items come first and the range item
     * follows, all built over the same fresh model.
     */
    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(
        SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {

        if (!containsIndicatorType(subgraphModel, IndicatorType.SYMBOL))
            return Collections.emptyList();

        RegularHlocModel<PaletteBasedColor> hloc = createHlocModel();


        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result = new ArrayList<>(5);

        ChartFormatter formatter = converters.getYFormatter(null);

        result.addAll(StudiesDataBoxUtil.createHlocStatusStringItems(Collections.singletonList(hloc), true, formatter));

        result.add(StudiesDataBoxUtil.createRangeStatusStringItem(hloc, formatter));

        return result;
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(
        SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {

        return Collections.emptyList();
    }

    /**
     * Tooltips are not produced by this provider; an empty list is always returned.
     */
    public List<Prioritized<String>> getTooltipText(
        SubgraphModel<I> model,
        ChartItem indicatorItem,
        CrosshairPoint point,
        ConvertersAndFormatters converters) {

        return Collections.emptyList();
    }

    /**
     * Scans the indicators in order and compares types by identity, returning true at the first
     * match; an empty indicator list yields false.
     */
    private static boolean containsIndicatorType(SubgraphModel<? extends IndicatorModel> model, IndicatorType type) {
        for (IndicatorModel indicatorModel : model.getIndicators()) {
            if (indicatorModel.getType() == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a new model on each call, so the three builder methods never share a model instance
     * between the entries they return.
     */
    private static RegularHlocModel<PaletteBasedColor> createHlocModel() {
        return new RegularHlocModel<>(
            null,
            null,
            SymbolUtil.OPEN,
            SymbolUtil.HIGH,
            SymbolUtil.LOW,
            SymbolUtil.CLOSE,
            PaletteBasedColor.class);
    }
}
