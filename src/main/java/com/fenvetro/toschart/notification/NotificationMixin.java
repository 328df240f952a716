/*
 * Hooks chart warnings into a chart's subgraphs. For the subgraph at index 0 it contributes a
 * buffer-layer painter that draws the warning icon and a quick-layer painter that swaps in the
 * hover icon when the crosshair is over it. A click is turned into a popup action only when it
 * lands on that icon, using the same static hit test as the hover painter, so the clickable area
 * matches what is drawn. The painters and the popup all read the single ChartWarnings instance
 * passed in, and the subgraph component itself is returned unchanged.
 */
package com.fenvetro.toschart.notification;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.warnings.ChartWarnings;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.notification.laf.NotificationLafOwner;
import com.fenvetro.toschart.notification.painter.NotificationBackgroundPainter;
import com.fenvetro.toschart.notification.painter.NotificationForegroundPainter;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * L must provide both the notification look and the component factory, because the popup action
 * needs the icons and also builds separators and the balloon.
 */
public class NotificationMixin<I extends IndicatorModel, L extends NotificationLafOwner & ComponentFactoryOwner>
        extends SubgraphMixin<I, L> {

    /**
     * Shared with every painter and popup this mixin creates, so they all reflect the same current
     * warnings.
     */
    private final ChartWarnings chartWarnings;
    /**
     * Passed on to each popup, where the per-warning panels receive it along with the warning
     * category.
     */
    private final NotificationStorableModel model;
    private final BufferTrigger trigger;

    public NotificationMixin(ChartWarnings chartWarnings, NotificationStorableModel model,
                             BufferTrigger trigger) {
        this.chartWarnings = chartWarnings;
        this.model = model;
        this.trigger = trigger;
    }

    @Override
    public CloseableValue<JComponent> wrapSubgraph(JComponent wrapped,
                                                   SubgraphModel<I> model,
                                                   @Deprecated ConvertersAndFormatters convertersAndFormatters,
                                                   L lafOwner) {
        return new CloseableValue<JComponent>(wrapped);
    }

    @Override
    public Prioritized<List<Action>> getClickActions(L lafOwner,
                                                     SubgraphModel<I> subgraphModel,
                                                     ClickEventType type,
                                                     MouseEvent mouseEvent,
                                                     VisibleChartData data,
                                                     ConvertersAndFormatters convertersAndFormatters) {
        // calculate whether we should show the popup or not.
        Point clickPosition = mouseEvent.getPoint();
        // The hit test measures the hover icon, the same icon the foreground painter uses, so the
        // region checked is the hover icon's bounds at the painter offsets.
        Icon hoverIcon = lafOwner.getNotificationLookAndFeel().getNotificationOnHoverIcon();
        if (!NotificationForegroundPainter.isMouseOver(clickPosition, chartWarnings, hoverIcon)) {
            // A click off the icon, or any click while there are no warnings, contributes no
            // actions.
            return null;
        }
        // create the action
        Action action = new NotificationPopupAction(chartWarnings, model, lafOwner.getNotificationLookAndFeel(),
                mouseEvent, lafOwner.getComponentFactory());
        // The action is wrapped with the largest int value as its priority.
        return new Prioritized<List<Action>>(Integer.MAX_VALUE, Collections.singletonList(action));
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<I> subgraphModel,
                                                                                              ConvertersAndFormatters convertersAndFormatters) {
        int index = subgraphModel.getIndex();
        // Only the subgraph at index 0 gets a painter, so a chart shows at most one notification
        // icon; every other index gets an empty set.
        if (index != 0) {
            return Collections.<Prioritized<? extends BackgroundPainter<? super L>>>emptySet();
        }
        BackgroundPainter<? super L> backgroundPainter = new NotificationBackgroundPainter(chartWarnings);
        // Both layers use the same priority of 1000000.
        return Collections.singleton(Prioritized.<BackgroundPainter<? super L>>create(1000000, backgroundPainter));
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(SubgraphModel<I> subgraphModel,
                                                                                             ConvertersAndFormatters convertersAndFormatters) {
        int index = subgraphModel.getIndex();
        // Same index-0 rule as the buffer layer, keeping the hover icon on the subgraph that draws
        // the normal icon.
        if (index != 0) {
            return Collections.<Prioritized<? extends ForegroundPainter<? super L>>>emptySet();
        }

        ForegroundPainter<? super L> foregroundPainter = new NotificationForegroundPainter(chartWarnings);
        return Collections.singleton(Prioritized.<ForegroundPainter<? super L>>create(1000000, foregroundPainter));
    }
}
