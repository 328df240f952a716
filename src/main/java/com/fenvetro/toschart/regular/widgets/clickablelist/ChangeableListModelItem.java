/*
 * Holds a list value together with a changed flag; both are set at construction and exposed only
 * through getters.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

public class ChangeableListModelItem<T> {
    private final T value;
    private final boolean changed;

    public ChangeableListModelItem(T value, boolean changed) {
        this.value = value;
        this.changed = changed;
    }

    public T getValue() {
        return value;
    }

    public boolean isChanged() {
        return changed;
    }
}
