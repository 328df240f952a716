/*
 * Adds corporate-action labels to the status string and contributes nothing to the base piece,
 * fixed pieces, floating rows, status-string pieces or tooltip. When
 * CorporateActionsMixin.needCorporateActions accepts the subgraph, it builds one
 * CorporateActionsStatusStringItem for each CorporateActionsKey constant, in declaration order. It
 * wraps each item in CloseableValue and ranks all of them with the same
 * StatusStringItem.CORPORATE_ACTIONS priority. Each item then shows or hides itself per bar,
 * depending on whether that bar carries its kind of action. No state is held, so the result
 * depends only on the subgraph passed in.
 */
package com.fenvetro.toschart.databox.regular.corporateActions;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixin;
import com.fenvetro.toschart.corporateactions.api.CorporateActionsKey;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link com.fenvetro.toschart.databox.regular.DataBoxProvider} for corporate actions items attached to bar chart model
 */
public class CorporateActionsDataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner & StatusStringLaf> implements DataBoxProvider<I, L> {
    /**
     * Corporate actions never add items to the fixed base piece.
     */
    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        // A subgraph that does not need corporate actions gets no labels at all, not hidden ones.
        if (!CorporateActionsMixin.needCorporateActions(subgraph))
            return Collections.emptyList();

        // The enum constants set both how many labels are built and the order they are listed in.
        CorporateActionsKey[] values = CorporateActionsKey.values();
        // Sized to the constant count; for example, with four constants the list ends up holding
        // exactly four entries.
        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result = new ArrayList<>(values.length);

        // Each key gets its own label, so one bar can show several actions at once, each on a
        // separate label.
        for (CorporateActionsKey key : values) {
            CloseableValue<StatusStringItem<?, L>> stringItem = new CloseableValue<>(
                    new CorporateActionsStatusStringItem<>(key));
            // Every entry shares one priority; the entries differ only by the key their item
            // reads.
            result.add(new Prioritized<>(StatusStringItem.CORPORATE_ACTIONS, stringItem));
        }

        // Unlike the empty-list branch, this list is a mutable ArrayList.
        return result;
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        return Collections.emptyList();
    }

    /**
     * Corporate-action details reach the user through the status-string labels, not through
     * tooltip lines.
     */
    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraph, ChartItem item, CrosshairPoint mouseLocation, ConvertersAndFormatters formatter) {
        return Collections.emptyList();
    }
}
