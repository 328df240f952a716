/*
 * Holds one drawing set for LocalDrawingsService: its fixed symbol, its replaceable DrawingSetInfo
 * and its drawings keyed by guid, each paired with the indicator it was saved under. Drawings are
 * stored flat by guid and grouped by indicator only when read, so each read returns a newly built
 * map. Renaming or changing flavors swaps in a new DrawingSetInfo that keeps the guid and the
 * default flag. The service calls isIndicatorConstraintViolated before saveDrawings so that a guid
 * already stored stays with its first indicator.
 */
package com.fenvetro.toschart.drawings.service;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class represents changeable version of {@link DrawingSet} immutable
 * data class
 */
class MutableDrawingSet {
    /**
     * Fixed for the set's life; no method moves a set to another symbol.
     */
    private final String symbol;
    /**
     * One entry per guid, so within this set a drawing can belong to only one indicator at a time.
     */
    private final Map<String, LocalDrawingModel> drawings = new HashMap<>();
    /**
     * Replaced, never changed in place; it also supplies the set's guid.
     */
    private DrawingSetInfo drawingSetInfo;

    private MutableDrawingSet(String symbol, DrawingSetInfo drawingSetInfo) {
        this.symbol = symbol;
        this.drawingSetInfo = drawingSetInfo;
    }

    public static MutableDrawingSet createDefault(String symbol) {
        DrawingSetInfo drawingSetInfo = DrawingSetInfo.createDefaultSetInfo();
        return new MutableDrawingSet(symbol, drawingSetInfo);
    }

    public static MutableDrawingSet create(String symbol, String name, Set<Flavor> flavors) {
        // Sets built this way are never default ones.
        DrawingSetInfo drawingSetInfo = new DrawingSetInfo(name, false, flavors);
        return new MutableDrawingSet(symbol, drawingSetInfo);
    }

    public static MutableDrawingSet create(DrawingSet drawingSet) {
        // The incoming info, guid included, is kept, so a reloaded set keeps its identity.
        // Drawings are loaded without the indicator check; if one guid sits under two indicators,
        // whichever entry is iterated last wins.
        MutableDrawingSet mutableDrawingSet = new MutableDrawingSet(drawingSet.getSymbol(), drawingSet.getDrawingSetInfo());
        mutableDrawingSet.saveDrawings(drawingSet.getDrawings());
        return mutableDrawingSet;
    }

    public String getGuid() {
        return drawingSetInfo.getGuid();
    }

    public DrawingSetInfo getDrawingSetInfo() {
        return drawingSetInfo;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setName(String name) {
        // Guid, default flag and flavors are carried over; only the name changes.
        drawingSetInfo = new DrawingSetInfo(drawingSetInfo.getGuid(), name, drawingSetInfo.isDefault(), drawingSetInfo.getFlavors());
    }

    public void setFlavors(Set<Flavor> flavors) {
        drawingSetInfo = new DrawingSetInfo(drawingSetInfo.getGuid(), drawingSetInfo.getName(), drawingSetInfo.isDefault(), flavors);
    }

    /**
     * A guid already present is overwritten with the new model and indicator; new guids are added,
     * nothing is removed.
     */
    public void saveDrawings(Map<IndicatorId, Set<DrawingModel>> drawingsToSave) {
        for (Map.Entry<IndicatorId, Set<DrawingModel>> indicatorDrawings : drawingsToSave.entrySet()) {
            IndicatorId indicator = indicatorDrawings.getKey();
            indicatorDrawings.getValue().forEach(drawing -> saveDrawing(indicator, drawing));
        }
    }

    private void saveDrawing(IndicatorId indicator, DrawingModel drawing) {
        drawings.put(drawing.getGuid(), new LocalDrawingModel(indicator, drawing));
    }

    /**
     * Returns true at the first guid already stored under a different indicator. Example: g stored
     * under I1, request maps I2 to {g}, result true; new guids and resaves under the same
     * indicator pass.
     */
    public boolean isIndicatorConstraintViolated(Map<IndicatorId, Set<DrawingModel>> drawingsToCheck) {
        for (Map.Entry<IndicatorId, Set<DrawingModel>> indicatorDrawings : drawingsToCheck.entrySet()) {
            IndicatorId indicatorToCheck = indicatorDrawings.getKey();

            for (DrawingModel drawingToCheck : indicatorDrawings.getValue()) {
                if (drawings.containsKey(drawingToCheck.getGuid())) {
                    LocalDrawingModel existingDrawing = drawings.get(drawingToCheck.getGuid());
                    // Relies on IndicatorId equality, not on object identity.
                    if (!existingDrawing.getIndicator().equals(indicatorToCheck)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Indicators with no drawings do not appear, and an empty set yields an empty map.
     */
    public Map<IndicatorId, Set<DrawingModel>> getDrawings() {
        return  Collections.unmodifiableMap(
            drawings.values().stream()
                .collect(
                    Collectors.groupingBy(LocalDrawingModel::getIndicator,
                        Collectors.mapping(LocalDrawingModel::getDrawingModel, Collectors.toSet()))
                ));
    }

    /**
     * Missing ids are skipped; an empty id set yields an empty map.
     */
    public Map<IndicatorId, Set<DrawingModel>> getDrawings(Set<String> drawingIds) {
        Map<IndicatorId, Set<DrawingModel>> result = new HashMap<>();

        for (String drawingId : drawingIds) {
            LocalDrawingModel drawing = drawings.get(drawingId);
            if (drawing != null) {
                IndicatorId indicator = drawing.getIndicator();
                DrawingModel drawingModel = drawing.getDrawingModel();

                result.computeIfAbsent(indicator, i -> new HashSet<>())
                    .add(drawingModel);
            }
        }

        return Collections.unmodifiableMap(result);
    }

    /**
     * Returns only ids that were actually stored, so the caller can report exactly what went away.
     */
    public Set<String> removeDrawings(Set<String> drawingIds) {
        Set<String> removed = new HashSet<>();
        for (String drawingId : drawingIds) {
            LocalDrawingModel removeModel = drawings.remove(drawingId);
            if (removeModel != null) {
                removed.add(drawingId);
            }
        }
        return removed;
    }

    public Set<String> removeAllDrawingsFromIndicator(String indicatorId) {
        Set<String> removed = new HashSet<>();
        Iterator<LocalDrawingModel> iterator = drawings.values().iterator();

        while (iterator.hasNext()) {
            LocalDrawingModel drawing = iterator.next();
            // Matches on the indicator's id string alone, so any IndicatorId with that id counts.
            if (drawing.getIndicator().getId().equals(indicatorId)) {
                removed.add(drawing.getDrawingModel().getGuid());
                // Removal goes through the iterator; removing from the map directly during this
                // loop would make HashMap throw ConcurrentModificationException.
                iterator.remove();
            }
        }

        return removed;
    }

    public DrawingSet toDrawingSet() {
        // The drawings go in as a freshly grouped map, independent of later changes to this set.
        return new DrawingSet(symbol, drawingSetInfo, getDrawings());
    }

    /**
     * Pairs a stored drawing with the indicator it was saved under, which DrawingModel itself does
     * not hold here.
     */
    private static class LocalDrawingModel {
        private final IndicatorId indicator;
        private final DrawingModel drawingModel;

        public LocalDrawingModel(IndicatorId indicator, DrawingModel drawingModel) {
            this.indicator = indicator;
            this.drawingModel = drawingModel;
        }

        public IndicatorId getIndicator() {
            return indicator;
        }

        public DrawingModel getDrawingModel() {
            return drawingModel;
        }
    }
}
