/*
 * Holds the drawings of the selected drawing set in memory, grouped by indicator, and keeps them
 * in step with DrawingsService in both directions. Local saves and removals update the two maps
 * and notify listeners. Once a set is selected, they are also sent to the service under that set's
 * guid. Service events for the current set either fetch the updated drawings or remove drawings
 * locally. Async results are applied on the Swing executor unless the object has been closed. The
 * code keeps the two maps in agreement, so each drawing guid sits under one indicator.
 */
package com.fenvetro.drawings.sync;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.service.DrawingsEvent;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.drawings.service.DrawingsServiceListener;
import com.fenvetro.toschart.utils.UiUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class tracks current set of user drawings and reacts on service events
 * Listeners are called on swing thread
 */
public class CurrentDrawingSet implements Closeable, DrawingsServiceListener {
    @NonNls
    private static final Logging log = Logging.getLogging(CurrentDrawingSet.class);
    private final DrawingsService drawingsService;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified; a listener
     * added twice is held once.
     */
    private final Set<CurrentDrawingSetListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Drawings in current set with indication which study they belongs
     */
    private final Map<IndicatorId, Map<String, DrawingModel>> localDrawings = new HashMap<>();
    /**
     * Study identifier by drawing id
     * Fast versions of {@link #localDrawings}
     */
    private final Map<String, IndicatorId> localIndicators = new HashMap<>();
    /**
     * Set by close; async completions check it, so results that arrive afterwards change nothing.
     */
    private boolean closed;
    @Nullable
    private DrawingSetInfo drawingSet;

    public CurrentDrawingSet(DrawingsService drawingsService) {
        this.drawingsService = drawingsService;
        // Registering here means events can reach processDrawingsEvent before any set is selected;
        // they are dropped until then.
        drawingsService.addDrawingsListener(this);
    }

    /**
     * @return snapshot of currently loaded drawings
     */
    public Map<IndicatorId, Set<DrawingModel>> getDrawingsSnapshot() {
        // Each inner set is a new HashSet, so callers can change it without touching the local
        // maps.
        return localDrawings.entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, entry -> new HashSet<>(entry.getValue().values())));
    }

    /**
     * @return stream with currently loaded drawings
     */
    public Stream<DrawingModel> drawings() {
        // The stream reads the live maps, not a copy.
        return localDrawings.values().stream().map(Map::values).flatMap(Collection::stream);
    }

    public int getDrawingsAmount() {
        // Counts guids in localIndicators, which holds one entry per drawing.
        return localIndicators.size();
    }

    public Collection<DrawingModel> getDrawings(IndicatorId indicatorId) {
        // Returns a live view of that indicator's map values, or an empty collection for an
        // unknown indicator.
        return localDrawings.getOrDefault(indicatorId, Collections.emptyMap()).values();
    }

    /**
     * Creates or updates provided drawings in current set
     */
    public void saveDrawings(Map<IndicatorId, Set<DrawingModel>> drawings) {
        // Listeners get externalChange false even if nothing differed. The service is called only
        // while a set is selected; otherwise the drawings wait in memory until switchSet saves
        // them into a set.
        addToLocalDrawings(drawings);
        fireDrawingsChange(false);
        if (drawingSet != null)
            drawingsService.saveDrawings(drawingSet.getGuid(), drawings);
    }

    /**
     * Creates or updates provided drawing in current set
     */
    public void saveDrawing(IndicatorId indicatorId, DrawingModel drawingModel) {
        saveDrawings(Collections.singletonMap(indicatorId, Collections.singleton(drawingModel)));
    }

    public void removeDrawings(Set<String> drawingGuids) {
        // Only guids actually held are passed on, so unknown guids cause no notification and no
        // service call.
        Set<String> removedGuids = removeFromLocalDrawings(drawingGuids);
        if (removedGuids.isEmpty())
            return;
        fireDrawingsChange(false);
        if (drawingSet != null)
            drawingsService.removeDrawings(drawingSet.getGuid(), removedGuids);
    }

    public void removeDrawing(String drawingGuid) {
        removeDrawings(Collections.singleton(drawingGuid));
    }

    /**
     * Resets current drawing set
     */
    public void reset() {
        // Listeners get a set switch rather than a drawings change.
        drawingSet = null;
        localDrawings.clear();
        localIndicators.clear();
        fireDrawingSetSwitch();
    }

    /**
     * Switches to other drawing set
     * If loadDrawings is set, drawings are loaded in background
     */
    public void switchSet(@NotNull DrawingSetInfo newDrawingSet, boolean loadDrawings) {
        // Switching to the set already selected does nothing: no reload and no notification.
        if (drawingSet != null && newDrawingSet.getGuid().equals(drawingSet.getGuid())) {
            return;
        }
        log.info("Switching to drawing set " + newDrawingSet.getGuid());
        // Drawings made while no set was chosen are saved into the new set and kept locally;
        // otherwise the old set's drawings are cleared. Example: with no set and two local
        // drawings, both are sent to the new guid and stay in the maps.
        boolean haveUnsavedDrawings = drawingSet == null && !localDrawings.isEmpty();
        if (haveUnsavedDrawings) {
            Map<IndicatorId, Set<DrawingModel>> unsavedDrawings = new HashMap<>();
            localDrawings.forEach((id, drawings) -> unsavedDrawings.put(id, new HashSet<>(drawings.values())));
            drawingsService.saveDrawings(newDrawingSet.getGuid(), unsavedDrawings);
        } else {
            localDrawings.clear();
            localIndicators.clear();
        }
        drawingSet = newDrawingSet;
        fireDrawingSetSwitch();
        if (loadDrawings) {
            // The new set's guid travels with the result, so handleExternalDrawingsUpdate drops it
            // if another switch happened first.
            drawingsService.getAllDrawings(newDrawingSet.getGuid()).whenCompleteAsync((loadedDrawings, error) -> {
                if (closed) {
                    return;
                }
                handleExternalDrawingsUpdate(newDrawingSet.getGuid(), loadedDrawings, error);
            }, UiUtils.SWING_EXECUTOR);
        }
    }

    /**
     * @return whether a drawing was new here or differed from the one held
     */
    private boolean addToLocalDrawings(Map<IndicatorId, Set<DrawingModel>> drawingModels) {
        // Example: saving drawing g under indicator B while it is held under A puts g in B's map,
        // points g to B in localIndicators and removes g from A's map. changed becomes true when B
        // held no equal value for g.
        boolean changed = false;
        for (Map.Entry<IndicatorId, Set<DrawingModel>> indicatorDrawings : drawingModels.entrySet()) {
            IndicatorId indicatorId = indicatorDrawings.getKey();
            Map<String, DrawingModel> localIndicatorDrawings =
                    localDrawings.computeIfAbsent(indicatorId, id -> new HashMap<>());
            for (DrawingModel drawing : indicatorDrawings.getValue()) {
                changed |= !drawing.equals(localIndicatorDrawings.put(drawing.getGuid(), drawing));
                IndicatorId previousIndicatorId = localIndicators.put(drawing.getGuid(), indicatorId);
                if (previousIndicatorId != null && !previousIndicatorId.equals(indicatorId)) {
                    Map<String, DrawingModel> previousIndicatorDrawings = localDrawings.get(previousIndicatorId);
                    if (previousIndicatorDrawings != null)
                        previousIndicatorDrawings.remove(drawing.getGuid());
                }
            }
        }
        return changed;
    }

    private void requestDrawingsUpdate(Set<String> drawings) {
        // Fetches only the named drawings; nothing is requested while no set is selected.
        if (drawingSet == null) {
            return;
        }
        // The guid is taken now, so the reply is checked against the set that was current when the
        // request was made.
        String requestedGuid = drawingSet.getGuid();
        drawingsService.getDrawings(requestedGuid, drawings)
            .whenCompleteAsync((loadedDrawings, error) -> {
                if (closed) {
                    return;
                }
                handleExternalDrawingsUpdate(requestedGuid, loadedDrawings, error);
            }, UiUtils.SWING_EXECUTOR);
    }

    private Set<String> removeFromLocalDrawings(Set<String> drawings) {
        Set<String> removedDrawings = new HashSet<>();
        for (String drawingId : drawings) {
            // localIndicators is consulted first. A guid it does not know is skipped, so removing
            // drawings that are already gone does nothing.
            IndicatorId indicatorId = localIndicators.remove(drawingId);
            if (indicatorId == null) {
                continue;
            }
            Map<String, DrawingModel> localIndicatorDrawings = localDrawings.get(indicatorId);
            if (localIndicatorDrawings == null) {
                continue;
            }
            DrawingModel removedDrawing = localIndicatorDrawings.remove(drawingId);
            if (removedDrawing != null)
                removedDrawings.add(removedDrawing.getGuid());
        }
        return removedDrawings;
    }

    private void handleExternalDrawingsUpdate(String drawingSetGuid, Map<IndicatorId, Set<DrawingModel>> loadedDrawings, Throwable error) {
        // A result that arrives after reset is dropped.
        if (drawingSet == null) {
            return;
        }
        // A failed or null result is logged. A successful result for a set that is no longer
        // current is ignored. Drawings that this set already holds, as the service's echo of its
        // own save brings back, are no outside change.
        if (error == null && loadedDrawings != null) {
            if (drawingSetGuid.equals(drawingSet.getGuid())) {
                fireDrawingsChange(addToLocalDrawings(loadedDrawings));
            }
        } else {
            log.error("Can't load drawings", error);
        }
    }

    /**
     * A null set is logged. Otherwise listeners are notified, of an outside change only if a guid
     * was known locally (the service's echo of this set's own removal finds none).
     */
    private void handleExternalDrawingsRemove(Set<String> removedDrawings) {
        if (removedDrawings == null) {
            log.error("Can't remove drawings");
        } else {
            fireDrawingsChange(!removeFromLocalDrawings(removedDrawings).isEmpty());
        }
    }

    public void processDrawingsEvent(DrawingsEvent event) {
        // Events for other sets, or that arrive while no set is selected, are ignored, as are
        // event types other than the two handled.
        if (drawingSet == null) {
            return;
        }
        if (!event.getParentId().equals(drawingSet.getGuid())) {
            return;
        }
        switch (event.getType()) {
            case DRAWINGS_UPDATED:
                requestDrawingsUpdate(event.getItemIds());
                break;
            case DRAWINGS_DELETED:
                handleExternalDrawingsRemove(event.getItemIds());
                break;
        }
    }

    @Override
    public void close() {
        drawingsService.removeDrawingsListener(this);
        closed = true;
    }

    // LISTENERS

    public Closeable addChangeListener(CurrentDrawingSetListener changeListener) {
        listeners.add(changeListener);
        // The returned Closeable unregisters this listener.
        return () -> listeners.remove(changeListener);
    }

    // UTILS

    @Nullable
    public DrawingSetInfo getInfo() {
        return drawingSet;
    }

    /**
     * Accepts only info carrying the current set's guid. It returns true and notifies listeners
     * only when that info differs from the info held.
     */
    boolean updateInfo(DrawingSetInfo updatedInfo) {
        if (drawingSet == null || updatedInfo == null || !drawingSet.getGuid().equals(updatedInfo.getGuid())) {
            return false;
        }
        if (drawingSet.equals(updatedInfo)) {
            return false;
        }
        drawingSet = updatedInfo;
        fireDrawingSetInfoChange();
        return true;
    }

    // INTERNALS

    private void fireDrawingsChange(boolean externalChange) {
        listeners.forEach(listener -> listener.drawingsChanged(externalChange));
    }

    private void fireDrawingSetSwitch() {
        listeners.forEach(CurrentDrawingSetListener::drawingSetSwitched);
    }

    private void fireDrawingSetInfoChange() {
        listeners.forEach(CurrentDrawingSetListener::drawingSetInfoChanged);
    }
}
