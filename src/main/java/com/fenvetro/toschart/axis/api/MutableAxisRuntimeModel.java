/*
 * Axis model whose marks can be replaced, notifying subscribers when they change. Marks start as
 * an empty list and are stored as an unmodifiable copy.
 */
package com.fenvetro.toschart.axis.api;

import com.fenvetro.toschart.core.SubscribableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class MutableAxisRuntimeModel<T> extends SubscribableModel<AxisRuntimeModel<T>> implements AxisRuntimeModel<T> {
    private Collection<AxisMark<T>> marks = Collections.emptyList();
    private Color scaleLineColor;

    public MutableAxisRuntimeModel(Color scaleLineColor) {
        this.scaleLineColor = scaleLineColor;
    }

    /**
     * Changing the color fires no event, so subscribers only learn of it on the next marks change.
     */
    public void setScaleLineColor(Color scaleLineColor) {
        this.scaleLineColor = scaleLineColor;
    }

    public void setMarks(Collection<AxisMark<T>> marks) {
        // An equal collection skips the copy and the event. Since AxisMark compares by identity,
        // only a list holding the very same mark objects, in the same order, counts as equal.
        if (this.marks.equals(marks)) {
            return;
        }
        // Copies so later changes to the caller's collection cannot alter the stored marks.
        this.marks = Collections.unmodifiableList(new ArrayList<>(marks));
        fireEvent(this);
    }

    @Override
    public Collection<AxisMark<T>> getMarks() {
        return marks;
    }

    @Override
    public Color getScaleLineColor() {
        return scaleLineColor;
    }
}
