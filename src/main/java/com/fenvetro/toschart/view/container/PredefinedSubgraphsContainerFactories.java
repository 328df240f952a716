/*
 * Holds shared, ready-made container factories: two resizable ones that differ only in which
 * resizer each new container gets, and one that gives every subgraph the same fixed height.
 */
package com.fenvetro.toschart.view.container;

import com.fenvetro.toschart.view.multipanel.resizer.MultiResizer;
import com.fenvetro.toschart.view.multipanel.resizer.SimpleResizer;

public class PredefinedSubgraphsContainerFactories {

    private PredefinedSubgraphsContainerFactories() {
        // do nothing
    }

    /**
     * The constructor reference is called once per createContainer call, so each container gets
     * its own resizer and no drag state is shared between containers.
     */
    public static final SubgraphsContainerFactory SMART_RESIZABLE =
            new ResizableSubgraphsContainerFactory(MultiResizer::new);

    public static final SubgraphsContainerFactory SIMPLE_RESIZABLE =
            new ResizableSubgraphsContainerFactory(SimpleResizer::new);

    public static final SubgraphsContainerFactory EQUALLY_SIZED = new EquallySizedSubgraphsContainerFactory();
}
