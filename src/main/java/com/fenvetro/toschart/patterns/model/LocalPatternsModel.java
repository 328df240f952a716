/*
 * Holds two ordered lists of pattern models, one classic and one Fibonacci, plus a show-patterns
 * flag, and tells subscribers after each change whether a repaint or a recalculation is needed.
 * Replacements pick the event by comparing each old model's query model with its replacement's.
 * Equal query models mean only the display changed, so REPAINT is enough, while any difference
 * means RECALCULATE. Readers get read-only views of the lists rather than copies.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.toschart.core.SubscribableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local patterns model holding classic and Fibonacci pattern models.
 */
public class LocalPatternsModel extends SubscribableModel<LocalPatternsModel.Event> {

    /**
     * REPAINT marks a display-only change; RECALCULATE marks a change in the query models behind
     * the stored models.
     */
    public enum Event {
        REPAINT,
        RECALCULATE
    }

    /**
     * Starts true; toggling it fires only REPAINT, even when the value does not change.
     */
    private boolean showPatterns = true;

    private final List<ClassicPatternStorableModel> models;
    private final List<FibonacciPatternStorableModel> fibModels;

    public LocalPatternsModel() {
        this.models = new ArrayList<>();
        this.fibModels = new ArrayList<>();
    }

    /**
     * Copying the given lists means later changes the caller makes to them do not reach this
     * model.
     */
    public LocalPatternsModel(List<ClassicPatternStorableModel> models, List<FibonacciPatternStorableModel> fibModels) {
        this.models = new ArrayList<>(models);
        this.fibModels = new ArrayList<>(fibModels);
    }

    public boolean isShowPatterns() {
        return showPatterns;
    }

    public void setShowPatterns(boolean showPatterns) {
        this.showPatterns = showPatterns;
        fireEvent(Event.REPAINT);
    }

    public void setModel(LocalPatternsModel otherModel) {
        // Elements are shared by reference with the other model, and RECALCULATE is fired whatever
        // the contents were.
        models.clear();
        models.addAll(otherModel.models);

        fibModels.clear();
        fibModels.addAll(otherModel.fibModels);

        fireEvent(Event.RECALCULATE);
    }

    public void replaceModel(ClassicPatternStorableModel oldModel, ClassicPatternStorableModel newModel) {
        internalReplaceModel(models, oldModel, newModel);
    }

    public void replaceFibModel(FibonacciPatternStorableModel oldModel, FibonacciPatternStorableModel newModel) {
        internalReplaceModel(fibModels, oldModel, newModel);
    }

    /**
     * Both list removals are handed to the model's match, and RECALCULATE is fired whether or not
     * anything was removed.
     */
    public <T extends BasePatternStorableModel<?, ?, ?, ?, ?, ?>> void removeModel(T model) {
        model.match(
                models::remove,
                fibModels::remove
        );
        fireEvent(Event.RECALCULATE);
    }

    private <T extends BasePatternStorableModel<?, ?, ?, ?, ?, ?>> void internalReplaceModel(List<T> modelList, T oldModel, T newModel) {
        // indexOf goes by equals, so the first equal entry is the one replaced; a missing model
        // throws before the list changes or any event fires.
        int index = modelList.indexOf(oldModel);
        if (index < 0)
            throw new IllegalArgumentException("Model that should be replaced is not presented in the list: " + oldModel);

        modelList.set(index, newModel);
        // For example, swapping in a model that differs only in its display parameters keeps equal
        // query models and fires REPAINT.
        fireEvent(oldModel.getPatternQueryModel().equals(newModel.getPatternQueryModel()) ? Event.REPAINT : Event.RECALCULATE);
    }

    public void replaceParameters(@NotNull ClassicPatternParameters parameters,
            @NotNull PatternDisplayParameters displayParameters) {
        internalReplaceParameters(models, parameters, displayParameters);
    }

    public void replaceFibParameters(@NotNull FibonacciPatternParameters parameters,
            @NotNull FibonacciDisplayParameters displayParameters) {
        internalReplaceParameters(fibModels, parameters, displayParameters);
    }

    private <T extends BasePatternStorableModel<B, P, N, Q, D, T>,
             B extends BasePattern,
             N extends AnyPatternName,
             Q extends BasePatternQueryModel<B, P, N>,
             P extends AnyPatternParameters<B>,
             D extends BasePatternDisplayParameters> void internalReplaceParameters(List<T> modelList, P parameters, D displayParameters) {
        // An empty list returns without firing any event.
        if (modelList.isEmpty()) {
            return;
        }
        // The list is rebuilt in place from a copy, so each model keeps its position. One changed
        // query model is enough: with three models where only the second gets a new query model, a
        // single RECALCULATE fires.
        List<T> oldModels = new ArrayList<>(modelList);
        modelList.clear();

        boolean needRecalculate = false;
        for (T model : oldModels) {
            T newModel = model.replaceAllParameters(parameters, displayParameters);
            needRecalculate |= !model.getPatternQueryModel().equals(newModel.getPatternQueryModel());
            modelList.add(newModel);
        }
        fireEvent(needRecalculate ? Event.RECALCULATE : Event.REPAINT);
    }

    public List<ClassicPatternStorableModel> getClassicModels() {
        return internalGetModels(models);
    }

    public List<FibonacciPatternStorableModel> getFibModels() {
        return internalGetModels(fibModels);
    }

    public boolean isAllModelsEmpty() {
        return fibModels.isEmpty() && models.isEmpty();
    }

    private static <T extends BasePatternStorableModel<?, ?, ?, ?, ?, ?>> List<T> internalGetModels(List<T> modelList) {
        // The view is unmodifiable but live, so later changes to this model show through it; an
        // empty list yields the shared immutable empty list instead.
        return modelList.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(modelList);
    }
}
