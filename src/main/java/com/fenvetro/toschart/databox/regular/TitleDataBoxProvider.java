/*
 * Shows the chart's subscription label as a title in the floating data box, the status string and
 * the tooltip, but only for subgraph index 0. Every other subgraph, and the fixed-box and
 * status-piece hooks, gets empty lists. The status-string title keeps its text current by
 * registering a context listener for symbol changes and a chart listener for timeframe changes.
 * Its close action removes both listeners, so the returned CloseableValue must be closed when
 * discarded. Each update call also rebuilds the text and restyles the label with the bold
 * status-string color and font.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ContextEvent;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.util.StringEscapeUtils;

import java.awt.Font;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class TitleDataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner & StatusStringLaf>
        implements DataBoxProvider<I, L> {

    /**
     * The context is shared by every title widget this provider creates. Those widgets read the
     * label text from it and register listeners on it.
     */
    private final ChartContext context;

    public TitleDataBoxProvider(ChartContext context) {
        this.context = context;
    }

    //floating data box
    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(SubgraphModel<I> subgraphModel,
                                                                              ConvertersAndFormatters converters) {
        // Only the first subgraph gets a title, so it appears once per chart instead of once per
        // pane.
        if (subgraphModel.getIndex() != 0) {
            return Collections.emptyList();
        }
        // The floating row registers no listeners. Its text refreshes only when update is called.
        final FloatingDataBoxRow<L> titleRow = new FloatingTitleDataBoxRow<>(context);
        return Collections.singletonList(new Prioritized<FloatingDataBoxRow<L>>(FloatingDataBoxRow.TITLE_PRIORITY,
                titleRow));
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(SubgraphModel<I> subgraphModel,
                                                                                             ConvertersAndFormatters converters) {
        if (subgraphModel.getIndex() != 0) {
            return Collections.emptyList();
        }
        // Each call creates a new title item with its own pair of listeners, so each returned item
        // needs its own close.
        final TitleDataBox<L> titleDataBox = new TitleDataBox<>(context);

        final ModelListener<ContextEvent<?>> contextListener = new ModelListener<ContextEvent<?>>() {
            @Override
            public void onModelChange(ContextEvent<?> event) {
                // Only symbol changes trigger a refresh here. Timeframe changes arrive through the
                // chart listener below.
                if (event.getType() == ContextEvent.ContextEventType.SYMBOL_CHANGED) {
                    titleDataBox.updateText();
                }
            }
        };

        final ChartEventListener chartEventListener = new ChartEventListener() {
            @Override
            public void handleEvent(ChartEvent event) {
                if (event.getEventType() == ChartEventType.TIMEFRAME_CHANGED) {
                    titleDataBox.updateText();
                }
            }
        };

        // The listeners are registered before the item is returned. They stay attached until the
        // close action below runs.
        context.getCommands().getChart().addChartEventListener(chartEventListener);
        context.addListener(contextListener);

        // Priority 0. The Closeable is the close action that unregisters exactly the two listeners
        // added above.
        final Prioritized<CloseableValue<StatusStringItem<?, L>>> prioritized = new Prioritized<>(StatusStringItem.TITLE,
                new CloseableValue<StatusStringItem<?, L>>(titleDataBox, new Closeable() {
            @Override
            public void close() {
                context.getCommands().getChart().removeChartEventListener(chartEventListener);
                context.removeListener(contextListener);
            }
        }));
        return Collections.singletonList(prioritized);
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(SubgraphModel<I> subgraphModel,
                                                                            ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraphModel, ChartItem chartItem,
                                                    CrosshairPoint mousePoint, ConvertersAndFormatters converters) {
        if (subgraphModel.getIndex() != 0) {
            return Collections.emptyList();
        }
        // A trailing space is appended before HTML escaping, so characters such as & in the label
        // become entities in the tooltip.
        final String text = Utils.buildSubscriptionLabel(context) + " ";
        final String html = StringEscapeUtils.escapeHTML(text);
        return Collections.singletonList(new Prioritized<String>(TITLE_TOOLTIP_PRIORITY, html));
    }

    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<I> subgraphModel,
                                                                          ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<I> subgraphModel,
                                                                            ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    /**
     * Serves as both a status-string item and a floating row. The label is the name component, and
     * a null value component means there is no separate value cell.
     */
    private static class TitleDataBox<L extends StatusStringLaf> extends StatusStringItem<JLabel, L>
            implements FloatingDataBoxRow<L> {

        private final ChartContext context;

        public TitleDataBox(ChartContext context) {
            super(new JLabel());
            this.context = context;
            // Sets the text at construction, so the label has content before the first update or
            // event.
            updateText();
        }

        private void updateText() {
            final JLabel original = getOriginal();
            final String text = Utils.buildSubscriptionLabel(context);
            // An empty label is hidden instead of shown blank. Visibility is recomputed on every
            // call, so the label reappears once the text becomes non-empty.
            original.setVisible(!text.isEmpty());
            original.setText(text);
        }

        @Override
        public JComponent getNameComponent() {
            return getOriginal();
        }

        @Override
        public JComponent getValueComponent() {
            //empty
            return null;
        }

        @Override
        public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
            // The text, color and font are set after super.update, so they are the last values
            // applied to the label during this call.
            super.update(chartItem, mousePoint, laf);
            updateText();
            final JComponent name = getOriginal();
            name.setForeground(laf.getStatusStrFstPartColor());
            final Font font = laf.getFontLookAndFeel().getFont();
            // Keeps the look-and-feel font's name and size but forces bold. A new Font object is
            // created on every update.
            final Font boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
            name.setFont(boldFont);
        }
    }

    /**
     * The floating data-box variant of the title, identical except for the label border.
     */
    private static final class FloatingTitleDataBoxRow<L extends StatusStringLaf> extends TitleDataBox<L> {

        public FloatingTitleDataBoxRow(ChartContext context) {
            super(context);
        }

        @Override
        public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
            super.update(chartItem, mousePoint, laf);
            //remove the label border
            getOriginal().setBorder(null);
        }
    }

}
