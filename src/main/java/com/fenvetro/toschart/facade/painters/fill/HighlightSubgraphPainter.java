package com.fenvetro.toschart.facade.painters.fill;

import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.HighlightSubgraphLafOwner;

import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Paint to subgraph to "highlight" state. Color of the highlight is calculated from laf-model.
 *
 * Takes into account subgraph convert-calculated location.
 * If {@link CrosshairPoint#getLocation()} is in :
 * <ul>
 *     <li>{@link CrosshairPoint.Location#IN_CURRENT_SUBGRAPH} : paints highlight rectangle on the current subgraph</li>
 *     <li>{@link CrosshairPoint.Location#IN_OTHER_SUBGRAPH} : paints highlight rectangle on the current subgraph</li>
 * </ul>
 */
public enum HighlightSubgraphPainter implements ForegroundPainter<HighlightSubgraphLafOwner> {
    /**
     * Highlights this subgraph only while the crosshair is inside it.
     */
    CURRENT(
        Collections.singleton(CrosshairPoint.Location.IN_CURRENT_SUBGRAPH)
    ),
    /**
     * Also highlights this subgraph while the crosshair is in another subgraph, so each subgraph
     * using this constant lights up together.
     */
    CURRENT_AND_OTHER(
        Stream.of(
                CrosshairPoint.Location.IN_CURRENT_SUBGRAPH, CrosshairPoint.Location.IN_OTHER_SUBGRAPH
        ).collect(Collectors.toSet())
    );

    private final Set<CrosshairPoint.Location> locations;

    HighlightSubgraphPainter(Set<CrosshairPoint.Location> locations) {
        this.locations = locations;
    }

    @Override
    public void paint(ChartGraphics<? extends HighlightSubgraphLafOwner> chartGraphics, VisibleChartData visibleData, CrosshairPoint crosshairPoint) {
        // Any location outside the set paints nothing.
        if (locations.contains(crosshairPoint.getLocation())) {
            // Works on a copy so the color change stays local to this painter; disposing it leaves
            // the shared graphics untouched.
            Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
            g2.setColor(chartGraphics.getLookAndFeel().getHighlightSubgraphLaf().getHighlightColor());
            g2.fillRect(0, 0, chartGraphics.getWidth(), chartGraphics.getHeight());
            g2.dispose();
        }
    }
}
