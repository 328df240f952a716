/*
 * Swing panel that lays out status string items in a shrinkable layout, ordered by priority.
 * recreateItems closes the old items, asks every provider in the bundle for items and pieces,
 * flattens each piece's items under that piece's priority, sorts them and re-adds their
 * components. update pushes the chart item and crosshair point to items and pieces, then rebuilds
 * the tooltip from the providers' prioritized HTML fragments.
 */
package com.fenvetro.toschart.databox.statusString;

import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.widgets.shrinkable.DefaultShrinkableLayoutLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import org.jetbrains.annotations.NotNull;

/** String, containing various data about main graph and the changes in drawings / indicators,
 * located in status string under the graphics panel.
 *
 * It containts only visualisation and output functional, whereas controller should
 * provide data to this panel.
 *
 * Implement {@link Closeable}, to close the created items.
 */
public final class StatusStringPanel<I extends IndicatorModel, L extends StatusStringLaf> extends JPanel implements Closeable {

    /**
     * Items created directly by providers; these are the only ones update reaches one by one and
     * the only ones close closes.
     */
    private final List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> items = new ArrayList<Prioritized<CloseableValue<StatusStringItem<?, L>>>>();
    /**
     * Pieces are updated as a whole; their items appear in the layout but are not held in the
     * items list.
     */
    private final List<Prioritized<StatusStringPiece<L>>> pieces = new ArrayList<Prioritized<StatusStringPiece<L>>>();
    private final SubgraphModel<I> subgraphModel;
    /**
     * Replaced on every rebuild, because composeTooltip reads its providers.
     */
    private StatusStringBundle<I, L> bundle;
    private final ConvertersAndFormatters converters;
    private final L laf;

    public StatusStringPanel(SubgraphModel<I> subgraphModel,
        StatusStringBundle<I, L> bundle,
        ConvertersAndFormatters converters,
        L laf) {
        super(new ShrinkableLayoutManager(DefaultShrinkableLayoutLogic.REPEAT_ON_MAXIMUM_STATE));
        this.subgraphModel = subgraphModel;
        this.bundle = bundle;
        this.converters = converters;
        this.laf = laf;
        // The background set here shows through the items, whose own backgrounds are cleared in
        // recreateItems.
        setBackground(laf.getStatusStringBackground()); // set panel's background color
        setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, laf.getBorderColor())); // set specific border
        recreateItems(bundle);
    }

    public void recreateItems(StatusStringBundle<I, L> bundle) {
        // Old items are closed before the lists are cleared, since the lists are the only
        // references this panel keeps to them.
        for (Prioritized<CloseableValue<StatusStringItem<?, L>>> item : items)
            item.getValue().getCloseable().close();
        items.clear();
        pieces.clear();
        this.bundle = bundle;

        for (StatusStringProvider<I, L> provider : bundle.getProviders()) {
            items.addAll(provider.createStatusStringItems(subgraphModel, converters));
            pieces.addAll(provider.createStatusStringPieces(subgraphModel, converters));
        }

        // Starts from a copy so that piece items, wrapped here only for sorting and layout, never
        // enter the items list used by update and close.
        final List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> allItems = new ArrayList<Prioritized<CloseableValue<StatusStringItem<?, L>>>>(items);
        for (Prioritized<StatusStringPiece<L>> piece : pieces) {
            final int priority = piece.getPriority();
            for (StatusStringItem<?, L> item : piece.getValue().getItems())
                allItems.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, new CloseableValue<StatusStringItem<?, L>>(item)));
        }

        // Collections.sort is stable, so entries the comparator treats as equal keep insertion
        // order: provider order, with direct items before piece items.
        Collections.sort(allItems, Prioritized.COMPARATOR);

        // Every component is removed and re-added in sorted order; a null background makes each
        // component take the panel's background.
        removeAll();
        for (Prioritized<CloseableValue<StatusStringItem<?, L>>> item : allItems) {
            final StatusStringItem<?, L> value = item.getValue().getValue();
            final JComponent component = value.getComponent();
            component.setBackground(null);
            add(component, value.getConstraints());
        }
    }

    public void hideToolTip() {
        setToolTipText(null);
    }

    /**
     * Collects the tooltip fragments of all providers, sorts them by priority and joins them into
     * one HTML document.
     */
    @NotNull
    private String composeTooltip(ChartItem chartItem, CrosshairPoint mousePoint, ConvertersAndFormatters converters) {
        final List<Prioritized<String>> htmlTexts = new ArrayList<Prioritized<String>>();
        for (StatusStringProvider<I, L> provider : bundle.getProviders()) {
            final List<Prioritized<String>> texts = provider.getTooltipText(subgraphModel, chartItem, mousePoint, converters);
            htmlTexts.addAll(texts);
        }
        Collections.sort(htmlTexts, Prioritized.COMPARATOR);
        final StringBuilder result = new StringBuilder();
        for (Prioritized<String> htmlText : htmlTexts)
            result.append(htmlText.getValue());
        return HtmlUtils.wrapHtml(result.toString());
    }

    /* ========== Model drawer ========== */

    public void update(ChartItem chartItem, CrosshairPoint mousePoint, boolean mouseMoved) {
        // Direct items are updated one by one; each piece receives the same data and handles its
        // own items.
        for (Prioritized<CloseableValue<StatusStringItem<?, L>>> item : items) {
            item.getValue().getValue().update(chartItem, mousePoint, laf);
        }
        for (Prioritized<StatusStringPiece<L>> piece : pieces) {
            piece.getValue().update(chartItem, mousePoint, laf);
        }

        // The tooltip is rebuilt on every update; when it has no text yet, equals returns false,
        // so a mouse-driven update always dismisses the shown tooltip.
        final String text = composeTooltip(chartItem, mousePoint, converters);
        if (mouseMoved && !text.equals(getToolTipText())) {
            // hide tool tip for showing new immediately
            ToolTipManager.sharedInstance().mousePressed(null);
        }
        setToolTipText(text);

        // Item widths change with their text, so the shrinkable layout has to recompute which
        // items are expanded, shrunk or hidden.
        revalidate();
    }

    /**
     * Closes all created items.
     */
    @Override
    public void close() {
        // Closes only the items list, the same set recreateItems closes before a rebuild.
        for (Prioritized<CloseableValue<StatusStringItem<?, L>>> item : items)
            item.getValue().getCloseable().close();
    }
}
