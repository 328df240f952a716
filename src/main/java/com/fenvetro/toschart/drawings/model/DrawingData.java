package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.DrawingBuilder;

import java.io.Serializable;

/**
 * Base of the type-specific data of a drawing ({@link DrawingType} names the kinds). Holds the
 * drawing name; subclasses add their points and curves.
 */
public abstract class DrawingData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Name of the drawing, never null */
    private final String name;

    protected DrawingData(String name) {
        this.name = name == null ? "" : name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the latest time that the drawing reaches, {@link Long#MAX_VALUE} when it is unbounded to the right
     */
    public abstract long getRightTimeBound();

    /**
     * @return a builder that starts from this data
     */
    public abstract DrawingBuilder<?> toBuilder();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return name.equals(((DrawingData) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": name=" + name;
    }
}
