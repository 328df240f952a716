package com.fenvetro.toschart.widgets.shrinkable;

/**
 * Simple extension of shrinkable constraints which provides custom constructor with default hiding
 * shrinkable logic.
 */
public class ShrinkableSeparatorConstraints extends ShrinkableConstraints<HidingShrinkableLogic> {
    /**
     * Every separator shares the hiding logic instance, so only the priority differs between them.
     */
    public ShrinkableSeparatorConstraints(float priority) {
        super(HidingShrinkableLogic.INSTANCE, priority);
    }
}
