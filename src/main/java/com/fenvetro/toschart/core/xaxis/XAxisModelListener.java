package com.fenvetro.toschart.core.xaxis;

/**
 * Receives the x axis pixel amount each time it changes.
 */
public interface XAxisModelListener {
    /**
     * Notifies that the pixels amount on X axis changed.
     *
     * @param pixelsAmount new pixels amount on X axis
     */
    void pixelsAmountChanged(int pixelsAmount);
}
