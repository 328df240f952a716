/*
 * Immutable pair of a shrink logic and a float priority, defaulting to 100, attached to each
 * component. COMPARATOR orders by ascending priority through Float.compare, so lower values sort
 * first and NaN sorts after all numbers.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.util.Comparator;

public class ShrinkableConstraints<T extends ShrinkableStates> {
    public static final float DEFAULT_PRIORITY = 100f;
    private final T logic;
    private final float priority;

    public ShrinkableConstraints(T logic) {
        this(logic, DEFAULT_PRIORITY);
    }

    public ShrinkableConstraints(T logic, float priority) {
        this.priority = priority;
        this.logic = logic;
    }

    public final float getPriority() {
        return priority;
    }

    public final T getLogic() {
        return logic;
    }

    public static final Comparator<ShrinkableConstraints<?>> COMPARATOR = new Comparator<ShrinkableConstraints<?>>() {
        public int compare(ShrinkableConstraints<?> o1, ShrinkableConstraints<?> o2) {
            return Float.compare(o1.priority, o2.priority);
        }
    };
}
