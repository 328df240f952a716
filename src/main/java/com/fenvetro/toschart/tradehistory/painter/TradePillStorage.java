/*
 * Holds the most recently calculated pills and finds the ones under the crosshair for hover
 * highlighting. setPills replaces the whole contents, and both getters return read-only lists, so
 * callers cannot change the stored pills through them.
 */
package com.fenvetro.toschart.tradehistory.painter;

import com.fenvetro.toschart.facade.mixins.CrosshairPoint;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TradePillStorage {

    private final List<TradePill> pills = new ArrayList<>();

    public void setPills(List<TradePill> calculatedPills) {
        pills.clear();
        pills.addAll(calculatedPills);
    }

    public List<TradePill> getPills() {
        return Collections.unmodifiableList(pills);
    }

    public List<TradePill> getPillsUnderMouse(CrosshairPoint point) {
        List<TradePill> tradePills = new ArrayList<>();
        for (TradePill tradePill : pills) {
            if (isMouseOver(point, tradePill.getBounds())) {
                tradePills.add(tradePill);
            }
        }
        return Collections.unmodifiableList(tradePills);
    }

    private static boolean isMouseOver(CrosshairPoint point, Rectangle2D bounds) {
        // A crosshair outside the current subgraph matches nothing, giving an empty list even when
        // its point lies inside a pill.
        return point.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH &&
            bounds.contains(point.toPoint());
    }
}
