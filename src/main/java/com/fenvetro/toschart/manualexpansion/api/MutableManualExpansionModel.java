package com.fenvetro.toschart.manualexpansion.api;

import com.fenvetro.toschart.core.SubscribableModel;

/**
 * Mutable data model for {@link ManualExpansionDataProvider}.
 * Allows to change properties of data model and notifies listeners via events.
 */
public final class MutableManualExpansionModel extends SubscribableModel<String> implements ManualExpansionModel {
    private int expansion;

    @Override
    public int getExpansion() {
        return expansion;
    }

    public void setExpansion(int expansion) {
        // Listeners are notified on every call, including when the value is unchanged.
        this.expansion = expansion;
        fireEvent(EXPANSION_CHANGED);
    }
}
