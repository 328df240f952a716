/*
 * Read-only view of an axis, giving its marks and scale line color, which listeners can subscribe
 * to.
 */
package com.fenvetro.toschart.axis.api;

import com.fenvetro.toschart.core.Subscribable;

import java.awt.Color;
import java.util.Collection;

public interface AxisRuntimeModel<T> extends Subscribable<AxisRuntimeModel<T>> {
    Collection<AxisMark<T>> getMarks();

    Color getScaleLineColor();
}
