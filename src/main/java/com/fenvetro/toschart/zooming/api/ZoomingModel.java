/*
 * Subscribable, read-only view of whether panning mode is on.
 */
package com.fenvetro.toschart.zooming.api;

import com.fenvetro.toschart.core.Subscribable;

public interface ZoomingModel extends Subscribable<ZoomingModel> {
    boolean isPanningMode();
}
