/*
 * Holds fixed chart settings: a width threshold, a minimal subgraph height, a base height
 * coefficient and the enabled set of ChartFeature values. All of them are set once in the
 * constructor and only read afterwards.
 */
package com.fenvetro.toschart.facade.painters;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

@Deprecated
public final class ChartBehaviour {

    private final int widthThreshold;

    private final int minimalSubgraphHeight;
    private final double baseSubgraphHeightCoefficient;

    private final Set<ChartFeature> features;

    public ChartBehaviour(
            int widthThreshold,
            int minimalSubgraphHeight,
            double baseSubgraphHeightCoefficient,
            EnumSet<ChartFeature> features
    ) {
        this.widthThreshold = widthThreshold;
        this.minimalSubgraphHeight = minimalSubgraphHeight;
        this.baseSubgraphHeightCoefficient = baseSubgraphHeightCoefficient;
        // Copies the caller's set and wraps the copy as unmodifiable, so later changes to the
        // argument don't reach this object and getFeatures can't be changed through the returned
        // set.
        this.features = Collections.unmodifiableSet(EnumSet.copyOf(features));
    }

    public int getWidthThreshold() {
        return widthThreshold;
    }

    public int getMinimalSubgraphHeight() {
        return minimalSubgraphHeight;
    }

    public double getBaseSubgraphHeightCoefficient() {
        return baseSubgraphHeightCoefficient;
    }

    public Set<ChartFeature> getFeatures() {
        return features;
    }
}
