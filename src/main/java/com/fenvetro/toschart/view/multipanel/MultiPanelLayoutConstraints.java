/*
 * Per-component layout data read by MultiPanelLayoutManager. weight is the component's share of
 * spare height, and canBeLast says whether the component may end the visible stack when the panel
 * is too short for everything.
 */
package com.fenvetro.toschart.view.multipanel;

public class MultiPanelLayoutConstraints {

    private final double weight;
    private final boolean canBeLast;

    public MultiPanelLayoutConstraints(double weight, boolean canBeLast) {
        this.weight = weight;
        this.canBeLast = canBeLast;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isCanBeLast() {
        return canBeLast;
    }
}
