/*
 * Adds trade execution history to a chart's price subgraph. It acts only when the model's show
 * flag is on and the subgraph holds a SYMBOL indicator. In that case it contributes a buffer-layer
 * painter and a quick-layer painter, tooltips that list trades, and left-click actions that open a
 * popup table. Both painters and both mouse lookups share the one TradePillStorage and the one
 * TradePillPainter created in the constructor. Each hook repeats the same show-flag and
 * price-subgraph check; when it fails, the hook returns an empty result, or null for click
 * actions.
 */
package com.fenvetro.toschart.tradehistory;

import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.tradehistory.api.TradeInfo;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLafOwner;
import com.fenvetro.toschart.tradehistory.model.TradeHistoryMixinModel;
import com.fenvetro.toschart.tradehistory.painter.TradePill;
import com.fenvetro.toschart.tradehistory.painter.TradePillBackgroundPainter;
import com.fenvetro.toschart.tradehistory.painter.TradePillForegroundPainter;
import com.fenvetro.toschart.tradehistory.painter.TradePillPainter;
import com.fenvetro.toschart.tradehistory.painter.TradePillStorage;
import com.fenvetro.toschart.tradehistory.widget.TradePopupTable;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TradeHistoryMixin<I extends IndicatorModel, L extends TradeHistoryLafOwner> extends SubgraphMixin<I, L> {
    /**
     * Priority attached to the list of click actions returned by getClickActions.
     */
    private static final int POPUP_PRIORITY = 100_001;

    private final TradeHistoryMixinModel mixinModel;
    private final TradePillPainter painter;
    /**
     * A single storage instance is handed to both painters and is queried by getTooltip and
     * getClickActions for the pills under the mouse.
     */
    private final TradePillStorage pillStorage;
    /**
     * Shared by every popup table this mixin opens; it is configured once in the constructor.
     */
    private final DateFormat dateFormat;
    private final UserNoteService userNoteService;
    private final TickSizeProvider tickSizeProvider;

    /**
     * Uses UserNoteService.VOID as the note service.
     */
    public TradeHistoryMixin(TradeHistoryMixinModel mixinModel, TimeZone timeZone, TickSizeProvider tickSizeProvider) {
        this(mixinModel, timeZone, UserNoteService.VOID, tickSizeProvider);
    }

    public TradeHistoryMixin(TradeHistoryMixinModel mixinModel, TimeZone timeZone, UserNoteService userNoteService,
        TickSizeProvider tickSizeProvider)
    {
        this.mixinModel = mixinModel;
        this.tickSizeProvider = tickSizeProvider;
        // Short date with medium time in the default locale; a null timeZone leaves the formatter
        // on the JVM default zone.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        }
        pillStorage = new TradePillStorage();
        painter = new TradePillPainter();
        this.userNoteService = userNoteService;
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
        SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters)
    {
        // Only a price subgraph with history shown gets a painter; in every other case an empty
        // set is returned rather than null.
        if (mixinModel.isShowTradeHistory() && isPriceSubgraph(subgraphModel)) {
            // The buy and sell anchor keys come from the model, and the tick size provider is
            // passed through unchanged.
            return Collections.singleton(Prioritized.create(1050,
                new TradePillBackgroundPainter(pillStorage, mixinModel.getBuyAnchorKey(),
                    mixinModel.getSellAnchorKey(), converters, painter, tickSizeProvider)));
        }
        return Collections.emptySet();
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(
        SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters)
    {
        if (mixinModel.isShowTradeHistory() && isPriceSubgraph(subgraphModel)) {
            // The quick-layer painter reads the same pill storage and painter instances as the
            // buffer-layer one.
            return Collections.singleton(Prioritized
                .create(860, new TradePillForegroundPainter(pillStorage, painter)));
        }
        return Collections.emptySet();
    }

    @Override
    public List<HtmlPiece> getTooltip(L lafOwner, SubgraphModel<I> subgraphModel, Point2D mousePoint,
        VisibleChartData visibleData, ConvertersAndFormatters converters)
    {
        if (mixinModel.isShowTradeHistory() && isPriceSubgraph(subgraphModel)) {
            List<HtmlPiece> toolTips = new ArrayList<>();
            // Every pill under the crosshair point contributes one tooltip piece per trade, in
            // pill order and then trade order; for example, two pills holding three trades and one
            // trade yield four pieces.
            List<TradePill> pills = pillStorage
                .getPillsUnderMouse(CrosshairPoint.inCurrentSubgraph(mousePoint, converters));
            for (TradePill tradePill : pills) {
                for (TradeInfo tradeInfo : tradePill.getTrades()) {
                    toolTips.add(HtmlPiece
                        .rawText(tradeInfo.getDescription(converters.getYFormatter(null))));
                }
            }
            return toolTips;
        }
        return Collections.emptyList();
    }

    @Override
    public Prioritized<List<Action>> getClickActions(L lafOwner, SubgraphModel<I> subgraphModel,
        ClickEventType eventType, MouseEvent mouseEvent, VisibleChartData visibleData,
        ConvertersAndFormatters converters)
    {
        // Only left clicks are handled; any other event type, hidden history or a non-price
        // subgraph yields null rather than an empty prioritized list.
        if (eventType == ClickEventType.LEFT_CLICK && mixinModel.isShowTradeHistory() &&
            isPriceSubgraph(subgraphModel))
        {
            List<TradePill> pillsUnderMouse = pillStorage
                .getPillsUnderMouse(CrosshairPoint.inCurrentSubgraph(mouseEvent.getPoint(), converters));
            // Builds one action per pill under the mouse; when no pill is hit, an empty list is
            // still returned with POPUP_PRIORITY.
            List<Action> actions = pillsUnderMouse.stream()
                .map(pill -> createAction(lafOwner, mouseEvent, pill, converters
                    .getYFormatter(null)))
                .collect(Collectors.toList());
            return new Prioritized<>(POPUP_PRIORITY, actions);
        }
        return null;
    }

    private Action createAction(TradeHistoryLafOwner lafOwner, MouseEvent mouseEvent, TradePill pill,
        ChartFormatter formatter)
    {
        // The action is labeled with the pill's description, and its popup is built only when the
        // action runs, from the pill captured at click time.
        return new AbstractAction(pill.getDescription()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                JTable table = new TradePopupTable(pill.getTrades(),
                    dateFormat, lafOwner.getFontLookAndFeel().getFont(),
                    lafOwner.getTradeHistoryLaf(), userNoteService, formatter);
                JPanel tablePanel = new JPanel(new BorderLayout());
                // A JTable outside a scroll pane does not show its header, so the header is placed
                // above the table by hand.
                tablePanel.add(table, BorderLayout.CENTER);
                tablePanel.add(table.getTableHeader(), BorderLayout.NORTH);
                // The popup anchor is the pill's right edge at its vertical center, in the clicked
                // component's coordinates; it is then converted to screen coordinates for the
                // balloon.
                Point point = new Point((int) pill.getBounds().getMaxX(),
                    (int) (pill.getBounds().getCenterY()));
                SwingUtilities.convertPointToScreen(point, mouseEvent.getComponent());
                // The owner cast requires the clicked component to be a JComponent.
                lafOwner.getComponentFactory().createBalloonPopupBuilder()
                    .withContent(tablePanel)
                    .withPointToShow(point)
                    .withOwner((JComponent) mouseEvent.getComponent())
                    .withType(BalloonPopupBuilder.BalloonType.PLAIN)
                    .build()
                    .show(4);
            }
        };
    }

    /**
     * Returns true as soon as any indicator is of SYMBOL type; a subgraph with no indicators is
     * not a price subgraph.
     */
    private boolean isPriceSubgraph(SubgraphModel<I> model) {
        for (I indicator : model.getIndicators()) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                return true;
            }
        }
        return false;
    }
}
