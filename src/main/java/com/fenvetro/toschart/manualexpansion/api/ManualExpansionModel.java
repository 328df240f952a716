package com.fenvetro.toschart.manualexpansion.api;

import com.fenvetro.toschart.core.Subscribable;

/**
 * Interface for data model for {@link ManualExpansionDataProvider}.
 */
public interface ManualExpansionModel extends Subscribable<String> {
    /**
     * Event type for when expansion has been changed.
     */
    String EXPANSION_CHANGED = "expansion changed";

    /**
     * Max number of points allowed for expansion.
     */
    int MAX_MANUAL_EXPANSION = 1000;

    /**
     * Returns expansion.
     */
    int getExpansion();
}
