/*
 * Keeps drawing sets, their drawings and per-type default models in memory and answers every call
 * synchronously with an already completed stage. Sets are held by guid in one map and listed per
 * symbol in another, and both are updated together when a set is added or removed. Failures such
 * as an unknown guid or a taken name are returned as stages completed with an
 * IllegalArgumentException rather than thrown. Each change is made first, then a DrawingsEvent
 * describing it is handed to every registered listener on the calling thread, and only then does
 * the method return.
 */
package com.fenvetro.toschart.drawings.service;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

/**
 * Implementation of {@link DrawingsService} working only locally.
 */
public class LocalDrawingsService implements DrawingsService {
    /**
     * Parent id given to default-model events, which belong to no drawing set.
     */
    private static final String NO_PARENT = "";
    private final Map<DrawingType, DrawingModel> defaults = new EnumMap<>(DrawingType.class);
    /**
     * Read-only view over defaults, so callers of getDrawingDefaults see later changes but cannot
     * write through it.
     */
    private final Map<DrawingType, DrawingModel> unmodifiableDefaults = Collections.unmodifiableMap(defaults);
    /**
     * Adding the same listener twice keeps one entry; dispatch iterates a snapshot, so a listener
     * may add or remove listeners while an event is being delivered.
     */
    private final Set<DrawingsServiceListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Symbol to the guids of its sets; getDrawingSets and isNameOccupied read a symbol's sets only
     * through this index.
     */
    private final Map<String, Set<String>> symbols = new HashMap<>();
    private final Map<String, MutableDrawingSet> sets = new HashMap<>();

    /**
     * Lets failures travel inside the stage, so a caller handles them in its completion callbacks
     * rather than a try block.
     */
    protected <T> CompletionStage<T> completeExceptionally(String message) {
        CompletableFuture<T> result = new CompletableFuture<>();
        result.completeExceptionally(new IllegalArgumentException(message));
        return result;
    }

    private <T> CompletionStage<T> noSetException(String guid) {
        return completeExceptionally("Can't find drawing set with guid: " + guid);
    }

    private <T> CompletionStage<T> nameOccupiedException(String name) {
        return completeExceptionally("Drawing set name: \"" + name + "\" is occupied");
    }

    /**
     * Nothing is deferred: by the time this stage exists the work and any events are done.
     */
    protected <T> CompletionStage<T> complete(T result) {
        return CompletableFuture.completedFuture(result);
    }

    /**
     * Stores the set like any other but fires no event, since it is created on demand while
     * reading.
     */
    private DrawingSetInfo createDefaultSet(String symbol) {
        MutableDrawingSet defaultSet = MutableDrawingSet.createDefault(symbol);
        saveSet(symbol, defaultSet);
        return defaultSet.getDrawingSetInfo();
    }

    /**
     * A set with an already stored guid replaces the old one; the guid is listed under the symbol
     * argument, which callers take from the set itself.
     */
    private void saveSet(String symbol, MutableDrawingSet drawingSet) {
        String guid = drawingSet.getGuid();
        sets.put(guid, drawingSet);
        symbols.computeIfAbsent(symbol, s -> new HashSet<>()).add(guid);
    }

    @Override
    public CompletionStage<Set<DrawingSetInfo>> getDrawingSets(String symbol) {
        // Asking about an unknown symbol registers an empty entry for it as a side effect.
        Set<String> setIds = symbols.computeIfAbsent(symbol, s -> new HashSet<>());

        Set<DrawingSetInfo> result = setIds.stream()
            .map(sets::get)
            .map(MutableDrawingSet::getDrawingSetInfo)
            .collect(Collectors.toSet());

        // For a symbol never seen, result is empty, so a default set is created and stored; a
        // second call then finds it and does not create another.
        if (result.stream().noneMatch(DrawingSetInfo::isDefault)) {
            // If no default set found, creating empty default one
            DrawingSetInfo defaultSet = createDefaultSet(symbol);
            result.add(defaultSet);
        }

        return complete(Collections.unmodifiableSet(result));
    }

    @Override
    public CompletionStage<DrawingSetInfo> createDrawingSet(String symbol, String drawingSetName, Flavor... flavors) {
        // Names are unique only within one symbol, compared exactly; the same name under another
        // symbol is accepted.
        if (isNameOccupied(symbol, drawingSetName)) {
            return nameOccupiedException(drawingSetName);
        }

        // EnumSet drops repeated flavors; with no flavors passed the set stays empty.
        Set<Flavor> flavorSet = EnumSet.noneOf(Flavor.class);
        flavorSet.addAll(Arrays.asList(flavors));
        MutableDrawingSet drawingSet = MutableDrawingSet.create(symbol, drawingSetName, flavorSet);
        saveSet(symbol, drawingSet);
        // Here the event parent is the symbol, not a set guid.
        fireEvent(DrawingsEventType.DRAWING_SET_CREATED, symbol, drawingSet.getGuid());
        return complete(drawingSet.getDrawingSetInfo());
    }

    private boolean isNameOccupied(String symbol, String name) {
        Set<String> setIds = symbols.computeIfAbsent(symbol, s -> new HashSet<>());

        return setIds.stream()
            .map(sets::get)
            .map(MutableDrawingSet::getDrawingSetInfo)
            .map(DrawingSetInfo::getName)
            .anyMatch(currentName -> currentName.equals(name));
    }

    @Override
    public CompletionStage<Void> createDrawingSets(Set<DrawingSet> drawingSets) {
        for (DrawingSet drawingSet : drawingSets) {
            MutableDrawingSet mutableDrawingSet = MutableDrawingSet.create(drawingSet);
            saveSet(drawingSet.getSymbol(), mutableDrawingSet);
        }
        return complete(null);
    }

    @Override
    public CompletionStage<Void> renameDrawingSet(String drawingSetGuid, String newName) {
        if (!isSetExists(drawingSetGuid)) {
            return noSetException(drawingSetGuid);
        }

        MutableDrawingSet drawingSet = sets.get(drawingSetGuid);

        // A set's own name counts as taken, so renaming set "A" to "A" completes with the
        // name-occupied error.
        if (isNameOccupied(drawingSet.getSymbol(), newName)) {
            return nameOccupiedException(newName);
        }

        drawingSet.setName(newName);

        fireEvent(DrawingsEventType.DRAWING_SET_RENAMED, drawingSet.getSymbol(), drawingSet.getGuid());
        return complete(null);
    }

    private boolean isSetExists(String drawingSetGuid) {
        return sets.get(drawingSetGuid) != null;
    }

    @Override
    public CompletionStage<Void> setDrawingSetFlavors(String drawingSetGuid, Set<Flavor> flavors) {
        if (!isSetExists(drawingSetGuid)) {
            return noSetException(drawingSetGuid);
        }

        MutableDrawingSet drawingSet = sets.get(drawingSetGuid);

        // The flavor set is passed on as given; no copy is taken here.
        drawingSet.setFlavors(flavors);

        fireEvent(DrawingsEventType.DRAWING_SET_FLAVOR_SET, drawingSet.getSymbol(), drawingSet.getGuid());
        return complete(null);
    }

    @Override
    public CompletionStage<Void> removeDrawingSet(String symbol, String drawingSetGuid) {
        // Only the guid is checked. The guid is unlisted from the symbol the set is registered
        // under, whatever symbol is passed.
        if (!isSetExists(drawingSetGuid)) {
            return noSetException(drawingSetGuid);
        }

        MutableDrawingSet removedSet = sets.remove(drawingSetGuid);
        // The symbol entry is found through the set's own symbol, which saveSet registered.
        // Removing a default set makes the next getDrawingSets for that symbol create a new one.
        symbols.get(removedSet.getSymbol()).remove(drawingSetGuid);

        fireEvent(DrawingsEventType.DRAWING_SET_DELETED, removedSet.getSymbol(), removedSet.getGuid());
        return complete(null);
    }

    @Override
    public CompletionStage<Void> saveDrawings(String drawingSetGuid, Map<IndicatorId, Set<DrawingModel>> drawings) {
        if (!isSetExists(drawingSetGuid)) {
            return noSetException(drawingSetGuid);
        }

        MutableDrawingSet mutableDrawingSet = sets.get(drawingSetGuid);
        // The check runs before any write, so a rejected request stores nothing. Example: drawing
        // g kept under indicator I1 and sent again under I2 fails the whole call.
        if (mutableDrawingSet.isIndicatorConstraintViolated(drawings)) {
            return completeExceptionally("Indicator id constraint is violated");
        }

        mutableDrawingSet.saveDrawings(drawings);

        // The event lists every guid in the request, including drawings saved again unchanged; its
        // parent is the set guid.
        fireDrawingsSaveEvent(drawingSetGuid, drawings);
        return complete(null);
    }

    @Override
    public CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getAllDrawings(String drawingSetGuid) {
        if (!isSetExists(drawingSetGuid)) {
            return noSetException(drawingSetGuid);
        }

        // A fresh grouped map built at call time; later saves do not show up in it.
        Map<IndicatorId, Set<DrawingModel>> result = sets.get(drawingSetGuid).getDrawings();

        return complete(result);
    }

    @Override
    public CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getDrawings(String drawingSetGuid, Set<String> drawingIds) {
        if (!isSetExists(drawingSetGuid)) {
            return noSetException(drawingSetGuid);
        }

        // Ids not in the set are skipped, so the result may hold fewer drawings than requested.
        Map<IndicatorId, Set<DrawingModel>> result = sets.get(drawingSetGuid).getDrawings(drawingIds);
        return complete(result);
    }

    @Override
    public CompletionStage<Void> removeDrawings(String drawingSetGuid, Set<String> drawingIds) {
        if (!isSetExists(drawingSetGuid)) {
            return noSetException(drawingSetGuid);
        }

        Set<String> removed = sets.get(drawingSetGuid).removeDrawings(drawingIds);

        // The event carries only ids that were present, and is fired even when none were.
        fireEvent(DrawingsEventType.DRAWINGS_DELETED, drawingSetGuid, removed);
        return complete(null);
    }

    @Override
    public CompletionStage<Void> removeAllDrawingsFromIndicator(String indicatorId) {
        // Visits every set of every symbol and fires one event per set that actually lost
        // drawings; sets without matches fire nothing.
        for (MutableDrawingSet set : sets.values()) {
            Set<String> removed = set.removeAllDrawingsFromIndicator(indicatorId);
            if (!removed.isEmpty()) {
                fireEvent(DrawingsEventType.DRAWINGS_DELETED, set.getGuid(), removed);
            }
        }
        return complete(null);
    }

    @Override
    public CompletionStage<Void> setDrawingDefaults(DrawingModel defaultModel) {
        // The type comes from the runtime class of the model's data, and a previous default of
        // that type is replaced.
        DrawingType drawingType = DrawingType.getByClass(defaultModel.getData().getClass());
        defaults.put(drawingType, defaultModel);
        fireEvent(DrawingsEventType.DRAWING_DEFAULTS_SET, drawingType.getPersistenceId());
        return complete(null);
    }

    @Override
    public CompletionStage<Map<DrawingType, DrawingModel>> getDrawingDefaults() {
        return complete(unmodifiableDefaults);
    }

    @Override
    public CompletionStage<Void> resetDrawingDefaults(DrawingType drawingType) {
        // The event is fired whether or not a default was stored for the type.
        defaults.remove(drawingType);
        fireEvent(DrawingsEventType.DRAWING_DEFAULTS_RESET, drawingType.getPersistenceId());
        return complete(null);
    }

    @Override
    public CompletionStage<Void> resetAllDrawingDefaults() {
        defaults.clear();
        fireEvent(DrawingsEventType.DRAWING_DEFAULTS_RESET_ALL, NO_PARENT, Collections.emptySet());
        return complete(null);
    }

    @Override
    public void addDrawingsListener(DrawingsServiceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeDrawingsListener(DrawingsServiceListener listener) {
        listeners.remove(listener);
    }

    private void fireDrawingsSaveEvent(String drawingSetGuid, Map<IndicatorId, Set<DrawingModel>> drawings) {
        // A guid listed under two indicators appears once in the event.
        Set<String> affectedIds = drawings.values().stream().flatMap(Collection::stream)
            .map(DrawingModel::getGuid)
            .collect(Collectors.toSet());

        DrawingsEvent event = new DrawingsEvent(DrawingsEventType.DRAWINGS_UPDATED, drawingSetGuid, affectedIds);
        listeners.forEach(listener -> listener.processDrawingsEvent(event));
    }

    /**
     * Fires an event to the listeners.
     *
     * @param eventType event type
     * @param parent parent id
     * @param changedItems changed item ids
     */
    private void fireEvent(DrawingsEventType eventType, String parent, Set<String> changedItems) {
        // Listeners run on the calling thread; one that throws stops delivery to the rest, and the
        // exception leaves the service method after its change is already made.
        DrawingsEvent event = new DrawingsEvent(eventType, parent, changedItems);
        listeners.forEach(listener -> listener.processDrawingsEvent(event));
    }

    /**
     * Fires an event to the listeners. Changed item is provided as single element
     *
     * @param eventType event type
     * @param parent parent id
     * @param changedItem changed item id
     */
    private void fireEvent(DrawingsEventType eventType, String parent, String changedItem) {
        fireEvent(eventType, parent, Collections.singleton(changedItem));
    }

    /**
     * Fires an event to the listeners. No parent defined
     *
     * @param eventType event type
     * @param changedItem changed item id
     */
    private void fireEvent(DrawingsEventType eventType, String changedItem) {
        fireEvent(eventType, NO_PARENT, Collections.singleton(changedItem));
    }

    protected Set<DrawingSet> getAllDrawingSets() {
        // Each set is converted with its current info and drawings, giving values that later
        // changes here do not alter.
        return sets.values().stream().map(MutableDrawingSet::toDrawingSet).collect(Collectors.toSet());
    }

    protected Set<DrawingModel> getAllDrawingDefaults() {
        // A copy of the models only; their type keys are dropped.
        return new HashSet<>(defaults.values());
    }
}
