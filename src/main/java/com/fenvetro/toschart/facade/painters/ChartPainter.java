/*
 * Combines the subgraph painter, the X-axis painter and the ChartBehaviour settings into one
 * immutable object.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.xaxis.api.XAxisPainter;

@Deprecated
public final class ChartPainter {

    /**
     * Built with no overrides, so every part of it comes from the defaults in
     * ChartPainterBuilder.build.
     */
    public static final ChartPainter REGULAR = new ChartPainterBuilder().build();

    private final SubgraphPainter subgraphPainter;
    private final XAxisPainter xAxisPainter;
    private final ChartBehaviour behaviour;

    public ChartPainter(final SubgraphPainter subgraphPainter,
                        final XAxisPainter xAxisPainter,
                        final ChartBehaviour behaviour) {
        this.subgraphPainter = subgraphPainter;
        this.xAxisPainter = xAxisPainter;
        this.behaviour = behaviour;
    }

    public SubgraphPainter getSubgraphPainter() {
        return subgraphPainter;
    }

    public XAxisPainter getxAxisPainter() {
        return xAxisPainter;
    }

    public ChartBehaviour getBehaviour() {
        return behaviour;
    }
}
