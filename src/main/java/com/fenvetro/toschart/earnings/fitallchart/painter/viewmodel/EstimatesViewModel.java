/*
 * Collects view entities keyed by their estimate source and finds those lying under a given point,
 * for example the mouse position.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter.viewmodel;

import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EstimatesViewModel {
    private final Map<EstimateDataSource, EstimateViewEntity> viewEntities = new HashMap<>();
    /**
     * A read-only live view of the same map, so later additions and clear are visible through it.
     */
    private final Map<EstimateDataSource, EstimateViewEntity> unmodifiableEntities =
            Collections.unmodifiableMap(viewEntities);

    public void addEntity(EstimateViewEntity entity) {
        // A second entity for the same source replaces the first.
        viewEntities.put(entity.getSource(), entity);
    }

    public Map<EstimateDataSource, EstimateViewEntity> getViewEntities() {
        return unmodifiableEntities;
    }

    public List<EstimateViewEntity> getEntitiesUnderMouse(Point2D point) {
        // Returns a new list each call; its order follows the hash map and is not fixed.
        return viewEntities.values()
                .stream()
                .filter(entity -> entity.isOverEntity(point))
                .collect(Collectors.toList());
    }

    public void clear() {
        viewEntities.clear();
    }
}
