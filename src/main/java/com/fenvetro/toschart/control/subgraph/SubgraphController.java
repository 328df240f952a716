/*
 * Coordinates a chart subgraph's view model, its SubGraph view and the chart mixins. The
 * constructor registers every additional data provider, builds the view and subscribes to
 * indicator-panel mouse events. Mouse moves then drive highlighting of indicators, the zero line,
 * drawings and orders. Left and right clicks are turned into actions gathered from mixins and
 * action providers. Panel resizes rebuild the Y-axis regulators and accumulated Y data. close()
 * releases the provider registrations and the mouse subscription, then closes the model and view.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.central.ChartChangeListener;
import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.ActionProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.ZeroLine;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MutableAllDataStorage;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.orderalerts.AlertPaintable;
import com.fenvetro.toschart.core.orderalerts.ChartedOrderBasedPaintable;
import com.fenvetro.toschart.core.orderalerts.DrawingAlertPaintable;
import com.fenvetro.toschart.core.orderalerts.OrderPaintable;
import com.fenvetro.toschart.core.orderalerts.TradingPaintable;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixin;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.corporateactions.painters.CnbcPainter;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.SubgraphPainter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.options.painter.OptionsPainter;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.yaxis.YDataAccumulator;
import com.fenvetro.util.Histogram;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/** Represents a sub-graph controller, which represents model and view for subgraph. */
@NonNls
public abstract class SubgraphController<I extends IndicatorModel> implements Closeable, ActionProvider {

    private static final Logging log = Logging.getLogging(SubgraphController.class);
    /**
     * Command strings placed in the ActionEvent passed to click actions, so a shared action can
     * tell single, double and right clicks apart.
     */
    private static final String SINGLE_CLICK_COMMAND = "singleClick";
    private static final String DOUBLE_CLICK_COMMAND = "doubleClick";
    private static final String RIGHT_CLICK_COMMAND = "rightClick";

    private final SubGraph<I> view;
    private final SubgraphViewModel model;
    private final SubgraphModel<I> subgraphModel;
    private final ChartMixins<I, ? extends OldApiDataProvider, ChartLookAndFeel> mixins;
    /**
     * Every provider registration made in the constructor is stored here and released in close().
     */
    private final List<Closeable> closeables = new ArrayList<>();
    /**
     * Held in a field so close() can remove the same listener instance. Only MOVED and OUT refresh
     * highlighting; all other mouse events are ignored.
     */
    private final ModelListener<MouseData.SubgraphMouseEvent> mouseListener = event -> {
        switch (event) {
            case MOVED: case OUT:
                updateHighlightablesState();
                break;
        }
    };

    protected SubgraphController(
        final SubgraphViewModel model,
        final SubgraphModel<I> subgraphModel,
        final SubgraphPainter painter,
        final ChartBehaviour chartBehaviour,
        final ChartMixins<I, ? extends OldApiDataProvider, ChartLookAndFeel> mixins)
    {
        this.model = model;
        this.subgraphModel = subgraphModel;
        this.mixins = mixins;
        OldApiDataProvider mainDataProvider = mixins.getMainDataProvider();
        MutableAllDataStorage allDataProvider = mainDataProvider.getAllDataProvider();
        List<AdditionalDataProviderLoopbacks> loopbacks = new ArrayList<>();
        // Each additional provider gets its own agent on the main provider's all-data storage. Its
        // loopbacks are collected, and its closeable is kept for close().
        for (AdditionalDataProvider<I> dataProvider : mixins.getProviders()) {
            DataStorageAgent agent = allDataProvider.createAgent();
            CloseableValue<AdditionalDataProviderLoopbacks> closeable = dataProvider.register(agent, subgraphModel);
            loopbacks.add(closeable.getValue());
            closeables.add(closeable.getCloseable());
        }
        // All collected loopbacks are attached to the main provider in one call. That call's own
        // closeable is also released on close.
        closeables.add(mainDataProvider.addAdditionalLoopbacks(loopbacks));
        // The view is built only after every provider is registered with this subgraph model.
        view = new SubGraph<I>(model, subgraphModel, painter, chartBehaviour, mixins.getSubgraphMixins());
        // Regulators depend on the indicator panel's pixel size, so each resize rebuilds them.
        view.getIndicatorPanel().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                refillRegulators();
            }
        });
        // Each indicator already in the model is bound to this controller, so it can reach its
        // subgraph later.
        for (Indicator indicator : model.takeIndicators()) {
            indicator.assignSubgraph(this);
        }
        model.getContext().getMouseData().getIndicatorPanelMouseData().addListener(mouseListener);
    }

    public SubgraphViewModel getModel() {
        return model;
    }

    @NotNull
    public SubGraph<I> getView() {
        return view;
    }

    public boolean isPriceSubgraph() {
        return model.isPriceSubgraph();
    }

    public boolean isVolumeSubgraph() {
        return model.isVolumeSubgraph();
    }

    public Indicator getBaseIndicator() {
        return model.getBaseIndicator();
    }

    public Optional<ChartedVideo> findActiveChartedVideo(Point e) {
        // Returns empty when the subgraph model needs no corporate actions. Otherwise the painter
        // hit-tests the point using the panel's converters and the visible data.
        if (!CorporateActionsMixin.needCorporateActions(getSubgraphModel())) {
            return Optional.empty();
        }
        ChartContext context = model.getContext();
        ConvertersAndFormatters converters = getView().getIndicatorPanel().getConverters();
        VisibleChartData visibleChartData = context.getDataProvider().getVisibleData();
        return CnbcPainter.findActiveChartedVideo(context.getLookAndFeel(), e, visibleChartData, converters, context.getAnchorKeyProvider());
    }

    public OptionInfo findActiveOptionInfo(Point e) {
        ChartContext context = model.getContext();
        ConvertersAndFormatters converters = getView().getIndicatorPanel().getConverters();
        VisibleChartData visibleChartData = context.getDataProvider().getVisibleData();
        // The result is whatever the options painter finds under the point, using the options
        // look-and-feel.
        return OptionsPainter.findOptionMouseOver(context.getLookAndFeel().getOptionsLaf(), converters, visibleChartData, e);
    }

    /**
     * Hit-tests three sources in order. Drawings based on each indicator are tested against that
     * indicator's own Y model. Shared drawings are tested against the subgraph's Y model. The
     * context's active drawing is checked last, and only when its base indicator sits in this
     * subgraph.
     */
    public List<Drawing> findActiveDrawings(Point mousePoint) {
        List<Drawing> drawings = new ArrayList<Drawing>();
        for (Indicator indicator : model.takeIndicators()) {
            for (Drawing drawing : indicator.getBasedOnPaintables()) {
                if (drawing.isMouseOver(mousePoint, drawing.getBasedOn().getYModel(), view.getIndicatorPanel())) {
                    drawings.add(drawing);
                }
            }
        }
        for (Drawing drawing : model.getSharedDrawings()) {
            if (drawing.isMouseOver(mousePoint, getYModel(), view.getIndicatorPanel())) {
                drawings.add(drawing);
            }
        }
        Drawing activeDrawing = model.getContext().getActiveDrawing();
        if (activeDrawing != null && activeDrawing.getBasedOn().getSubgraph() == this && activeDrawing.isMouseOver(mousePoint, activeDrawing.getBasedOn().getYModel(), view.getIndicatorPanel())) {
            drawings.add(activeDrawing);
        }
        return drawings;
    }

    /**
     * Sets every drawing's highlight to whether the cursor is over it, so drawings the cursor has
     * left are cleared. Returns true if at least one drawing is under the cursor. Orders are then
     * re-highlighted, and a repaint is always requested.
     */
    public boolean activateHighlightDrawings() {
        boolean isMouseOnDrawing = false;
        for (Indicator indicator : model.takeIndicators()) {
            for (IndicatorBasedPaintable paintable : indicator.getBasedOnPaintables()) {
                if (!(paintable instanceof Drawing)) {
                    continue;
                }
                Drawing drawing = (Drawing)paintable;
                boolean isCursorOver = drawing.isCursorOver();
                if (isCursorOver) {
                    isMouseOnDrawing = true;
                }
                drawing.setHighlighted(isCursorOver);
            }
        }
        for (Drawing drawing : model.getSharedDrawings()) {
            boolean isCursorOver = drawing.isCursorOver();
            if (isCursorOver) {
                isMouseOnDrawing = true;
            }
            drawing.setHighlighted(isCursorOver);
        }
        highlightOrders();
        model.getContext().getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.ACTIVE_PANE_REPAINT));
        return isMouseOnDrawing;
    }

    /**
     * Clears the highlight on a highlighted drawing or order when the cursor has left it, or on
     * every highlighted one when deactivate_all is true. For example, with deactivate_all false, a
     * highlighted drawing still under the cursor stays highlighted.
     */
    public void deactivateHighlightedDrawings(boolean deactivate_all) {
        boolean needRepaint = false;
        for (Indicator indicator : model.takeIndicators()) {
            for (IndicatorBasedPaintable paintable : indicator.getBasedOnPaintables()) {
                if (!(paintable instanceof Drawing)) {
                    continue;
                }
                Drawing drawing = (Drawing)paintable;
                if (drawing.takeHighlighted() && (!drawing.isCursorOver() || deactivate_all)) {
                    drawing.setHighlighted(false);
                    needRepaint = true;
                    // The current tool is restored only on a normal deactivation, once for each
                    // drawing cleared.
                    if (!deactivate_all) {
                        model.getContext().restoreCurrTool();
                    }
                }
            }
        }
        // Orders follow the same clearing rule as drawings, but never restore the tool.
        for (TradingPaintable<?> order : model.getTradeblePaintables()) {
            if (order.takeHighlighted() && (!order.isCursorOver() || deactivate_all)) {
                order.setHighlighted(false);
                needRepaint = true;
            }
        }
        // A repaint is requested only when at least one highlight was actually cleared.
        if (needRepaint) {
            model.getChartContextGuard().assertClosing();
            ChartChangeListener eventManager = model.getContext().getEventManager();
            eventManager.stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.ACTIVE_PANE_REPAINT));
        }
    }

    /**
     * Re-enables highlighting for the active drawing and for all drawings based on this subgraph's indicators.
     */
    public void resetDisableDrawingHighlight() {
        Drawing activeDrawing = model.getContext().getActiveDrawing();
        if (activeDrawing != null) {
            activeDrawing.setDisableSetHighlight(false);
        }
        for (Indicator indicator : model.takeIndicators()) {
            for (IndicatorBasedPaintable paintable : indicator.getBasedOnPaintables()) {
                if (!(paintable instanceof Drawing)) {
                    continue;
                }
                Drawing drawing = (Drawing)paintable;
                drawing.setDisableSetHighlight(false);
            }
        }
    }

    /**
     * Recomputes each indicator's Y model data, and records the elapsed milliseconds in the
     * histogram under a fixed key.
     */
    private void updateYModels() {
        long now = System.currentTimeMillis();
        List<Indicator> indicators = model.takeIndicators();
        for (int i = 0; i < indicators.size(); i++) {
            Indicator indicator = indicators.get(i);
            indicator.getYModel().updateData();
        }
        Histogram.addValue("SubGraph.updateYModels()", System.currentTimeMillis() - now);
    }

    /**
     * Indicators without a Y model are skipped. The subgraph's right and left Y models are cleared
     * as well.
     */
    public void cleanCaches() {
        for (Indicator indicator : model.takeIndicators()) {
            // This local shadows the model field inside the loop. After the loop, the name refers
            // to the field again.
            YAxisModel model = indicator.getYModel();
            if (model == null) {
                continue;
            }
            model.clearRegulators();
            model.clearForces();
        }
        model.getyModel().clearRegulators();
        model.getyModel().clearForces();
        model.getLeftYModel().clearRegulators();
        model.getLeftYModel().clearForces();
    }

    /**
	 * Clear map of regulators in each indicator accumulator Refill it by new regulator data based on new coordinates
	 * from indicator subgraph
	 */
    public void refillRegulators() {
        // With no chart context there is nothing to measure against, so the method returns before
        // touching any cache.
        ChartContext context = model.getContext();
        if (context == null) {
            return;
        }
        // Order matters: caches are cleared, regulators refilled and labels updated first. The top
        // panel is refreshed before its height is read as the Y model's top offset.
        cleanCaches();
        model.refillRegulators();
        model.updateLabels();
        view.getTopPanel().refreshTopPanel();
        getYModel().setPreferredTopOffset(view.getTopPanel().getTopPanelHeight());
        try {
            IndicatorPanel<I> indicatorPanel = view.getIndicatorPanel();
            // Each Y axis gets a fresh accumulator. Every subgraph mixin adds data for the
            // indicators grouped under that axis, and the filled accumulator is then stored on the
            // axis.
            Map<YAxisModel, Set<I>> yModels = groupIndicatorModelsByYAxis();
            VisibleChartData visibleChartData = context.getDataProvider().getVisibleData();
            ChartData chartData = context.getDataProvider().getChartData();
            TimeAxisConverter timeAxisConverter = indicatorPanel.getConverters().getTimeAxisConverter();
            ChartLookAndFeel laf = context.getLookAndFeel();
            for (Map.Entry<YAxisModel, Set<I>> entry : yModels.entrySet()) {
                YAxisModel key = entry.getKey();
                YDataAccumulator accumulator = new YDataAccumulator();
                for (SubgraphMixin<I, ChartLookAndFeel> mixin : mixins.getSubgraphMixins()) {
                    mixin.fillYDataAccumulator(accumulator, entry.getValue(), visibleChartData, chartData, timeAxisConverter, laf);
                }
                key.setAccumulatedYDatas(accumulator);
            }
        } catch (Throwable t) {
            log.error("Unexpected exception has been suppressed", t);
        }
        // The context guard is checked before the Y models are recomputed and a full repaint is
        // sent to the view.
        model.getChartContextGuard().assertClosing();
        updateYModels();
        view.onModelChange(SubgraphModel.SubgraphEvent.FULL_REPAINT);
    }

    /**
     * Subclasses decide which indicator models share a Y axis. refillRegulators builds one
     * accumulator per key of the returned map.
     */
    protected abstract Map<YAxisModel, Set<I>> groupIndicatorModelsByYAxis();

    /**
     * Subclasses map an Indicator to its indicator model of type I.
     */
    protected abstract I getIndicatorModel(Indicator indicator);

    public YAxisModel getYModel() {
        return getModel().getyModel();
    }

    /**
	 * Method to process mouse left button click
	 * 
	 * @param e
	 *            Mouse event to process
	 */
    public void consumeLeftButtonEvent(MouseEvent e, IndicatorPanel<?> indicatorPanel) {
        // Only a left-button MOUSE_CLICKED event is handled. A click count of 1 counts as a single
        // click, and any higher count is treated as a double click.
        if (e.getID() != MouseEvent.MOUSE_CLICKED || !Utils.isLeftButtonEvent(e)) {
            return;
        }
        if (e.getClickCount() == 1) {
            processLeftSingleClick(e);
        } else {
            processLeftDoubleClick(e);
        }
    }

    private void processLeftSingleClick(MouseEvent e) {
        // Single clicks consider only mixin actions, with no legacy providers.
        List<Prioritized<List<Action>>> actions = collectMixinClickActions(e, ClickEventType.LEFT_CLICK);
        processClickActions(e, SINGLE_CLICK_COMMAND, actions);
    }

    private void processLeftDoubleClick(MouseEvent e) {
        // Any drawing being created or activated is cancelled before the double-click actions are
        // collected.
        model.getContext().getCommands().getChart().getDrawingManager().cancelDrawingCreationOrActivation();
        List<Prioritized<List<Action>>> doubleClickActions = collectDoubleClickActions(e);
        processClickActions(e, DOUBLE_CLICK_COMMAND, doubleClickActions);
    }

    /**
     * With no actions the event is left unconsumed. Otherwise the groups are sorted by descending
     * priority, and only the first group is used. For example, groups at 300 and 100 resolve to
     * the 300 group. Because the sort is stable, groups with equal priority keep their insertion
     * order.
     */
    private void processClickActions(MouseEvent e, String command, List<Prioritized<List<Action>>> actions) {
        if (actions.isEmpty()) {
            return;
        }
        Collections.sort(actions, Prioritized.COMPARATOR.reversed());
        List<Action> mostPrioritizedActions = actions.get(0).getValue();
        // A lone action runs directly; two or more are offered in a popup at the click point.
        if (mostPrioritizedActions.size() == 1) {
            executeClickAction(mostPrioritizedActions.get(0), e, command);
        } else {
            showPopupMenu(mostPrioritizedActions, e);
        }
        e.consume();
    }

    private List<Prioritized<List<Action>>> collectDoubleClickActions(MouseEvent e) {
        List<Prioritized<List<Action>>> actions = new ArrayList<Prioritized<List<Action>>>();
        // Legacy actions are added before mixin actions, so they win ties at equal priority.
        actions.addAll(collectLegacyDoubleClickActions(e.getPoint()));
        actions.addAll(collectMixinClickActions(e, ClickEventType.DOUBLE_LEFT_CLICK));
        return actions;
    }

    /**
     * Each provider contributes at most one single-action group at its own priority; missing
     * actions are skipped. This controller is always one of the providers, offering auto-zoom at
     * priority 300.
     */
    private List<Prioritized<List<Action>>> collectLegacyDoubleClickActions(Point point) {
        List<ActionProvider> actionProviders = createActionProviders(point);
        if (actionProviders.isEmpty()) {
            return Collections.emptyList();
        }
        List<Prioritized<List<Action>>> actions = new ArrayList<Prioritized<List<Action>>>(actionProviders.size());
        for (ActionProvider actionProvider : actionProviders) {
            Prioritized<Action> action = actionProvider.getClickAction();
            if (action != null && action.getValue() != null) {
                List<Action> actionsList = Collections.singletonList(action.getValue());
                actions.add(new Prioritized<List<Action>>(action.getPriority(), actionsList));
            }
        }
        return actions;
    }

    private List<Prioritized<List<Action>>> collectMixinClickActions(MouseEvent e, ClickEventType eventType) {
        IndicatorPanel<I> indicatorPanel = getView().getIndicatorPanel();
        List<Prioritized<List<Action>>> allActions = new ArrayList<Prioritized<List<Action>>>();
        MutableVisibleData visibleData = model.getContext().getDataProvider().getVisibleData();
        for (SubgraphMixin<I, ChartLookAndFeel> mixin : mixins.getSubgraphMixins()) {
            Prioritized<List<Action>> prioritized = mixin.getClickActions(
                model.getContext().getLookAndFeel(), subgraphModel, eventType, e, visibleData, indicatorPanel.getConverters());
            // Mixins that return null or an empty list contribute nothing.
            if (prioritized == null || prioritized.getValue().isEmpty()) {
                continue;
            }
            allActions.add(prioritized);
        }
        return allActions;
    }

    /**
     * A null entry in the list becomes a menu separator.
     */
    private void showPopupMenu(List<Action> actions, MouseEvent e) {
        JPopupMenu popupMenu = new JPopupMenu();
        for (Action action : actions) {
            if (action == null) {
                popupMenu.addSeparator();
            } else {
                popupMenu.add(action);
            }
        }
        popupMenu.show(getView().getIndicatorPanel(), e.getX(), e.getY());
    }

    private static void executeClickAction(Action action, MouseEvent e, String command) {
        // The new event keeps the mouse event's source and id, and carries the given command
        // string.
        action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), command));
    }

    /**
     * Method to process mouse right button press
     * 
     * @param e
     *            Mouse event to process
     */
    public void comsumeRightButtonEvent(MouseEvent e) {
        // Right-button handling reacts to MOUSE_PRESSED rather than MOUSE_CLICKED.
        if (e.getID() != MouseEvent.MOUSE_PRESSED || !Utils.isRightButtonEvent(e)) {
            return;
        }
        processRightClick(e);
    }

    private void processRightClick(MouseEvent e) {
        // Unlike left clicks, every non-empty mixin action list is merged, and all of the actions
        // run in order. There is no priority selection and no popup.
        model.getContext().getCommands().getChart().getDrawingManager().cancelDrawingCreationOrActivation();
        IndicatorPanel<I> indicatorPanel = getView().getIndicatorPanel();
        List<Action> allActions = new ArrayList<Action>();
        MutableVisibleData visibleData = model.getContext().getDataProvider().getVisibleData();
        for (SubgraphMixin<I, ChartLookAndFeel> mixin : mixins.getSubgraphMixins()) {
            Prioritized<List<Action>> prioritized = mixin.getClickActions(
                model.getContext().getLookAndFeel(), subgraphModel, ClickEventType.RIGHT_CLICK, e, visibleData, indicatorPanel.getConverters());
            if (prioritized == null) {
                continue;
            }
            List<Action> rightClickActions = prioritized.getValue();
            if (rightClickActions.isEmpty()) {
                continue;
            }
            allActions.addAll(rightClickActions);
        }
        for (Action action : allActions) {
            executeClickAction(action, e, RIGHT_CLICK_COMMAND);
        }
        // The event ends up consumed whether or not any action ran.
        if (!e.isConsumed()) {
            e.consume();
        }
    }

    private void resetXAxisZoom() {
        model.getContext().getEventManager().autoZoom();
    }

    /**
     * Returns an empty list when there is no current mouse event, or when this is not the price
     * subgraph. Otherwise it builds the context menu from the price at the mouse's Y coordinate,
     * the orders under the mouse, any video and any option info.
     */
    public Collection<JMenuItem> getTosMenuItems() {
        ChartContext context = model.getContext();
        MouseEvent mouseEvent = context.getMouseEvent();
        if (mouseEvent == null) {
            return Collections.emptyList();
        }
        if (isPriceSubgraph()) {
            double price = getYModel().calcValueByCoord(context.getMousePoint().y);
            List<TradingPaintable<?>> tradingPaintables = findActiveTradingPaintables(context.getMousePoint());
            // Orders from the grouping area under the mouse are added to the trading paintables
            // found on the chart.
            tradingPaintables.addAll(context.getCommands().getChart().getGroupingArea().getOrders(mouseEvent));
            Collection<ChartedOrder> charted_orders = new ArrayList<ChartedOrder>(tradingPaintables.size());
            for (TradingPaintable<?> tradingPaintable : tradingPaintables) {
                // Only charted-order paintables and drawing alerts yield ChartedOrder entries.
                // Other trading paintables are dropped from the menu input.
                if (tradingPaintable instanceof ChartedOrderBasedPaintable) {
                    charted_orders.add(((ChartedOrderBasedPaintable<?>)tradingPaintable).getChorder());
                }
                if (tradingPaintable instanceof DrawingAlertPaintable) {
                    charted_orders.add(((DrawingAlertPaintable)tradingPaintable).createChartedOrder());
                }
            }
            Collection<ChartedVideo> videoLists = new ArrayList<ChartedVideo>();
            // A video is looked up only when the context is showing videos.
            if (context.isShowVideo()) {
                Optional<ChartedVideo> video = findActiveChartedVideo(context.getMousePoint());
                video.ifPresent(videoLists::add);
            }
            OptionInfo optionInfo = findActiveOptionInfo(context.getMousePoint());
            return context.getCommands().getMenuItems(charted_orders, videoLists, optionInfo, price, mouseEvent);
        }
        return Collections.emptyList();
    }


    /**
     * Rendering waits until the chart's base model holds data.
     */
    public boolean isReadyForRendering() {
        return !model.getContext().getBaseModel().isEmptyModel();
    }

    @Override
    public String toString() {
        return "SubGraph{" +
                "isPriceSubgraph=" + isPriceSubgraph() +
                ", isHidden=" + model.isHidden() +
                ", superimpositionMode=" + model.isSuperimpositionMode() +
                ", indicators=" + model.takeIndicators() +
                '}';
    }

    @Override
    public void close() {
        // Provider registrations are released in the order they were made. The mouse listener is
        // removed next, then the model and the view are closed.
        for(Closeable closeable : closeables) {
            closeable.close();
        }
        model.getContext().getMouseData().getIndicatorPanelMouseData().removeListener(mouseListener);
        model.onClose();
        view.close();
    }

    /**
     * A LinkedHashSet drops repeated paintables while keeping the order they were found. A charted
     * order under the mouse contributes its neighbours. A drawing alert contributes its neighbours
     * when the mouse is over its pillow, and only itself otherwise. Other paintable types are
     * ignored even when under the mouse.
     */
    public List<TradingPaintable<?>> findActiveTradingPaintables(Point mousePoint) {
        Set<TradingPaintable<?>> tradingPaintables = new LinkedHashSet<TradingPaintable<?>>();
        for (TradingPaintable<?> tradingPaintable : model.getTradeblePaintables()) {
            if (tradingPaintable.isMouseOver(mousePoint, getYModel(), view.getIndicatorPanel())) {
                if (tradingPaintable instanceof ChartedOrderBasedPaintable) {
                    tradingPaintables.addAll(tradingPaintable.getNeighbours());
                } else if (tradingPaintable instanceof DrawingAlertPaintable) {
                    DrawingAlertPaintable drawingAlert = (DrawingAlertPaintable) tradingPaintable;
                    if (drawingAlert.isMouseOverPillow(mousePoint)) {
                        tradingPaintables.addAll(drawingAlert.getNeighbours());
                    } else {
                        tradingPaintables.add(drawingAlert);
                    }
                }
            }
        }
        return new ArrayList<TradingPaintable<?>>(tradingPaintables);
    }

    /**
     * Charted ORDER and ALERT paintables are highlighted to match the cursor. With assertions
     * enabled, at most one of each may be under the cursor.
     */
    public void highlightOrders() {
        TradingPaintable<?> curHighlightedOrder = null;
        TradingPaintable<?> curHighlightedAlert = null;
        for (ChartedOrderBasedPaintable<?> order : model.getFilteredTradingPaintables(ChartedOrderBasedPaintable.class)) {
            if (order.getChorder().getType() != ChartedOrder.Type.ORDER && order.getChorder().getType() != ChartedOrder.Type.ALERT) {
                continue;
            }
            boolean isMouseOver = order.isCursorOver();
            order.setHighlighted(isMouseOver);
            if (isMouseOver) {
                if (order.getChorder().getType() == ChartedOrder.Type.ORDER) {
                    assert curHighlightedOrder == null;
                    curHighlightedOrder = order;
                } else if (order.getChorder().getType() == ChartedOrder.Type.ALERT) {
                    assert curHighlightedAlert == null;
                    curHighlightedAlert = order;
                }
            }
        }
        // Drawing alerts are checked only when no charted order or alert is under the cursor. If
        // several are under it, the last one found wins.
        if (curHighlightedOrder == null && curHighlightedAlert == null) {
            for (DrawingAlertPaintable drawingAlert : model.getFilteredTradingPaintables(DrawingAlertPaintable.class)) {
                boolean isMouseOver = drawingAlert.isCursorOver();
                drawingAlert.setHighlighted(isMouseOver);
                if (isMouseOver) {
                    curHighlightedAlert = drawingAlert;
                }
            }
        }
        // An order takes precedence; an alert is used only when no order is under the cursor. For
        // example, with no order and alert A under the cursor, A becomes current.
        if (curHighlightedOrder == null) {
            curHighlightedOrder = curHighlightedAlert;
        }
        // Work is done only when the current item differs from the stored previous one. The
        // grouping area hears of an OrderPaintable or of highlighting ending, while other kinds
        // only trigger a repaint.
        if (curHighlightedOrder != model.getPrevHighlightedOrder()) {
            model.setPrevHighlightedOrder(curHighlightedOrder);
            if (curHighlightedOrder instanceof OrderPaintable) {
                model.getContext().getCommands().getChart().getGroupingArea().onOrderHighlighted((OrderPaintable)curHighlightedOrder);
            } else if (Objects.isNull(curHighlightedOrder)) {
                model.getContext().getCommands().getChart().getGroupingArea().onOrderEndHighlighted();
            }
            model.getContext().getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.ACTIVE_PANE_REPAINT));
        }
    }

    /**
     * Runs on every mouse MOVED or OUT event: indicators first, then the zero line, then orders.
     */
    private void updateHighlightablesState() {
        updateIndicatorsHighlighting();
        updateZeroLineHighlighting();
        highlightOrders();
    }

    private void updateZeroLineHighlighting() {
        // Only symbol subgraphs have a zero line. It is hit-tested against the base indicator's Y
        // model.
        if (!(model instanceof SymbolSubgraphViewModel)) {
            return;
        }
        ZeroLine zeroLine = ((SymbolSubgraphViewModel)model).getZeroLine();
        Point mousePoint = model.getContext().getMousePoint();
        YAxisModel yModel = model.getBaseIndicator().getYModel();
        zeroLine.setHighlighted(zeroLine.isMouseOver(mousePoint, yModel, getView()));
    }

    /**
     * Hidden subgraphs, and subgraphs without a base indicator, are left as they are.
     */
    private void updateIndicatorsHighlighting() {
        SubgraphViewModel subgraphModel = getModel();
        if (subgraphModel.isHidden()) {
            return;
        }
        if (subgraphModel.getBaseIndicator() == null) {
            // we can have subgraph without indicator while symbol is loading
            return;
        }
        ChartContext context = model.getContext();
        // The subgraph under the mouse is found as a SubGraph ancestor in the panel mouse data,
        // and is matched to this one by model identity.
        SubGraph<?> subgraphUnderMouse = context.getMouseData()
                .getIndicatorPanelMouseData().getTypedAncestor(SubGraph.class);
        boolean isCurrentSubgraphUnderMouse = subgraphUnderMouse != null && subgraphUnderMouse.getModel() == subgraphModel;
        boolean indicatorUnderMouseFound = false;
        boolean highlightIndicatorUnderMouse = context.getCommonStyleSettings().isHighlightStudies();
        List<Indicator> indicators = subgraphModel.takeIndicators();
        // At most one indicator ends up highlighted. Each indicator is offered highlighting until
        // one reports through takeHighlighted that it took it, and every later one gets false. For
        // example, if the second of three takes it, the third is set to false.
        for (Indicator indicator : indicators) {
            boolean needToHighlight = isCurrentSubgraphUnderMouse && highlightIndicatorUnderMouse && !indicatorUnderMouseFound;
            indicator.setHighlighted(needToHighlight);
            boolean indicatorBecameHighlighted = indicator.takeHighlighted();
            if (indicatorBecameHighlighted) {
                indicatorUnderMouseFound = true;
            }
        }
    }

    public boolean isHidden() {
        return getModel().isHidden();
    }

    public void setYAxisModel(YAxisModel yAxisModel) {
        model.setyModel(yAxisModel);
    }

    /**
     * Drawings under the point come first, and this controller is always appended last.
     */
    public List<ActionProvider> createActionProviders(Point point) {
        List<ActionProvider> actionProviders = new ArrayList<ActionProvider>();
        actionProviders.addAll(findActiveDrawings(point));
        actionProviders.add(this);
        return actionProviders;
    }

    public Optional<ZeroLine> findZeroLine(Point point) {
        // A zero line is returned only for a symbol subgraph, only when it is not hidden and only
        // when the point is over it on the base indicator's Y model.
        if (!(model instanceof SymbolSubgraphViewModel)) {
            return Optional.empty();
        }
        ZeroLine zeroLine = ((SymbolSubgraphViewModel)model).getZeroLine();
        Indicator indicator = model.getBaseIndicator();
        if (!zeroLine.isHiddenZ()
            && zeroLine.isMouseOver(point, indicator.getYModel(), view.getIndicatorPanel()))
        {
            return Optional.of(zeroLine);
        }
        return Optional.empty();
    }

    /**
     * Double-clicking empty chart space offers auto-zoom at priority 300, competing with the
     * drawing and mixin actions.
     */
    @Override
    public Prioritized<Action> getClickAction()
    {
        return new Prioritized<>(300, new AutoZoomAction());
    }

    public void clearAlerts() {
        // Removes every alert paintable from the model in one call.
        List<AlertPaintable> alerts = model.getFilteredTradingPaintables(AlertPaintable.class);
        model.removeAllOrders(alerts);
    }

    public SubgraphModel<I> getSubgraphModel() {
        return subgraphModel;
    }

    /**
     * Only the price subgraph holds orders. All existing order paintables are removed and rebuilt
     * from the new collection. Each new one is initialised with the chart context before it is
     * added.
     */
    public void updateOrders(Collection<ChartedOrder> newOrders) {
        if (!isPriceSubgraph()) {
            return;
        }
        List<OrderPaintable> orders = model.getFilteredTradingPaintables(OrderPaintable.class);
        model.removeAllOrders(orders);
        for (ChartedOrder chartedOrder : newOrders) {
            OrderPaintable orderPaintable = new OrderPaintable(chartedOrder);
            orderPaintable.init(model.getContext());
            model.addOrder(orderPaintable);
        }
    }

    /**
     * Menu-ready action named after the auto-zoom action item. Performing it asks the event
     * manager to auto-zoom the chart.
     */
    private class AutoZoomAction extends AbstractAction
    {
        public AutoZoomAction()
        {
            super(ActionItem.AUTO_ZOOM.getActionName());
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            resetXAxisZoom();
        }
    }

}
