/*
 * Implements the drawings service without storing anything: every operation returns a stage that
 * is already complete, so dependent non-async actions run as soon as they are attached. Queries
 * yield empty sets or maps, changes complete with null, and listener registration does nothing.
 * One shared instance is reached through INSTANCE, and the private constructor stops any other
 * from being made.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.drawings.service.DrawingsServiceListener;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionStage;

import static java.util.concurrent.CompletableFuture.completedFuture;

public class StubDrawingsService implements DrawingsService {
    /**
     * The class has no fields, so this one eagerly created instance serves every caller.
     */
    public static final StubDrawingsService INSTANCE = new StubDrawingsService();

    private StubDrawingsService() {}

    @Override
    public CompletionStage<DrawingSetInfo> createDrawingSet(String symbol, String drawingSetName, Flavor... flavors) {
        // Builds a new DrawingSetInfo with a fixed argument on each call and ignores the symbol,
        // name and flavors. Nothing is recorded, so a later getDrawingSets for the same symbol
        // still returns an empty set.
        return completedFuture(new DrawingSetInfo("Stub"));
    }

    @Override
    public CompletionStage<Void> createDrawingSets(Set<DrawingSet> drawingSets) {
        return completedFuture(null);
    }

    @Override
    public CompletionStage<Void> saveDrawings(String drawingSetGuid, Map<IndicatorId, Set<DrawingModel>> drawings) {
        return completedFuture(null);
    }

    @Override
    public CompletionStage<Set<DrawingSetInfo>> getDrawingSets(String symbol) {
        // Empty for any symbol, including one just passed to createDrawingSet.
        return completedFuture(Collections.emptySet());
    }

    @Override
    public CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getAllDrawings(String drawingSetGuid) {
        // Empty for any guid, so whatever saveDrawings was given never comes back.
        return completedFuture(Collections.emptyMap());
    }

    @Override
    public CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getDrawings(String drawingSetGuid,
                                                                            Set<String> drawingIds) {
        // Returns an empty map whatever ids are asked for, not a map with one key for each
        // requested id.
        return completedFuture(Collections.emptyMap());
    }

    @Override
    public CompletionStage<Void> removeDrawingSet(String symbol, String drawingSetGuid) {
        return completedFuture(null);
    }

    @Override
    public CompletionStage<Void> removeDrawings(String drawingSetGuid, Set<String> drawingIds) {
        return completedFuture(null);
    }

    @Override
    public CompletionStage<Void> removeAllDrawingsFromIndicator(String indicatorId) {
        return completedFuture(null);
    }

    @Override
    public CompletionStage<Void> renameDrawingSet(String drawingSetGuid, String newName) {
        return completedFuture(null);
    }

    @Override
    public CompletionStage<Void> setDrawingSetFlavors(String drawingSetGuid, Set<Flavor> newFlavors) {
        return completedFuture(null);
    }

    @Override
    public CompletionStage<Map<DrawingType, DrawingModel>> getDrawingDefaults() {
        // No defaults exist, so callers looking up any DrawingType in this map get null.
        return completedFuture(Collections.emptyMap());
    }

    @Override
    public CompletionStage<Void> setDrawingDefaults(DrawingModel defaultModel) {
        return completedFuture(null);
    }

    @Override
    public CompletionStage<Void> resetDrawingDefaults(DrawingType drawingType) {
        return completedFuture(null);
    }

    @Override
    public CompletionStage<Void> resetAllDrawingDefaults() {
        return completedFuture(null);
    }

    /**
     * The listener is not kept, so it never receives any change notification.
     */
    @Override
    public void addDrawingsListener(DrawingsServiceListener listener) {
        // stub
    }

    @Override
    public void removeDrawingsListener(DrawingsServiceListener listener) {
        // stub
    }
}
