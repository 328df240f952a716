package com.fenvetro.toschart.facade.mixins;

import java.util.Comparator;

import org.jetbrains.annotations.NonNls;

/**
 * This class represents a value with priority field.
 * Priority field is used to combine values and determine which value is more important.
 */
public final class Prioritized<T> {
    public static final int INSEPARABLE_PRIORITY = -1;

    /**
     * Ascending by priority only; values are not compared. Integer.compare avoids the overflow
     * that subtraction would have with extreme priorities.
     */
    public static final Comparator<Prioritized<?>> COMPARATOR =
            (o1, o2) -> Integer.compare(o1.priority, o2.priority);

    private final int priority;
    private final T value;

    /**
     * Priority and value are stored as given. The value may be null.
     */
    public Prioritized(int priority, T value) {
        this.priority = priority;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    @NonNls
    public String toString() {
        return "Prioritized{" +
                "priority=" + priority +
                ", value=" + value +
                '}';
    }

    /**
     * Same as the constructor; the diamond lets the type be inferred.
     */
    public static <T> Prioritized<T> create(final int priority, final T value) {
        return new Prioritized<>(priority, value);
    }
}
