package com.fenvetro.toschart.widgets.shrinkable;

/**
 * The interface that provides functionality to get access to states associated with specific component.
 */
public interface ShrinkableStates {
    /**
     * Returns the number of states of the component.
     *
     * @return the total number of available states.
     */
    public int getStatesCount();

    /**
     * Return whether the minimum state of this component doesn't
     * occupy space or just make it shorter.
     *
     * @return a boolean indicating whether the component can hide itself completely.
     */
    public boolean hasHiddenState();
}
