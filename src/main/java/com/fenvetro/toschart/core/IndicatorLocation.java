package com.fenvetro.toschart.core;

/**
 * Where an indicator prefers to be placed, as returned by getPreferredIndicatorLocation.
 */
public enum IndicatorLocation {

    /**
     * Location is closer to base subgraph: on base subgraph axis, or in superimposition mode.
     */
    BASE,

    VOLUME,

    /**
     * Location is on lower subgraph axis.
     */
    LOWER,

    /**
     * Location is in superimposition mode or on lower subgraph axis (depending on current mode and feasibility).
     */
    LOWER_OR_SUPERIMPOSE;

}
