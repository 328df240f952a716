package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;

import java.util.Collection;
import java.util.List;

/**
 * Adds shared drawings to the chart's subgraphs and removes them from there.
 */
public class SharedDrawingsManager {
    private final Chart chart;

    public SharedDrawingsManager(Chart chart) {
        this.chart = chart;
    }

    public void removeAllDrawings() {
        Collection<SubgraphController<?>> subgraphs = chart.getSubgraphs();
        for (SubgraphController<?> subgraphController : subgraphs) {
            // Every subgraph is cleared, whichever subgraphs each drawing was added to.
            subgraphController.getModel().clearSharedDrawings();
        }
    }

    /**
     * Adds a shared {@link TimeLevelDrawing} to the subgraphs above and/or below
     * the subgraph it is based on, depending on its rays.
     *
     * @param drawing the added drawing; only time level drawings may be shared
     */
    public void onDrawingAdd(Drawing drawing) {
        if (!drawing.isShared())
            return;

        // Only time level drawings have the upper and lower rays used below to choose subgraphs.
        if (!(drawing instanceof TimeLevelDrawing)) {
            throw new UnsupportedOperationException("Shared logic for a " + drawing.getTypeName() + " wasn't implemented");
        }

        TimeLevelDrawing timeLevelDrawing = (TimeLevelDrawing) drawing;
        SubgraphController<?> drawingSubgraph = drawing.getBasedOn().getSubgraph();
        // An upper ray adds a copy to every subgraph above, and a lower ray adds one to every
        // subgraph below.
        if (timeLevelDrawing.isUpperRay()) {
            List<SubgraphController<?>> subgraphsAbove = chart.getSubgraphsAbove(drawingSubgraph);
            for (SubgraphController<?> subgraphAbove : subgraphsAbove) {
                subgraphAbove.getModel().addSharedDrawing(drawing);
            }
        }

        if (timeLevelDrawing.isLowerRay()) {
            List<SubgraphController<?>> subgraphsBelow = chart.getSubgraphsBelow(drawingSubgraph);
            for (SubgraphController<?> subgraphBelow : subgraphsBelow) {
                subgraphBelow.getModel().addSharedDrawing(drawing);
            }
        }
    }

    public void onDrawingDelete(Drawing drawing) {
        if (!drawing.isShared())
            return;

        // Removes the drawing from every subgraph, not only those chosen by the rays, so copies go
        // even if the rays changed after they were added.
        Collection<SubgraphController<?>> subgraphs = chart.getSubgraphs();
        for (SubgraphController<?> subgraphController : subgraphs) {
            subgraphController.getModel().removeSharedDrawing(drawing);
        }
    }
}
