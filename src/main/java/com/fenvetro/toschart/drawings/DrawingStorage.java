/*
 * Keeps the chart's live Drawing objects in step with the selected drawing set of a
 * SyncDrawingStorage. Add, update and remove calls convert drawings to DrawingModel, record an
 * undo edit unless the undo manager reports it is working, and then write to the selected set.
 * When the set reports a change, reloadDrawings rebuilds the local drawings list indicator by
 * indicator. It reuses unchanged instances, rebuilds changed ones and closes those that are gone.
 * The local list is changed only by the reload, set-switch and close paths and is handed out
 * read-only. close releases the registered listeners and the storage, then disposes every local
 * drawing.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.drawings.sync.CurrentDrawingSet;
import com.fenvetro.drawings.sync.CurrentDrawingSetListener;
import com.fenvetro.drawings.sync.DrawingStorageStateController;
import com.fenvetro.drawings.sync.SyncDrawingStorage;
import com.fenvetro.drawings.sync.converter.DrawingConverterFactory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.actions.undo.AddDrawingEdit;
import com.fenvetro.toschart.actions.undo.ChangeDrawingEdit;
import com.fenvetro.toschart.actions.undo.DeleteDrawingEdit;
import com.fenvetro.toschart.actions.undo.ExtendedUndoManager;
import com.fenvetro.toschart.actions.undo.RemoveDrawingsEdit;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.script.UserScriptsStorageListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class DrawingStorage implements Closeable {
    /**
     * Localized labels that getUiDrawingSetName shows in place of a set's stored name for shared,
     * temporary and default sets.
     */
    private static final String TEMPORARY_SET_NAME = LocalizerHook.getString_u("toschart.drawings.DrawingStorage.TemporarySetName", "Unsaved drawings");
    private static final String SHARED_SET_NAME = LocalizerHook.getString_u("toschart.drawings.DrawingStorage.SharedSetName", "Shared drawings");
    private static final String DEFAULT_SET_NAME = LocalizerHook.getString_u("toschart.drawings.DrawingStorage.DefaultSetName", "Default");

    private final SyncDrawingStorage syncDrawingStorage;
    private final Storable storable;
    private final ChartContext context;
    /**
     * Everything registered here is closed by close, in the order added: the sync storage, then
     * the set listener, then the script listener.
     */
    private final List<Closeable> closeables = new ArrayList<>();
    /**
     * Local Drawing instances built from the selected set; getDrawings returns the unmodifiable
     * view below, so callers see later reloads but cannot change the list.
     */
    private final List<Drawing> drawings = new ArrayList<>();
    private final List<Drawing> unmodifiableDrawings = Collections.unmodifiableList(drawings);

    public DrawingStorage(ChartContext context, DrawingsService drawingsService) {
        this.context = context;
        this.syncDrawingStorage = new SyncDrawingStorage(drawingsService, context);
        closeables.add(syncDrawingStorage);
        this.storable = new DrawingStorageStateController(syncDrawingStorage);

        Closeable selectedSetListenerRemoval = syncDrawingStorage.getSelectedDrawingSet().addChangeListener(new CurrentDrawingSetListener() {
            @Override
            public void drawingsChanged(boolean externalChange) {
                // Only changes flagged as external clear the undo history; local changes keep
                // their recorded edits, and both reload and repaint.
                if (externalChange) {
                    context.getUndoManager().discardAllEdits();
                }
                reloadDrawings();
                context.needBufferUpdate();
            }

            @Override
            public void drawingSetInfoChanged() {
            }

            @Override
            public void drawingSetSwitched() {
                // A set switch clears undo history and disposes all local drawings without
                // reloading, so the local list stays empty until the next drawingsChanged call.
                context.getUndoManager().discardAllEdits();
                removeAllLocalDrawings();
                context.needBufferUpdate();
            }
        });
        closeables.add(selectedSetListenerRemoval);

        UserScriptsStorage userScriptsStorage = context.getConfigurationProvider().getUserScriptsStorage();
        Closeable scriptStorageListenerRemoval = userScriptsStorage.addListener(new UserScriptsStorageListener() {
            @Override
            public void userScriptCreated(ScriptCode newScript, boolean isCandlestick) {

            }

            @Override
            public void userScriptUpdated(ScriptCode oldScript, ScriptCode newScript, boolean isCandlestick) {

            }

            @Override
            public void userScriptDeleted(ScriptCode deletedScript) {
                // Drawings attached to a deleted user script are removed from the sync storage by
                // the script's id; creation and update of scripts need no action here.
                String id = deletedScript.getId();
                syncDrawingStorage.removeAllDrawingsFromIndicator(id);
            }
        });
        closeables.add(scriptStorageListenerRemoval);
    }

    public void initChartListener(Chart chart) {
        // DRAWING_CHANGE events are expected to carry the changed Drawing as event data; other
        // event types are ignored.
        chart.addChartEventListener(event -> {
            if (event.getEventType() == ChartEventType.DRAWING_CHANGE) {
                Drawing drawing = (Drawing) event.getEventData();
                updateDrawing(drawing);
            }
        });
    }

    public Storable getStorable() {
        return storable;
    }

    /**
     * The pre-change state is read from the selected set before saving, so the undo edit holds
     * both the stored and the new model; while the undo manager is working no edit is recorded,
     * but the save still happens.
     */
    public void updateDrawing(Drawing drawing) {
        ExtendedUndoManager undoManager = context.getUndoManager();
        if (!undoManager.isWorking()) {
            Optional<Drawing> prevDrawingState = findPrevDrawingState(drawing);
            // If the set holds no model with this drawing's guid, no change edit is recorded.
            prevDrawingState.ifPresent(prevDrawing -> addDrawingChangeToUndoRedo(prevDrawing, drawing));
        }
        saveDrawings(Collections.singleton(drawing));
    }

    private void addDrawingChangeToUndoRedo(Drawing drawingBeforeChange, Drawing drawingAfterChange) {
        CurrentDrawingSet selectedDrawingSet = syncDrawingStorage.getSelectedDrawingSet();
        IndicatorId indicatorId = drawingAfterChange.getBasedOn().getIndicatorModel().getIndicatorId();
        DrawingModel drawingModelBeforeChange = DrawingConverterFactory.INSTANCE.toDrawingModel(drawingBeforeChange);
        DrawingModel drawingModelAfterChange = DrawingConverterFactory.INSTANCE.toDrawingModel(drawingAfterChange);
        ChangeDrawingEdit changeDrawingEdit = new ChangeDrawingEdit(
            selectedDrawingSet, indicatorId, drawingModelBeforeChange, drawingModelAfterChange);
        context.getUndoManager().addEdit(changeDrawingEdit);
    }

    /**
     * Looks only among the models of the drawing's own indicator, matching the model guid against
     * the drawing's uuid, and converts the first match back into a Drawing.
     */
    private Optional<Drawing> findPrevDrawingState(Drawing drawing) {
        IndicatorId indicatorId = drawing.getBasedOn().getIndicatorModel().getIndicatorId();
        return syncDrawingStorage.getSelectedDrawingSet()
            .getDrawings(indicatorId).stream()
            .filter(d -> d.getGuid().equals(drawing.getUuid()))
            .findFirst()
            .map(DrawingConverterFactory.INSTANCE::toDrawing);
    }

    public void addDrawing(Drawing drawing) {
        // The creation edit is recorded before the drawing is named and saved.
        if (!context.getUndoManager().isWorking()) {
            addDrawingCreationToUndoRedo(drawing);
        }
        addDrawings(Collections.singleton(drawing));
    }

    private void addDrawingCreationToUndoRedo(Drawing drawing) {
        CurrentDrawingSet selectedDrawingSet = getSyncDrawingStorage().getSelectedDrawingSet();
        IndicatorId indicatorId = drawing.getBasedOn().getIndicatorModel().getIndicatorId();
        DrawingModel drawingModel = DrawingConverterFactory.INSTANCE.toDrawingModel(drawing);
        AddDrawingEdit addDrawingEdit = new AddDrawingEdit(selectedDrawingSet, indicatorId, drawingModel);
        context.getUndoManager().addEdit(addDrawingEdit);
    }

    /**
     * Unnamed drawings get a numbered default name computed against the current local drawings
     * before anything is saved.
     */
    public void addDrawings(Collection<Drawing> drawings) {
        for (Drawing drawing : drawings) {
            if (drawing.checkUnsetName()) {
                drawing.setName(getDefaultName(getDrawings(), drawing));
            }
        }
        saveDrawings(drawings);
    }

    private void saveDrawings(Collection<Drawing> drawings) {
        // Drawings are grouped by their indicator's id so the selected set receives every change
        // in one saveDrawings call, as models rather than Drawing objects.
        Map<IndicatorId, Set<DrawingModel>> drawingsMap = new HashMap<>();
        for (Drawing drawing : drawings) {
            IndicatorId indicatorId = drawing.getBasedOn().getIndicatorModel().getIndicatorId();
            Set<DrawingModel> indicatorDrawings = drawingsMap.computeIfAbsent(indicatorId, id -> new HashSet<>());
            DrawingModel drawingModel = DrawingConverterFactory.INSTANCE.toDrawingModel(drawing);
            indicatorDrawings.add(drawingModel);
        }
        syncDrawingStorage.getSelectedDrawingSet().saveDrawings(drawingsMap);
    }

    public void removeDrawing(Drawing drawing, boolean undoableOperation) {
        // With undoableOperation false the drawing is removed without any undo edit.
        if (undoableOperation && !context.getUndoManager().isWorking()) {
            addRemovingDrawingToUndoRedo(drawing);
        }
        removeDrawings(Collections.singleton(drawing));
    }

    private void addRemovingDrawingToUndoRedo(Drawing drawing) {
        CurrentDrawingSet selectedDrawingSet = syncDrawingStorage.getSelectedDrawingSet();
        IndicatorId indicatorId = drawing.getBasedOn().getIndicatorModel().getIndicatorId();
        DrawingModel drawingModel = DrawingConverterFactory.INSTANCE.toDrawingModel(drawing);
        context.getUndoManager().addEdit(new DeleteDrawingEdit(selectedDrawingSet, indicatorId, drawingModel));
    }
    /**
     * Removal is by guid only, so a guid is removed from the selected set whatever indicator it
     * belongs to.
     */
    public void removeDrawings(Collection<Drawing> drawings) {
        Set<String> drawingGuids = drawings.stream()
            .map(Drawing::getUuid)
            .collect(Collectors.toSet());
        syncDrawingStorage.getSelectedDrawingSet().removeDrawings(drawingGuids);
    }

    public List<Drawing> getDrawings() {
        return unmodifiableDrawings;
    }

    @Override
    public void close() {
        // Listeners and the sync storage are closed first, then all local drawings are disposed.
        closeables.forEach(Closeable::close);
        removeAllLocalDrawings();
    }

    public void reloadDrawings() {
        // The shared drawings manager is emptied first; every drawing kept during this reload is
        // registered with it again through onDrawingAdd.
        removeSharedDrawings();
        // Collects guids of shared drawings across all indicators, so each one is materialized
        // only once per reload.
        Set<String> sharedDrawingsGuids = new HashSet<>();
        // Local drawings are grouped by indicator identity rather than equals, then keyed by uuid;
        // every local drawing must have a non-null indicator, and a duplicate uuid under one
        // indicator throws IllegalStateException. The inner maps are HashMaps because
        // reloadIndicatorDrawings removes reused entries from them.
        Map<Indicator, Map<String, Drawing>> existingDrawings = drawings.stream()
            .collect(Collectors.groupingBy(
                IndicatorBasedPaintable::getBasedOn,
                IdentityHashMap::new,
                Collectors.toMap(Drawing::getUuid, Function.identity(), throwingMerger(), HashMap::new))
            );
        Map<SubgraphId, SubgraphStorableModel> subgraphModels = context.getChartModel().getSubgraphModels();
        for (SubgraphStorableModel subgraphStorableModel : subgraphModels.values()) {
            for (Indicator indicator : subgraphStorableModel.getAllIndicators()) {
                // Indicators with no local drawings get an empty map, so all their stored models
                // are treated as new.
                Map<String, Drawing> existingIndicatorDrawings = existingDrawings.getOrDefault(indicator, Collections.emptyMap());
                reloadIndicatorDrawings(indicator, existingIndicatorDrawings, sharedDrawingsGuids);
            }
        }
    }

    @NonNls
    private static <T> BinaryOperator<T> throwingMerger() {
        return (u, v) -> { throw new IllegalStateException(String.format("Duplicate key %s", u)); };
    }

    /**
     * Detaches all drawings from the indicator and re-adds them from the selected set's models,
     * then closes whatever local drawings were not matched. A hidden indicator, or one without a
     * subgraph, gets no drawings, so all its local drawings are closed.
     */
    private void reloadIndicatorDrawings(Indicator indicator, Map<String, Drawing> allExistingDrawings, Set<String> sharedDrawingsGuids) {
        IndicatorId indicatorId = indicator.getIndicatorModel().getIndicatorId();
        Collection<DrawingModel> freshDrawingModels = syncDrawingStorage.getSelectedDrawingSet().getDrawings(indicatorId);
        SharedDrawingsManager sharedDrawingsManager = context.getEventManager().getChart().getSharedDrawingsManager();
        indicator.removeAllDrawings();
        boolean indicatorIsShown = !indicator.isHiddenZ() && indicator.getSubgraph() != null;
        if (indicatorIsShown) {
            for (DrawingModel drawingModel : freshDrawingModels) {
                // For a shared drawing only the first indicator that meets its guid keeps it; a
                // later indicator skips the model, so its local copy stays in the map and is
                // closed at the end.
                if (isSharedDrawing(drawingModel)) {
                    boolean firstInstance = sharedDrawingsGuids.add(drawingModel.getGuid());
                    if (!firstInstance) {
                        continue;
                    }
                }

                Drawing existingIndicatorDrawing = allExistingDrawings.get(drawingModel.getGuid());
                ReceivedDrawingInfo receivedDrawingInfo = defineReceivedDrawingInfo(drawingModel, indicator, existingIndicatorDrawing);
                Drawing drawing = processReceivedDrawing(receivedDrawingInfo);

                sharedDrawingsManager.onDrawingAdd(drawing);

                // Dropping the reused or replaced drawing from the map keeps the final sweep from
                // closing it; for UPDATED the old instance was already removed in
                // processReceivedDrawing.
                Drawing existingDrawing = receivedDrawingInfo.getExistingDrawing();
                if (existingDrawing != null) {
                    allExistingDrawings.remove(existingDrawing.getUuid());
                }
            }
        }
        // What remains are local drawings with no matching model for this indicator.
        allExistingDrawings.values().forEach(this::removeLocalDrawing);
    }


    private ReceivedDrawingInfo defineReceivedDrawingInfo(DrawingModel drawingModel, Indicator indicator,
                                                          Drawing existingIndicatorDrawing) {
        // The chart's active drawing counts only when its uuid matches the model's guid and it is
        // based on this same indicator. It then stands in for the local copy. Without a local copy
        // the status is NEW_ACTIVE if it is active and NEW otherwise. With one, the status depends
        // on the timestamp check. For example, a local timestamp of 100 against a model creation
        // time of 100 gives NOT_CHANGED, and against 105 gives UPDATED.
        Drawing activeDrawing = getActiveDrawing();
        boolean isActiveDrawing = activeDrawing != null && drawingModel.getGuid().equals(activeDrawing.getUuid())
            && activeDrawing.getBasedOn().equals(indicator);
        Drawing existingDrawing = isActiveDrawing ? activeDrawing : existingIndicatorDrawing;
        ReceivedDrawingInfo.Status status;
        if (existingIndicatorDrawing == null) {
            status = isActiveDrawing ? ReceivedDrawingInfo.Status.NEW_ACTIVE : ReceivedDrawingInfo.Status.NEW;
        } else if (existingDrawing.getMetaData().getTimeStamp() != drawingModel.getMetaData().getCreationTime()) {
            status = ReceivedDrawingInfo.Status.UPDATED;
        } else {
            status = ReceivedDrawingInfo.Status.NOT_CHANGED;
        }
        return new ReceivedDrawingInfo(status, drawingModel, indicator, existingDrawing);
    }

    /**
     * The result of matching one stored model against the local state; existingDrawing is null
     * only for NEW.
     */
    private static class ReceivedDrawingInfo {
        private enum Status {
            NEW_ACTIVE, NEW, UPDATED, NOT_CHANGED
        }

        private final Status status;
        private final DrawingModel drawingModel;
        private final Indicator indicator;
        private final Drawing existingDrawing;

        private ReceivedDrawingInfo(Status status, DrawingModel drawingModel, Indicator indicator, Drawing existingDrawing) {
            this.status = status;
            this.drawingModel = drawingModel;
            this.indicator = indicator;
            this.existingDrawing = existingDrawing;
        }

        public Status getStatus() {
            return status;
        }

        public DrawingModel getDrawingModel() {
            return drawingModel;
        }

        public Indicator getIndicator() {
            return indicator;
        }

        @Nullable
        public Drawing getExistingDrawing() {
            return existingDrawing;
        }
    }

    /**
     * NEW_ACTIVE adopts the active instance into the indicator and the local list. NOT_CHANGED
     * reattaches the existing instance unless it is the active drawing. UPDATED disposes the old
     * instance and falls through with NEW to build a fresh one.
     */
    private Drawing processReceivedDrawing(ReceivedDrawingInfo receivedDrawingInfo) {
        Drawing existingDrawing = receivedDrawingInfo.getExistingDrawing();
        switch (receivedDrawingInfo.getStatus()) {
            case NEW_ACTIVE:
                receivedDrawingInfo.getIndicator().addDrawing(existingDrawing);
                drawings.add(existingDrawing);
                return existingDrawing;
            case NEW:
                break;
            case NOT_CHANGED:
                if (existingDrawing != getActiveDrawing()) {
                    receivedDrawingInfo.getIndicator().addDrawing(existingDrawing);
                }
                return existingDrawing;
            case UPDATED:
                removeLocalDrawing(existingDrawing);
                break;
            default:
                // Unreachable for the four current statuses; a status added later without a case
                // fails here.
                throw new IllegalStateException("Unexpected drawing status: " + receivedDrawingInfo.getStatus());
        }

        // The fresh drawing is initialized with the chart context before being bound to its
        // indicator and appended to the local list.
        Drawing drawing = DrawingConverterFactory.INSTANCE.toDrawing(receivedDrawingInfo.getDrawingModel());
        drawing.init(context);
        drawing.setBasedOn(receivedDrawingInfo.getIndicator());
        drawings.add(drawing);
        return drawing;
    }

    @Nullable
    private Drawing getActiveDrawing() {
        // Returns null when nothing is active or the active paintable is not a Drawing.
        IndicatorBasedPaintable activePaintable = context.getActivePaintable();
        if (activePaintable instanceof Drawing) {
            return (Drawing) activePaintable;
        }
        return null;
    }

    private void removeSharedDrawings() {
        SharedDrawingsManager sharedDrawingsManager = context.getEventManager().getChart().getSharedDrawingsManager();
        sharedDrawingsManager.removeAllDrawings();
    }

    private static boolean isSharedDrawing(DrawingModel model) {
        // Only data of the TIME_LEVEL type counts as shared, so only those drawings are
        // deduplicated across indicators during reload.
        DrawingType drawingType = DrawingType.getByClass(model.getData().getClass());
        return drawingType == DrawingType.TIME_LEVEL;
    }

    private void removeAllLocalDrawings() {
        // Every local drawing is closed and the list emptied; nothing is written to the selected
        // set.
        removeSharedDrawings();
        drawings.forEach(Drawing::close);
        drawings.clear();
    }

    private void removeLocalDrawing(Drawing drawing) {
        // The drawing is passivated and unregistered from the shared drawings manager before it is
        // closed and dropped from the local list.
        drawing.passivateDrawing();
        context.getEventManager().getChart().getSharedDrawingsManager().onDrawingDelete(drawing);
        drawing.close();
        drawings.remove(drawing);
    }

    public SyncDrawingStorage getSyncDrawingStorage() {
        return syncDrawingStorage;
    }

    /**
     * Checks the selected set's models rather than the local list. Drawing.class itself means any
     * drawing at all; a subclass is mapped to its data class and matched by exact class, so data
     * subclasses do not count. Callers must pass a Drawing class.
     */
    public boolean isPresentByClass(Class<?> drawingClass) {
        CurrentDrawingSet selectedDrawingSet = syncDrawingStorage.getSelectedDrawingSet();
        if (drawingClass == Drawing.class) {
            return selectedDrawingSet.getDrawingsAmount() != 0;
        } else {
            Stream<DrawingModel> allDrawings = selectedDrawingSet.drawings();
            Class<? extends DrawingData> dataClass = DrawingConverterFactory.INSTANCE.getDrawingDataClass((Class<? extends Drawing>) drawingClass);
            return allDrawings.anyMatch(drawingModel -> drawingModel.getData().getClass() == dataClass);
        }
    }

    public String getDefaultName(List<?> drawings, Drawing drawing) {
        // Picks one more than the highest number found after the tool's name among same-class
        // drawings, ignoring gaps. With name "Line" and existing "Line1", "Line3", "Line2a" and
        // "Lines", only "Line1" and "Line3" qualify, giving "Line4". A null or empty list gives
        // "Line1", and "Line0" leaves the number at 1.
        String name = getDrawingName(drawing.getClass());
        int number = 1;
        for (int i = 0; drawings != null && i < drawings.size(); i++) {
            if (drawings.get(i).getClass().equals(drawing.getClass())) {
                String cur_name = ((Drawing) drawings.get(i)).getName();
                if (cur_name != null && cur_name.indexOf(name) == 0) {
                    int pos;
                    for (pos = name.length(); pos < cur_name.length() && Character.isDigit(cur_name.charAt(pos)); pos++) {
                        ;
                    }
                    // Requires at least one character after the name and that all of them are
                    // digits.
                    if (pos > name.length() && pos == cur_name.length()) {
                        try {
                            int cur_number = Integer.parseInt(cur_name.substring(name.length()));
                            if (number <= cur_number)
                                number = cur_number + 1;
                        } catch (NumberFormatException nfe) {
                            // Digit runs too large for an int are skipped rather than counted.
                            continue;
                        }
                    }
                }
            }
        }
        return name + number;
    }

    public static String getUiDrawingSetName(DrawingSetInfo drawingSetInfo) {
        // Shared takes priority over temporary, which takes priority over the default flag; only
        // sets with none of these show their stored name.
        if (drawingSetInfo.hasFlavor(Flavor.SHARED)) {
            return SHARED_SET_NAME;
        } else if (drawingSetInfo.hasFlavor(Flavor.TEMPORARY)) {
            return TEMPORARY_SET_NAME;
        } else if (drawingSetInfo.isDefault()) {
            return DEFAULT_SET_NAME;
        } else {
            return drawingSetInfo.getName();
        }
    }

    public static String getDrawingName(Class<?> drawing_class) {
        Tool drawing = Tool.findByClass(drawing_class);
        // With assertions disabled, a class unknown to Tool fails on the next line with a
        // NullPointerException instead.
        assert drawing != null : "Failed to retrieve drawing object from map by class: " + drawing_class.getName();
        return drawing.getName();
    }

    public int countDrawings(Predicate<DrawingModel> drawingFilter) {
        // Counts models in the whole selected set, not the local drawings list.
        CurrentDrawingSet selectedDrawingSet = syncDrawingStorage.getSelectedDrawingSet();
        return (int) selectedDrawingSet.drawings()
            .filter(drawingFilter)
            .count();
    }

    public int countAllDrawings() {
        return syncDrawingStorage.getSelectedDrawingSet().getDrawingsAmount();
    }

    public void removeDrawings(Predicate<DrawingModel> drawingFilter, String undoName) {
        // Works on a snapshot of the selected set and keeps only indicators with at least one
        // matching model, so all matches are removed together under one undo edit.
        CurrentDrawingSet selectedDrawingSet = syncDrawingStorage.getSelectedDrawingSet();
        Map<IndicatorId, Set<DrawingModel>> allDrawings = selectedDrawingSet.getDrawingsSnapshot();

        Map<IndicatorId, Set<DrawingModel>> drawingsToRemove = new HashMap<>();
        for (Map.Entry<IndicatorId, Set<DrawingModel>> entry : allDrawings.entrySet()) {
            Set<DrawingModel> drawings = entry.getValue().stream()
                .filter(drawingFilter)
                .collect(Collectors.toSet());
            if (!drawings.isEmpty()) {
                drawingsToRemove.put(entry.getKey(), drawings);
            }
        }

        removeDrawings(drawingsToRemove, undoName);
    }

    public void removeAllDrawings(String undoName) {
        CurrentDrawingSet selectedDrawingSet = syncDrawingStorage.getSelectedDrawingSet();
        Map<IndicatorId, Set<DrawingModel>> allDrawings = selectedDrawingSet.getDrawingsSnapshot();
        removeDrawings(allDrawings, undoName);
    }

    private void removeDrawings(Map<IndicatorId, Set<DrawingModel>> drawings, String undoName) {
        CurrentDrawingSet selectedDrawingSet = syncDrawingStorage.getSelectedDrawingSet();
        if (!context.getUndoManager().isWorking()) {
            // A single edit records the whole per-indicator map, then every listed guid is removed
            // from the selected set in one call.
            RemoveDrawingsEdit edit = new RemoveDrawingsEdit(selectedDrawingSet, drawings, undoName);
            context.getUndoManager().addEdit(edit);
        }
        Set<String> filteredDrawingsGuids = drawings.values().stream()
            .flatMap(Collection::stream)
            .map(DrawingModel::getGuid)
            .collect(Collectors.toSet());
        selectedDrawingSet.removeDrawings(filteredDrawingsGuids);
    }
}
