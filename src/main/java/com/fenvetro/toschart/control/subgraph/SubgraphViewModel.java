/*
 * Holds the view state of one chart subgraph: the indicators taken from a storable model, the
 * right and left Y-axis models, the trading paintables (orders and alerts), shared drawings and
 * chart labels. createModel picks the subclass from the storable model's runtime type. The
 * constructor wraps the indicators and builds the first Y model through updateYAxises.
 * refillRegulators rebuilds the axes, then feeds each indicator and each trading paintable into
 * them, so the axes reflect indicators and orders as of its last call. Subscribers get events only
 * while the subgraph is not hidden, and it starts hidden; after onClose the context is null.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.control.subgraph.elements.LabelRenderableElement;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartContextGuard;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.OrderStorage;
import com.fenvetro.toschart.core.PercentYAxisModel;
import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.YAxisModelImpl;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.model.KeyedModel;
import com.fenvetro.toschart.core.model.RuntimeSubgraphBasedModel;
import com.fenvetro.toschart.core.model.StorableSubgraphBasedModel;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.orderalerts.AlertPaintable;
import com.fenvetro.toschart.core.orderalerts.ChartedOrderBasedPaintable;
import com.fenvetro.toschart.core.orderalerts.TradingPaintable;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.likefolio.core.LikefolioSubgraphModel;
import com.fenvetro.toschart.likefolio.core.LikefolioSubgraphViewModel;
import com.fenvetro.toschart.model.Highlightable;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.thinkscript.model.ChartLabelModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.utils.collections.FilterableList;
import com.fenvetro.toschart.utils.collections.Iterables;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SubgraphViewModel extends SubscribableModel<SubgraphModel.SubgraphEvent> implements SubgraphModel<ThinkscriptIndicatorModel> {

    /**
     * Left-axis indicator from the previous refillRegulators pass; when it changes, the left model
     * gets a data update and a manual regulator reset.
     */
    private Indicator prevLeftAxisIndicator;
    /**
     * Indicators with a non-null indicator model, fixed at construction; height and base indicator
     * are passed through to the storable model.
     */
    private final ModelWrapper storableModelWrapper;
    private List<LabelRenderableElement> thinkscriptLabels;
    private final FilterableList<TradingPaintable<?>> orders = new FilterableList<TradingPaintable<?>>();
    /**
     * Unmodifiable view over orders, so it reflects later adds and removes.
     */
    private final List<TradingPaintable<?>> readonlyOrders = Collections.unmodifiableList(orders);
    private TradingPaintable<?> prevHighlightedOrder;
    /**
     * Starts true, so fireEvent drops every event until setHidden(false) is called.
     */
    private boolean isHidden = true;
    /**
     * Right-axis model; it is replaced only when the percent or absolute choice changes, and
     * otherwise reused with its regulators and forces cleared.
     */
    protected YAxisModel yModel;
    /**
     * Starts as the same object as yModel; refillRegulators swaps in a separate model once it
     * meets a left-axis indicator.
     */
    protected YAxisModel leftYModel;
    private ChartContext context;
    private final ChartContextGuard chartContextGuard = new ChartContextGuard(this);
    /**
     * Records whether yModel is a PercentYAxisModel; updateYAxises compares its fresh choice
     * against this value.
     */
    private boolean persentageYModel;
    /**
     * Stored position; getIndex reports 0 instead while this is the first subgraph.
     */
    private final int index;
    /**
     * Cached by updateYAxises; isSuperimpositionMode also checks indicator counts at call time.
     */
    private boolean superimpositionMode;
    private boolean isFirstSubgraph;
    /**
     * Drawings from other subgraphs that are shown here; addSharedDrawing keeps duplicates out.
     */
    private final List<Drawing> sharedDrawings = new ArrayList<Drawing>();
    private final List<Drawing> readonlySharedDrawings = Collections.unmodifiableList(sharedDrawings);
    private final KeyedModel<RuntimeSubgraphBasedModel> runtimeModel = new KeyedModel<RuntimeSubgraphBasedModel>();
    private final KeyedModel<StorableSubgraphBasedModel> storableModel = new KeyedModel<StorableSubgraphBasedModel>();

    /**
     * Tests for symbol, volume and Likefolio models in that order, and any other type gets a plain
     * SubgraphViewModel. The symbol branch passes the model without a cast and uses the
     * constructor with no extra indicators.
     */
    public static SubgraphViewModel createModel(int index, @NotNull ChartContext context, @NotNull SubgraphStorableModel storableModel) {
        if (storableModel instanceof SymbolSubgraphModel)
            return new SymbolSubgraphViewModel(index, context, storableModel);
        else if (storableModel instanceof VolumeSubgraphModel)
            return new VolumeSubgraphViewModel(index, context, (VolumeSubgraphModel)storableModel);
        else if (storableModel instanceof LikefolioSubgraphModel)
            return new LikefolioSubgraphViewModel(index, context, (LikefolioSubgraphModel)storableModel);
        return new SubgraphViewModel(index, context, storableModel);
    }

    protected SubgraphViewModel(int index, ChartContext context, SubgraphStorableModel storableModel) {
        this(index, context, storableModel, Collections.<Indicator>emptyList());
    }

    /**
     * Order matters: context and the wrapper must be set before updateYAxises, which reads both. A
     * subclass that overrides updateYAxises sees it run before the subclass's own field
     * initializers.
     */
    protected SubgraphViewModel(int index, ChartContext context, SubgraphStorableModel storableModel, List<Indicator> extraIndicators) {
        this.index = index;
        this.context = context;
        storableModelWrapper = new ModelWrapper(storableModel, extraIndicators);
        updateYAxises();
    }

    protected void updateYAxises() {
        // Indicators hidden by isHiddenZ play no part in choosing the axis mode.
        final List<Indicator> visibleIndicators = getNonHiddenIndicators();
        List<Indicator> rightAxisIndicators;
        // With the left axis enabled, left-axis indicators are left out because refillRegulators
        // gives them their own model; otherwise every visible indicator counts toward the right
        // axis.
        if (context.getCommonStyleSettings().isLeftAxisEnabled()) {
            rightAxisIndicators = new ArrayList<Indicator>(visibleIndicators.size());
            for (Indicator indicator : visibleIndicators) {
                if (!indicator.isLeftAxis())
                    rightAxisIndicators.add(indicator);
            }
        } else
            rightAxisIndicators = visibleIndicators;
        // Percent mode is chosen when any right-axis indicator after the first is not a
        // ChartingScript with real size, and the first indicator is never tested. Example: for
        // [script, Study], the Study at index 1 fails the check, giving true. A single indicator
        // never enters the loop, giving false.
        boolean persentageYModel = false;
        for (int i = 1; i < rightAxisIndicators.size(); i++) {
            Indicator indicator = rightAxisIndicators.get(i);
            if (!(indicator instanceof ChartingScript) || !((ChartingScript) indicator).hasRealSize()) {
                persentageYModel = true;
                break;
            }
        }

        // Same mode and a model already exists, so the current model is reused and only its
        // regulators and forces are reset. This path updates superimpositionMode and returns
        // before leftYModel is reassigned.
        if (persentageYModel == this.persentageYModel && yModel != null) {
            superimpositionMode = visibleIndicators.size() > 1;
            yModel.clearRegulators();
            yModel.clearForces();
            return;
        }
        // A mode change replaces yModel, and leftYModel is reset to that same object, dropping any
        // separate left model until refillRegulators builds a new one.
        this.persentageYModel = persentageYModel;
        if (persentageYModel) {
            yModel = new PercentYAxisModel(context);
        } else {
            yModel = context.createYModel(false);
        }
        leftYModel = yModel;

        // Superimposition counts all visible indicators, left-axis ones included.
        superimpositionMode = visibleIndicators.size() > 1;
    }

    /**
     * Rebuilds both axes: after updateYAxises, each indicator updates the right or the left model,
     * and trading paintables are added last as regulators of yModel only.
     */
    void refillRegulators() {
        updateYAxises();
        // A new volume model is built on every pass, sized to the current yModel height.
        YAxisModel volumeYModel = getVolumeYModel(isSuperimpositionMode(), yModel);
        boolean leftAxisIndicatorFound = false;
        for (Indicator indicator : takeIndicators()) {
            // A left-axis indicator met while leftYModel is still the same object as yModel splits
            // off a fresh model of equal height, so left regulators stop landing on the right
            // axis.
            if (indicator.isLeftAxis() && leftYModel == yModel) {
                YAxisModel newLeftYModel = context.createYModel(isPriceSubgraph());
                newLeftYModel.setHeight(yModel.getHeight());
                setLeftYModel(newLeftYModel);
            }
            // A left-axis indicator goes to leftYModel only when the left axis is enabled in style
            // settings, and the left model's regulators are cleared first; otherwise it shares
            // yModel.
            boolean isLeftAxisIndicator = indicator.isLeftAxis() && context.getCommonStyleSettings().isLeftAxisEnabled();
            if (isLeftAxisIndicator) {
                leftYModel.clearRegulators();
            }
            indicator.updateYModel(isLeftAxisIndicator ? leftYModel : yModel, volumeYModel, persentageYModel, isPriceSubgraph(), isVolumeSubgraph());
            if (isLeftAxisIndicator) {
                leftAxisIndicatorFound = true;
                // The indicator may switch to a model of its own during updateYModel, and the left
                // axis then follows that model.
                YAxisModel indicatorModel = indicator.getYModel();
                if (leftYModel != indicatorModel) {
                    setLeftYModel(indicatorModel);
                }
                // The update and reset run only when the left-axis indicator differs from the
                // previous pass, so a manual regulator on the left axis survives refills that use
                // the same indicator.
                if (prevLeftAxisIndicator != indicator) {
                    getLeftYModel().updateData();
                    getLeftYModel().resetManualRegulator();
                }
                prevLeftAxisIndicator = indicator;
            }
        }
        // With no left-axis indicator but a visible left axis, the left axis goes back to
        // mirroring yModel and the remembered indicator is forgotten.
        if (!leftAxisIndicatorFound && context.isLeftAxisVisible()) {
            prevLeftAxisIndicator = null;
            setLeftYModel(yModel);
        }
        addTradingPaintablesAsRegulators();
    }

    private void addTradingPaintablesAsRegulators() {
        for (TradingPaintable<?> order : getTradeblePaintables()) {
            addTradingPaintableAsRegulator(order);
        }
        // The context's active trading drawing is added as well; a null one is skipped by the
        // helper.
        addTradingPaintableAsRegulator(context.getActiveTradingDrawing());
    }

    private void addTradingPaintableAsRegulator(TradingPaintable<?> order) {
        if (order == null)
            return;
        // On a price subgraph, an alert whose order maps to a study name is not added as a
        // regulator, while alerts without a study name still are.
        if (order instanceof AlertPaintable) {
            final ChartedOrder chorder = ((ChartedOrderBasedPaintable) order).getChorder();
            final String studyName = OrderStorage.getStudyNameFromAlert(chorder);
            if (studyName != null && isPriceSubgraph())
                return;
        }

        yModel.addRegulator(order);
    }

    /**
     * Returns a fresh model on each call, a PercentYAxisModel when superimposing and a
     * YAxisModelImpl otherwise, with the height of baseYModel.
     */
    protected YAxisModel getVolumeYModel(boolean superimpose, YAxisModel baseYModel) {
        final YAxisModel volumeYModel = superimpose ? new PercentYAxisModel(context, true) : new YAxisModelImpl(context, true);
        volumeYModel.setHeight(baseYModel.getHeight());
        return volumeYModel;
    }

    /**
     * Returns the same unmodifiable list on every call, built once when the wrapper was created.
     */
    public List<Indicator> takeIndicators() {
        return storableModelWrapper.indicatorsRo;
    }

    public boolean isFirstSubgraph() {
        return isFirstSubgraph;
    }

    /**
     * No event fires when the flag is unchanged; getIndex depends on this flag.
     */
    public void setFirstSubgraph(boolean firstSubgraph) {
        if (isFirstSubgraph == firstSubgraph)
            return;
        isFirstSubgraph = firstSubgraph;
        fireEvent(SubgraphModel.SubgraphEvent.FIRST_SUBGRAPH_CHANGED);
    }

    public boolean isPriceSubgraph() {
        return false;
    }

    public boolean isVolumeSubgraph() {
        return false;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * The flag is set before the event fires, so hiding fires nothing and showing fires
     * INDICATORS_CHANGED.
     */
    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
        fireEvent(SubgraphModel.SubgraphEvent.INDICATORS_CHANGED);
    }

    /**
     * Every event this class fires passes through this gate, including FULL_REPAINT from the Y
     * model setters.
     */
    @Override
    protected void fireEvent(SubgraphModel.SubgraphEvent event) {
        if (isHidden)
            return;
        super.fireEvent(event);
    }

    /**
     * Price and volume subgraphs never superimpose. Other subgraphs need more than one indicator
     * overall, the cached flag set, and more than one non-hidden indicator at call time.
     */
    public boolean isSuperimpositionMode() {
        final List<Indicator> indicators = takeIndicators();
        if (indicators.size() <= 1)
            return false;
        if (isPriceSubgraph() || isVolumeSubgraph())
            return false;
        return superimpositionMode && getNonHiddenIndicators().size() > 1;
    }

    /**
     * Builds a new list on each call, keeping the wrapper's order.
     */
    public List<Indicator> getNonHiddenIndicators() {
        final List<Indicator> studies = new ArrayList<Indicator>();
        for (Indicator indicator : takeIndicators()) {
            if (!indicator.isHiddenZ())
                studies.add(indicator);
        }
        return studies;
    }

    public void setThinkscriptLabels(List<LabelRenderableElement> thinkscriptLabels) {
        this.thinkscriptLabels = thinkscriptLabels;
    }

    public List<LabelRenderableElement> getThinkscriptLabels() {
        return thinkscriptLabels;
    }

    public ChartContext getContext() {
        return context;
    }

    ChartContextGuard getChartContextGuard() {
        return chartContextGuard;
    }

    /**
     * Returns the context's active drawing only when it belongs to another subgraph's model, is
     * shared, and was registered here with addSharedDrawing; otherwise returns null.
     */
    public Drawing getSharedActiveDrawing() {
        final Drawing contextActiveDrawing = getContext().getActiveDrawing();
        Drawing sharedActiveDrawing;
        if (contextActiveDrawing != null && contextActiveDrawing.getBasedOn().getSubgraph().getModel() != this
                && contextActiveDrawing.isShared() && sharedDrawings.contains(contextActiveDrawing))
            sharedActiveDrawing = contextActiveDrawing;
        else
            sharedActiveDrawing = null;
        return sharedActiveDrawing;
    }

    /**
     * Returns the context's active paintable only if the indicator it is based on belongs to this
     * subgraph, and null otherwise.
     */
    public IndicatorBasedPaintable getSubgraphActivePaintable() {
        final IndicatorBasedPaintable contextActiveDrawing = getContext().getActivePaintable();
        if (contextActiveDrawing == null)
            return null;
        final Indicator activeDrawingIndicator = contextActiveDrawing.getBasedOn();
        return storableModelWrapper.indicatorsRo.contains(activeDrawingIndicator) ? contextActiveDrawing : null;
    }

    public TradingPaintable<?> getPrevHighlightedOrder() {
        return prevHighlightedOrder;
    }

    public void setPrevHighlightedOrder(TradingPaintable<?> prevHighlightedOrder) {
        this.prevHighlightedOrder = prevHighlightedOrder;
    }

    /**
     * With drawing alerts enabled, every order is returned through the unmodifiable view;
     * otherwise only ChartedOrderBasedPaintable subtypes are returned, through filterBySubtype.
     */
    public List<TradingPaintable<?>> getTradeblePaintables() {
        if (getContext().isDrawingAlertEnabled())
            return readonlyOrders;
        final List orderBased = orders.filterBySubtype(ChartedOrderBasedPaintable.class);
        return orderBased;
    }

    public <T extends TradingPaintable<?>> List<T> getFilteredTradingPaintables(Class<? extends T> clazz) {
        final List<T> result = orders.filterBySubtype(clazz);
        // An empty result becomes the shared empty list; any other result is wrapped as
        // unmodifiable.
        return result.isEmpty() ? Collections.<T>emptyList() : Collections.unmodifiableList(result);
    }

    public void removeAllOrders(Collection<? extends TradingPaintable<?>> orders) {
        this.orders.removeAll(orders);
    }

    public void removeOrder(TradingPaintable<?> order) {
        orders.remove(order);
    }

    public void clearOrders() {
        orders.clear();
    }

    public void addOrder(TradingPaintable<?> paintable) {
        orders.add(paintable);
    }

    public void addAllOrders(Collection<? extends TradingPaintable<?>> orders) {
        this.orders.addAll(orders);
    }

    /**
     * Replaces the whole content by clearing first and then adding all of newOrders.
     */
    public void setOrders(List<TradingPaintable<?>> newOrders) {
        orders.clear();
        orders.addAll(newOrders);
    }

    public Indicator getBaseIndicator() {
        return storableModelWrapper.getBaseIndicator();
    }

    public YAxisModel getyModel() {
        return yModel;
    }

    public void setyModel(YAxisModel yModel) {
        this.yModel = yModel;
        fireEvent(SubgraphEvent.FULL_REPAINT);
    }

    public void setLeftYModel(YAxisModel leftYModel) {
        this.leftYModel = leftYModel;
        fireEvent(SubgraphEvent.FULL_REPAINT);
    }

    public YAxisModel getLeftYModel() {
        return leftYModel;
    }

    /**
     * Rebuilds the labels from scratch. For each displayable indicator, every chart label stored
     * in chart data under that indicator's labels key becomes one element, with its background
     * color resolved through the palette. Indicators with no stored labels add nothing, and the
     * result replaces the old list.
     */
    public void updateLabels() {
        final List<LabelRenderableElement> renderables = new ArrayList<LabelRenderableElement>();
        final List<Indicator> indicators = takeIndicators();
        final SimpleChartData chartData = context.getDataProvider().getChartData();
        final PaletteLookAndFeel paletteLookAndFeel = context.getLookAndFeel().getPaletteLookAndFeel();
        for (Indicator indicator : indicators) {
            if (!indicator.isDisplayable())
                continue;
            final ThinkscriptIndicatorModel indicatorModel = indicator.getIndicatorModel();
            final CommonObjectKey<List<ChartLabelModel>> labelsKey = indicatorModel.getUiSettings().getLabelsKey();
            final List<ChartLabelModel> labels = chartData.getCommonValue(labelsKey);
            if (labels == null)
                continue;
            for (ChartLabelModel label : labels) {
                final Color backgroundColor = label.getBackgroundColor().getColor(paletteLookAndFeel);
                renderables.add(new LabelRenderableElement(label.getText(), backgroundColor, context));
            }
        }
        setThinkscriptLabels(renderables);
    }

    public void addSharedDrawing(Drawing drawing) {
        // The contains check keeps duplicates out, so removeSharedDrawing only ever has one
        // occurrence to drop.
        if (!sharedDrawings.contains(drawing))
            sharedDrawings.add(drawing);
    }

    public void removeSharedDrawing(Drawing drawing) {
        sharedDrawings.remove(drawing);
    }

    public void clearSharedDrawings() {
        sharedDrawings.clear();
    }

    /**
     * Runs the context guard's check before returning the read-only view, which follows later adds
     * and removes.
     */
    public List<Drawing> getSharedDrawings() {
        chartContextGuard.assertClosing();
        return readonlySharedDrawings;
    }

    /**
     * A left-axis indicator counts only if it is not hidden and is displayable, is a Study or has
     * a JAVA-type model, and, if it is a ChartingScript, has no runtime errors. The first match
     * returns true.
     */
    public boolean hasLeftAxisIndicators() {
        for (Indicator indicator : takeIndicators()) {
            if (!indicator.getHidden() && indicator.isDisplayable()
                    &&
                    (indicator instanceof Study || indicator.getIndicatorModel().getType() == IndicatorType.JAVA)
                    && (!(indicator instanceof ChartingScript) || !((ChartingScript) indicator).hasRuntimeErrors())) {
                if (indicator.isLeftAxis())
                    return true;
            }
        }
        return false;
    }

    /**
     * The list holds, in order, the paintables based on this subgraph's indicators except the
     * subgraph's active one, then the indicators themselves, then the paintables from
     * getTradeblePaintables.
     */
    public List<Highlightable> collectHighlightables() {
        final List<Highlightable> highlightables = new ArrayList<Highlightable>();
        final IndicatorBasedPaintable subgraphActiveDrawing = getSubgraphActivePaintable();
        final List<Indicator> indicators = takeIndicators();
        indicators.stream()
                .filter(indicator -> !indicator.getBasedOnPaintables().isEmpty())
                .flatMap(indicator -> indicator.getBasedOnPaintables().stream())
                .filter(drawing -> drawing != subgraphActiveDrawing)
                .forEach(highlightables::add);
        highlightables.addAll(indicators);
        highlightables.addAll(getTradeblePaintables());
        return highlightables;
    }

    /**
     * The context is cleared before the guard is closed, and getContext returns null from then on.
     */
    void onClose() {
        context = null;
        chartContextGuard.close();
    }

    public int getHeight() {
        return storableModelWrapper.getHeight();
    }

    public void setHeight(int height) {
        storableModelWrapper.setHeight(height);
    }

    public SubgraphModel<ThinkscriptIndicatorModel> getSubgraphModel() {
        return this;
    }

    @Override
    public int getIndex() {
        // The first subgraph reports 0 whatever index it was created with.
        return isFirstSubgraph ? 0 : index;
    }

    /**
     * Exposes the indicator models through the wrapper rather than the Indicator objects.
     */
    @Override
    public ReadOnlyList<ThinkscriptIndicatorModel> getIndicators() {
        return storableModelWrapper;
    }

    @Override
    public <T extends ThinkscriptIndicatorModel> ReadOnlyList<T> getIndicatorsByClass(Class<T> clazz) {
        return Iterables.filterToReadOnlyList(storableModelWrapper, clazz);
    }

    @Override
    public KeyedModel<RuntimeSubgraphBasedModel> getRuntimeModel() {
        return runtimeModel;
    }

    @Override
    public KeyedModel<StorableSubgraphBasedModel> getStorableModel() {
        return storableModel;
    }

    /**
     * Fixes the indicator list at construction: indicators from the storable model come first,
     * then the extra ones, and any without an indicator model are skipped. Later changes to the
     * storable model's list do not reach this list, while height and base indicator are read from
     * the storable model on each call.
     */
    private static class ModelWrapper implements ReadOnlyList<ThinkscriptIndicatorModel> {

        private final SubgraphStorableModel storableModel;
        private final List<Indicator> indicatorsRo;

        private ModelWrapper(SubgraphStorableModel storableModel, List<Indicator> extraIndicators) {
            this.storableModel = storableModel;
            final List<Indicator> modelIndicators = storableModel.getAllIndicators();
            final int numberOfIndicators = modelIndicators.size() + extraIndicators.size();
            final List<Indicator> indicators = new ArrayList<Indicator>(numberOfIndicators);
            for (Indicator indicator : modelIndicators) {
                if (indicator.getIndicatorModel() != null)
                    indicators.add(indicator);
            }
            for (Indicator indicator : extraIndicators) {
                if (indicator.getIndicatorModel() != null)
                    indicators.add(indicator);
            }
            indicatorsRo = Collections.unmodifiableList(indicators);
        }

        Indicator getBaseIndicator() {
            return storableModel.getBaseIndicator();
        }

        int getHeight() {
            return storableModel.getHeight();
        }

        void setHeight(int h) {
            storableModel.setHeight(h);
        }

        /**
         * Maps each position one to one onto indicatorsRo and returns that indicator's model.
         */
        @Override
        public ThinkscriptIndicatorModel get(int index) {
            return indicatorsRo.get(index).getIndicatorModel();
        }

        @Override
        public int size() {
            return indicatorsRo.size();
        }

        @Override
        public Iterator<ThinkscriptIndicatorModel> iterator() {
            return new Iterator<ThinkscriptIndicatorModel>() {

                private final Iterator<Indicator> it = indicatorsRo.iterator();

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public ThinkscriptIndicatorModel next() {
                    return it.next().getIndicatorModel();
                }

                // Removal is refused, just as it is on indicatorsRo.
                @Override
                public void remove() {
                    throw new UnsupportedOperationException("Indicators are read only!");
                }
            };
        }
    }
}
